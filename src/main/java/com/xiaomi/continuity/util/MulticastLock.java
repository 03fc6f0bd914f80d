/*
 * Wraps one WifiManager multicast lock for the whole process, created from the Context of the
 * first getInstance call and reused afterwards. Acquire and release both check isHeld first, so
 * repeated acquires hold the lock only once, and a release while the lock is not held does
 * nothing.
 */
package com.xiaomi.continuity.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.xiaomi.continuity.netbus.utils.Log;

public class MulticastLock {
    private static final String TAG = "NetBusMulticastLock";
    private static MulticastLock sInstance;
    private WifiManager.MulticastLock mMulticastLock;

    public static synchronized MulticastLock getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MulticastLock(context);
        }
        return sInstance;
    }

    public void acquireMulticastLock() {
        if (this.mMulticastLock.isHeld()) {
            return;
        }
        Log.i(TAG, "acquireMulticastLock");
        this.mMulticastLock.acquire();
    }

    public void releaseMulticastLock() {
        if (this.mMulticastLock.isHeld()) {
            Log.i(TAG, "releaseMulticastLock");
            this.mMulticastLock.release();
        }
    }

    private MulticastLock(Context context) {
        // The lock is named with the log tag and obtained through the literal "wifi" system
        // service name.
        this.mMulticastLock = ((WifiManager) context.getSystemService("wifi")).createMulticastLock(TAG);
    }
}
