package com.xiaomi.mi_connect_service.wifi;

/** Roles of a Wi-Fi link and events of its life, shared by the Wi-Fi governors and their reports. */
public final class WifiGovernorConstant {

    public enum WifiLinkRole {
        UNKNOWN, GO, GC, GC_STATION, SOFTAP, STATION
    }

    public enum WifiConnectEvent {
        FAILED, DESTROYED
    }
}
