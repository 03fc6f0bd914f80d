/*
 * Runnable that synchronously loads the continuity native library when run.
 */
package com.xiaomi.continuity.netbus.utils;

public final class LibraryLoadTask implements Runnable {
    @Override
    public final void run() {
        LibraryLoader.loadLibContinuitySync();
    }
}
