package com.xiaomi.mi_connect_service;

/**
 * Declares no methods, so implementing it adds no contract.
 */
public interface MiConnectListener {
}
