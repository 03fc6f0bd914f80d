/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.xiaomi.mi_connect_service;

public interface ServiceMarker {
}
