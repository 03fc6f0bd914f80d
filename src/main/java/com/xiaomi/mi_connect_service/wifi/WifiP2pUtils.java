package com.xiaomi.mi_connect_service.wifi;

public final class WifiP2pUtils {
    /**
     * The channel an app announced for its P2P group; none announced reads as 0.
     */
    public static int toChannel(Integer channel) {
        return channel == null ? 0 : channel;
    }
}
