/*
 * Keeps a name-to-binder registry behind the IProxyServiceManager binder interface, where
 * addService and removeService change it and getService and isDeclared read it. Every access locks
 * the map itself, so concurrent callers always see a consistent table.
 */
package com.xiaomi.continuity.proxy;

import android.os.IBinder;
import android.util.Log;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * ProxyServiceManagerImpl
 *
 * Implementation of IProxyServiceManager
 *
 */
public class ProxyServiceManagerImpl extends IProxyServiceManager.Stub {
    private static final String TAG  = "ProxyService.ManagerImpl";

    @GuardedBy("mBinderMap")
    private final HashMap<String, IBinder> mBinderMap = new HashMap<>();

    public void addService(@NonNull String service, @NonNull IBinder binder) {
        Log.d(TAG, "addService:" + service);
        synchronized (mBinderMap) {
            // Adding a name that is already present replaces the earlier binder.
            mBinderMap.put(service, binder);
        }
    }

    public void removeService(@NonNull String service) {
        Log.d(TAG, "removeService:" + service);
        synchronized (mBinderMap) {
            mBinderMap.remove(service);
        }
    }

    @Override
    public IBinder getService(@NonNull String service) {
        Log.d(TAG, "getService:" + service);
        synchronized (mBinderMap) {
            // Returns null for an unknown name; both lookups run under the same lock, so they
            // cannot disagree.
            return mBinderMap.get(service) != null ? mBinderMap.get(service) : null;
        }
    }

    @Override
    public boolean isDeclared(@NonNull String service) {
        Log.d(TAG, "isDeclared:" + service);
        synchronized (mBinderMap) {
            // Checks the key, not the value, so this answer can differ from getService returning
            // non-null.
            return mBinderMap.containsKey(service);
        }
    }
}
