/*
 * Keeps the registry of runtime-state change listeners, keyed by each listener's binder, and
 * mirrors it into native code through NetBusManagerNative. Registering replaces any earlier entry
 * for the same binder, links a Listener death recipient and rolls back on a nonzero native code.
 * Unregistering or the client's death removes the entry, unlinks it and asks native to unregister.
 * Every shown access to mListeners holds its monitor, and the token arguments are only
 * null-checked.
 */
package com.xiaomi.continuity.netbus.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.IRuntimeStateChangeListener;
import com.xiaomi.continuity.netbus.NetBusManagerNative;
import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.ResultCallback;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Objects;

public class NetbusRuntimeStateService {
    public static final String TAG = "NetbusRuntimeStateService";

    /**
     * Created on the first getInstance call and shared by every later one.
     */
    public static NetbusRuntimeStateService sInstance;

    /**
     * Maps a listener's binder to the Listener linked to its death, at most one entry per binder.
     */
    final ArrayMap<IBinder, Listener> mListeners = new ArrayMap<>();

    public static synchronized NetbusRuntimeStateService getInstance() {
        if (sInstance == null) {
            sInstance = new NetbusRuntimeStateService();
        }
        return sInstance;
    }

    /**
     * Replies with the native error code as resultCode; on success the bundle holds the data under
     * "data", otherwise the message under "message". A successful payload that is not Parcelable
     * fails the cast, and then nothing is sent.
     */
    public void getRuntimeStateInfo(@NonNull IBinder token, @NonNull ResultReceiver receiver) {
        Objects.requireNonNull(token);
        Objects.requireNonNull(receiver);

        Log.d(TAG, "getRuntimeStateInfo()");
        Result result = NetBusManagerNative.nativeGetRuntimeStateInfo();

        Log.d(TAG, "getRuntimeStateInfo result code:%s, message:%s",
               result.getErrorCode(), result.getMessage());
        Bundle bundle = new Bundle();
        if (result.isSuccess()) {
            bundle.putParcelable("data", (Parcelable) result.getData());
            Log.d(TAG, "getRuntimeStateInfo data:%s", result.getData());
        } else {
            bundle.putString("message", result.getMessage());
        }
        receiver.send(result.getErrorCode(), bundle);
    }

    /**
     * The callback gets -1 if the binder is already dead, otherwise the native result. The entry
     * and death link exist before the native call, so a client that dies meanwhile is still
     * cleaned up.
     */
    public void registerRuntimeStateChangeListener(@NonNull IBinder token,
                                                   @NonNull IRuntimeStateChangeListener listener,
                                                   @NonNull ResultCallback<Void> callback) {
        Objects.requireNonNull(token);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(callback);

        Log.i(TAG, "registerRuntimeStateChangeListener listener:%s", listener);
        synchronized (mListeners) {
            // Re-registering the same binder first drops the earlier Listener, so one binder does
            // not end up with two death recipients; that native unregister is only logged.
            Listener oldListener = mListeners.remove(listener.asBinder());
            if (oldListener != null) {
                // remove old listener
                oldListener.mListener.asBinder().unlinkToDeath(oldListener, 0);
                NetBusManagerNative.nativeUnregisterRuntimeStateChangeListener(oldListener.mListener, new RuntimeStateResultCallback());
            }

            IBinder binder = listener.asBinder();
            Listener newListener = new Listener(listener);
            try {
                // Throws RemoteException when the client is already gone; then nothing is stored
                // and native is not called.
                binder.linkToDeath(newListener, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "registerRuntimeStateChangeListener linkToDeath failed", e);
                callback.onResult(new Result<>(-1, "listener binder is dead."));
                return;
            }
            mListeners.put(binder, newListener);
            // The lambda takes the lock again because it can run apart from this block; monitors
            // are reentrant, so a synchronous call from native inside the block also works.
            NetBusManagerNative.nativeRegisterRuntimeStateChangeListener(listener, result -> {
                Log.i(TAG, "nativeRegisterRuntimeStateChangeListener result code:%s, message:%s",
                        result.getErrorCode(), result.getMessage());
                // Any nonzero code undoes the death link and the map entry, unless a newer
                // registration replaced it. The caller's callback runs in both cases.
                if (result.getErrorCode() != 0) {
                    synchronized (mListeners) {
                        if (mListeners.get(binder) == newListener) {
                            binder.unlinkToDeath(newListener, 0);
                            mListeners.remove(binder);
                        }
                    }
                }
                callback.onResult(result);
            });
        }
    }

    /**
     * A registered binder is unlinked and the callback gets the native result through
     * UnregisterResultCallback; an unknown one gets -1 at once, still under the lock.
     */
    public void unregisterRuntimeStateChangeListener(@NonNull IBinder token,
                                                     @NonNull IRuntimeStateChangeListener listener,
                                                     @NonNull ResultCallback<Void> callback) {
        Objects.requireNonNull(token);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(callback);

        Log.i(TAG, "UnregisterRuntimeStateChangeListener listener:%s", listener);
        synchronized (mListeners) {
            Listener oldListener = mListeners.remove(listener.asBinder());
            if (oldListener != null) {
                // remove old listener
                oldListener.mListener.asBinder().unlinkToDeath(oldListener, 0);
                NetBusManagerNative.nativeUnregisterRuntimeStateChangeListener(oldListener.mListener, new UnregisterResultCallback(callback));
            } else {
                callback.onResult(new Result<>(-1, "listener not found."));
            }
        }
    }

    /**
     * Log-only sink used by RuntimeStateResultCallback when a re-registration replaces a listener
     * and no caller waits for the outcome.
     */
    public static void onUnregisterResult(Result<Void> result) {
        Log.i(TAG, "nativeUnregisterRuntimeStateChangeListener result code:%s, message:%s",
                result.getErrorCode(), result.getMessage());
    }

    /**
     * Logs the same way as onUnregisterResult, then hands the result to the caller's callback.
     */
    public static void deliverUnregisterResult(ResultCallback<Void> callback, Result<Void> result) {
        Log.i(TAG, "nativeUnregisterRuntimeStateChangeListener result code:%s, message:%s",
                result.getErrorCode(), result.getMessage());
        callback.onResult(result);
    }

    /**
     * Death recipient wrapping one client listener; the register rollback compares these
     * instances, not binders, to tell its own entry from a newer one.
     */
    public final class Listener implements IBinder.DeathRecipient {
        public final IRuntimeStateChangeListener mListener;

        public Listener(IRuntimeStateChangeListener listener) {
            mListener = listener;
        }

        /**
         * Runs when the client process dies: the entry is removed under the lock, then the unlink
         * and native unregister happen outside it, with the outcome only logged.
         */
        @Override
        public void binderDied() {
            synchronized (mListeners) {
                mListeners.remove(mListener.asBinder());
            }
            mListener.asBinder().unlinkToDeath(this, 0);
            NetBusManagerNative.nativeUnregisterRuntimeStateChangeListener(mListener, new ListenerDeathResultCallback());
        }

        public static void logDeathResult(Result<Void> result) {
            Log.i(TAG, "nativeUnregisterRuntimeStateChangeListener result code:%s, message:%s",
                    result.getErrorCode(), result.getMessage());
        }
    }
}
