package com.xiaomi.mi_connect_service.app_interceptor;

/** The flows a server's links intercept messages for. */
public enum FlowFlag {
    FLOW_FLAG_LEVEL_CONNECTION
}
