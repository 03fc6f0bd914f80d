/*
 * Keeps one death-watched entry per connection-state listener binder and mirrors each registration
 * into the native connection manager. Registering a binder that is already present first unlinks
 * and natively unregisters the old entry. Both explicit removal and binder death drop the map
 * entry and unregister natively. Map changes are guarded by the map's own lock.
 */
package com.xiaomi.continuity.channel;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.xiaomi.continuity.nativelib.ContinuityConnectionManagerNative;
import com.xiaomi.continuity.netbus.utils.Log;

public class RemoteStateListenerManager {

    private static final String TAG = "lyra-channel-state";

    private Context mContext;

    /**
     * Keyed by asBinder() rather than by the listener object, so lookups match on binder identity.
     */
    final ArrayMap<IBinder, Listener> mListeners = new ArrayMap<>();

    public int registerConnectionStateListener(IConnectionStateListener listener,
                                               ConnectionStateFilter filter) {
        Log.i(TAG, "registerConnectionStateListener: " + listener + ", " + filter);
        synchronized (mListeners) {
            // Replacing an existing entry first undoes its death link and its native registration,
            // leaving one native registration per binder.
            Listener oldListener = mListeners.remove(listener.asBinder());
            if (oldListener != null) {
                oldListener.mCallback.asBinder().unlinkToDeath(oldListener, 0);
                ContinuityConnectionManagerNative.nativeUnregisterConnectionStateListener(oldListener.mCallback);
            }
            IBinder binder = listener.asBinder();
            Listener l = new Listener(listener);
            try {
                // If linking fails, the exception is dropped and the entry is still stored and
                // registered natively.
                binder.linkToDeath(l, 0);
            } catch (RemoteException rex) {
            }

            mListeners.put(binder, l);

            // The native call runs while the map lock is held, and its int result is returned to
            // the caller unchanged.
            return ContinuityConnectionManagerNative.nativeRegisterConnectionStateListener(listener, filter);
        }
    }

    public void unregisterConnectionStateListener(IConnectionStateListener listener) {
        synchronized (mListeners) {
            Listener l = mListeners.remove(listener.asBinder());
            if (l != null) {
                l.mCallback.asBinder().unlinkToDeath(l, 0);
                ContinuityConnectionManagerNative.nativeUnregisterConnectionStateListener(l.mCallback);
            }
        }
    }

    public final class Listener implements IBinder.DeathRecipient {
        public final IConnectionStateListener mCallback;

        public Listener(IConnectionStateListener callback) {
            mCallback = callback;
        }

        /**
         * Called by Binder when the listener's process dies. It removes the entry under the lock,
         * then unlinks and unregisters natively outside the lock.
         */
        @Override
        public void binderDied() {
            synchronized (mListeners) {
                mListeners.remove(mCallback.asBinder());
            }
            mCallback.asBinder().unlinkToDeath(this, 0);
            ContinuityConnectionManagerNative.nativeUnregisterConnectionStateListener(mCallback);
        }
    }
}
