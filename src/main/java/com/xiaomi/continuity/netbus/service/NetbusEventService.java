/*
 * Keeps a registry of remote event listeners keyed by each listener's binder and forwards
 * registration and removal to NetBusManagerNative. Registering a binder that is already present
 * first unlinks and unregisters the old entry. It then links a death recipient, stores the new
 * entry and registers natively, and drops the entry again if the native call reports failure. When
 * a listener's process dies, its Listener removes itself and unregisters natively. Map changes
 * take the mListeners lock, and the class is reached through the lazily created getInstance
 * singleton.
 */
package com.xiaomi.continuity.netbus.service;

import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.IEventListener;
import com.xiaomi.continuity.netbus.NetBusManagerNative;
import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.ResultCallback;
import com.xiaomi.continuity.netbus.utils.Log;

public class NetbusEventService {
    public static final String TAG = "NetbusEventService";

    /**
     * Guarded by its own monitor, which is also taken by the native registration callback.
     */
    final ArrayMap<IBinder, Listener> mListeners = new ArrayMap<>();

    public static NetbusEventService sInstance = null;

    /**
     * Logs the outcome when a re-registration unregisters a replaced entry, since no caller waits
     * for that result.
     */
    private final static class EventServiceResultCallback implements ResultCallback<Void> {
        @Override
        public void onResult(Result<Void> result) {
            logUnregisterResult(result);
        }
    }

    /**
     * Logs the outcome of the unregistration triggered by binder death.
     */
    private final static class EventListenerResultCallback implements ResultCallback<Void> {
        @Override
        public void onResult(Result<Void> result) {
            logUnregisterResult(result);
        }
    }

    public final class Listener implements IBinder.DeathRecipient {
        public final IEventListener mCallback;

        public Listener(IEventListener callback) {
            mCallback = callback;
        }
        @Override
        public void binderDied() {
            // The map entry is removed under the lock, and unlinking and native unregistration
            // follow after the lock is released.
            synchronized (mListeners) {
                mListeners.remove(mCallback.asBinder());
            }
            mCallback.asBinder().unlinkToDeath(this, 0);
            NetBusManagerNative.nativeUnregisterEventListener(null, mCallback,
                                                              new EventListenerResultCallback());
        }
    }

    static void logUnregisterResult(Result<Void> result) {
        Log.i(TAG, "nativeUnregisterEventListener result code:%s, message:%s",
              result.getErrorCode(), result.getMessage());
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized NetbusEventService getInstance() {
        if (sInstance == null) {
            sInstance = new NetbusEventService();
        }
        return sInstance;
    }

    public void registerEventListener(@NonNull IntentFilter intentFilter,
                                      @NonNull IEventListener callback,
                                      @NonNull ResultCallback<Void> result) {
        synchronized (mListeners) {
            // The old entry is removed and unlinked first, so its death recipient cannot later
            // fire and remove the new entry for the same binder.
            Listener existListener = mListeners.remove(callback.asBinder());
            if (existListener != null) {
                existListener.mCallback.asBinder().unlinkToDeath(existListener, 0 /*flags*/);
                NetBusManagerNative.nativeUnregisterEventListener(
                    null, existListener.mCallback, new EventServiceResultCallback());
            }

            final IBinder binder = callback.asBinder();
            Listener newListener = new Listener(callback);
            // Linking before the put means a binder that is already dead never enters the map;
            // that case is reported with code -1.
            try {
                binder.linkToDeath(newListener, 0 /*flags*/);
            } catch (RemoteException ex) {
                // the binder is already dead, nothing to register
                result.onResult(new Result<>(-1, "binder already dead."));
                return;
            }
            mListeners.put(binder, newListener);
            NetBusManagerNative.nativeRegisterEventListener(
                null, intentFilter, callback, (res) -> {
                    Log.i(TAG, "nativeRegisterEventListener result code:%s, message:%s",
                          res.getErrorCode(), res.getMessage());
                    if (res.getErrorCode() != 0) {
                        synchronized (mListeners) {
                            // The identity check stops a late failure from an earlier registration
                            // from removing a newer Listener that replaced it for the same binder.
                            if (mListeners.get(binder) == newListener) {
                                binder.unlinkToDeath(newListener, 0);
                                mListeners.remove(binder);
                            }
                        }
                    }
                    // The caller's callback receives the native result on both success and
                    // failure.
                    result.onResult(res);
                });
        }
    }

    public void unregisterEventListener(@NonNull IEventListener callback,
                                        @NonNull ResultCallback<Void> result) {
        synchronized (mListeners) {
            // A binder with no entry is answered with -1 "receiver not found." and no native call
            // is made.
            Listener listener = mListeners.remove(callback.asBinder());
            if (listener != null) {
                listener.mCallback.asBinder().unlinkToDeath(listener, 0);
                NetBusManagerNative.nativeUnregisterEventListener(
                    null, listener.mCallback, (res) -> {
                        Log.i(TAG, "nativeUnregisterEventListener result code:%s, message:%s",
                              res.getErrorCode(), res.getMessage());
                        result.onResult(res);
                    });
            } else {
                result.onResult((new Result<>(-1, "receiver not found.")));
            }
        }
    }
}
