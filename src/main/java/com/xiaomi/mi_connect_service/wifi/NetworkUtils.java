package com.xiaomi.mi_connect_service.wifi;

import android.os.Handler;
import android.os.ResultReceiver;

public final class NetworkUtils {
    /**
     * Result receiver handed to the platform tethering call; the result is not read.
     */
    public static final class UnclosableResultReceiver extends ResultReceiver {
        public UnclosableResultReceiver(Handler handler) {
            super(handler);
        }
    }
}
