package com.xiaomi.mi_connect_service;

public interface MiConnectCallback {
}
