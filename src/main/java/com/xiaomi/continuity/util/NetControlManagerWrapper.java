/*
 * Holds one eagerly created wrapper around the shared NetControlManager and forwards port rule
 * updates to that manager's service. If setting up the manager throws, the wrapper keeps a null
 * manager, and every later update returns -1 without calling the service.
 */
package com.xiaomi.continuity.util;

import com.xiaomi.continuity.netbus.utils.Log;

import net.jalrorex.aidl.NetControlManager;

public class NetControlManagerWrapper {
    private static final String TAG = "NetControlManager";
    private static final NetControlManagerWrapper sInstance = new NetControlManagerWrapper();
    private NetControlManager mManager;

    private NetControlManagerWrapper() {
        try {
            // Double-checked creation under the NetControlManager class lock, so every user of
            // that static field shares one object.
            if (NetControlManager.instance == null) {
                synchronized (NetControlManager.class) {
                    if (NetControlManager.instance == null) {
                        NetControlManager.instance = new NetControlManager();
                    }
                }
            }
            this.mManager = NetControlManager.instance;
            Log.i(TAG, "NetControlManager Init Success.");
        } catch (Exception unused) {
            Log.e(TAG, "NetControlManager Init Error.");
            this.mManager = null;
        }
    }

    public static NetControlManagerWrapper getInstance() {
        return sInstance;
    }

    public int updateOpenPortRule(int port, int config, boolean isSelfPort) {
        // Stays -1 if configure throws, so a thrown error and the unsupported case both report -1.
        int result = -1;
        if (this.mManager == null) {
            Log.i(TAG, "NetControlManager Not Support, Port=" + port + ", Config=" + config + ", isSelfPort=" + isSelfPort);
            return -1;
        }
        try {
            result = this.mManager.service.configure(port, config, isSelfPort);
        } catch (Exception e) {
            // This error goes to android.util.Log under a different tag; the summary line below is
            // logged in either case.
            android.util.Log.e("netcontrol", "updatePortRule error: " + e.getMessage());
        }
        Log.i(TAG, "NetControlManager UpdateOpenPortRule, Port=" + port + ", Config=" + config + ", isSelfPort=" + isSelfPort + ", Res=" + result);
        return result;
    }
}
