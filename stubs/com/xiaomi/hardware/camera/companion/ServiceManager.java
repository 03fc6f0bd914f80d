package com.xiaomi.hardware.camera.companion;

import android.os.IBinder;

/**
 * Stand-in for the camera companion's service manager (a host library that cannot be had here):
 * no vendor camera service runs on this host, so every lookup finds nothing.
 */
public final class ServiceManager {
    public static IBinder getService(String name) {
        return null;
    }
}
