package com.xiaomi.mi_connect_service.apps;

import java.util.HashMap;

public final class NotificationDeliver {
    public static volatile int channelIndex;
    public static final HashMap channelNames = new HashMap();

    public @interface ChannelId {
    }

    static {
        // Runs once at class initialization, so id 1 is present before any access.
        channelNames.put(Integer.valueOf(1), "Default");
    }
}
