/*
 * Tracks Wi-Fi Direct connection state by registering a receiver for the P2P connection-changed
 * broadcast and forwarding each change to registered callbacks. startP2PStatusListening must run
 * before any change is seen, and stopP2PStatusListening unregisters the receiver. The receiver
 * runs on the given handler's thread, updates the flag returned by isConnected, and walks the
 * callback list under the same lock that registration uses.
 */
package com.xiaomi.resourcemanager.lock.runtime.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.xiaomi.resourcemanager.lock.base.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class P2PStatusManager {

    private static final String TAG = "P2PStatusManager";
    Context mContext;
    P2PBroadcastReceiver mP2PBroadcastReceiver;
    @GuardedBy("mCallbacks")
    final List<P2PStatusCallback> mCallbacks =
            Collections.synchronizedList(new ArrayList<>());
    /**
     * Reset to false on both start and stop, so it reflects only broadcasts received while
     * listening.
     */
    private boolean isConnected =  false;

    public P2PStatusManager(Context context) {
        mContext = context;
    }

    public boolean isConnected(){
        return isConnected;
    }

    /**
     * Duplicates are kept, so a callback added twice is notified twice per change.
     */
    public void registerP2PStatusCallback(@NonNull P2PStatusCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    /**
     * Removes a single occurrence; an unregistered callback is ignored.
     */
    public void unRegisterP2PStatusCallback(@NonNull P2PStatusCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    public void startP2PStatusListening(Handler handler) {
        Logger.i(TAG, "startP2PStatusListening enter");
        // Repeated starts are ignored while a receiver is registered, so the first call's handler
        // stays in effect.
        if (mP2PBroadcastReceiver == null) {
            mP2PBroadcastReceiver = new P2PBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            // Above API 33 the export flag is passed explicitly; older releases use the overload
            // without it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(mP2PBroadcastReceiver, intentFilter,
                        null,
                        handler, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mP2PBroadcastReceiver, intentFilter,
                        null,
                        handler);
            }
            isConnected = false;
        }
    }

    public void stopP2PStatusListening() {
        Logger.i(TAG, "stopP2PStatusListening enter");
        // Calling stop without a prior start does nothing.
        if (mP2PBroadcastReceiver != null) {
            mContext.unregisterReceiver(mP2PBroadcastReceiver);
            mP2PBroadcastReceiver = null;
            isConnected = false;
        }
    }

    private class P2PBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!Objects.equals(action, WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)) {
                return;
            }
            Logger.i(TAG, "wifi status change broadcast receive, action: %s", action);
            NetworkInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // A broadcast without network info is dropped, leaving the flag and callbacks
            // untouched.
            if (info == null) {
                return;
            }
            // Holding the list lock during iteration stops concurrent register or unregister calls
            // from changing the list mid-loop.
            synchronized (mCallbacks) {
                if (info.isConnected()) {
                    Logger.i(TAG, "P2P is connected");
                    isConnected = true;
                    // Every connected broadcast notifies all callbacks again, since the previous
                    // flag value is not checked.
                    for (P2PStatusCallback callback : mCallbacks) {
                        callback.onP2PConnected();
                    }
                } else {
                    Logger.i(TAG, "P2P is disconnected");
                    isConnected = false;
                    for (P2PStatusCallback callback : mCallbacks) {
                        callback.onP2PDisconnected();
                    }
                }

            }

        }
    }

}
