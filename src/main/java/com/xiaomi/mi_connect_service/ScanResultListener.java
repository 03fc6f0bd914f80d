/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.xiaomi.mi_connect_service;

public interface ScanResultListener {

}
