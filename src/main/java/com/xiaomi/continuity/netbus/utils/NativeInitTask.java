/*
 * Runnable that calls ContinuityRuntimeNative.nativeInit each time it runs, so native
 * initialisation can be scheduled as a task.
 */
package com.xiaomi.continuity.netbus.utils;

import com.xiaomi.continuity.nativelib.ContinuityRuntimeNative;

public final class NativeInitTask implements Runnable {
    @Override
    public final void run() {
        ContinuityRuntimeNative.nativeInit();
    }
}
