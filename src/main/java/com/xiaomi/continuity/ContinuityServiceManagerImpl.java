/*
 * Binder registry mapping names to IBinder objects. Every access locks the map, so callers on
 * different binder threads see consistent entries; adding a name that is already present
 * overwrites its binder.
 */
package com.xiaomi.continuity;

import android.os.IBinder;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.HashMap;

public class ContinuityServiceManagerImpl extends IContinuityServiceManager.Stub {

    private static final String TAG = "ContinuityService.ManagerImpl";

    @GuardedBy("mServiceMap")
    private final HashMap<String, IBinder> mServiceMap = new HashMap<>();

    public void addService(String name, IBinder service) {
        Log.d(TAG, "addService:" + name);
        synchronized (mServiceMap) {
            mServiceMap.put(name, service);
        }
    }

    @Override
    public @Nullable IBinder getService(String name) {
        Log.d(TAG, "getService:" + name);
        synchronized (mServiceMap) {
            return mServiceMap.get(name);
        }
    }

    @Override
    public boolean isDeclared(String name) {
        Log.d(TAG, "isDeclared:" + name);
        synchronized (mServiceMap) {
            // True for any name that was added, even with a null binder, in which case getService
            // still returns null.
            return mServiceMap.containsKey(name);
        }
    }

}
