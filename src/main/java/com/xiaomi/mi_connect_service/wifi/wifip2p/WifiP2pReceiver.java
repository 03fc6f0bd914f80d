/*
 * Receives Wi-Fi Direct system broadcasts and turns each one into a call on the WifiP2pListener
 * passed to the constructor. register subscribes to the state, peers, this-device and connection
 * actions, and on Android S and S_V2 also to location mode changes. unregister undoes the
 * subscription, and the registered flag makes repeated calls to either method do nothing.
 * onReceive dispatches on the action and reports a location switch-off as a disconnect with null
 * network info.
 */
package com.xiaomi.mi_connect_service.wifi.wifip2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ble3.Logger2;

import wifidirect.WifiP2pListener;

/**
 * WifiP2pReceiver is used to receive wifi p2p broadcast.
 */
public class WifiP2pReceiver extends BroadcastReceiver {
    public static final String TAG = "WifiGovernor: P2PMgr";
    public WifiP2pListener listener;
    /**
     * Set only after a register call succeeds and cleared only after an unregister call succeeds;
     * it is the guard that both methods check.
     */
    public AtomicBoolean registered = new AtomicBoolean(false);

    public WifiP2pReceiver(WifiP2pListener listener) {
        this.listener = listener;
    }

    /**
     * register broadcast receiver
     *
     * @param context the context used to register broadcast
     */
    public void register(Context context) {
        // A second register call while already registered is skipped, so the receiver is never
        // registered twice.
        if (!registered.get()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            // Location mode changes are watched only on API levels 31 and 32 (S and S_V2); on
            // other versions this action never reaches onReceive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                intentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
            }
            context.registerReceiver(this, intentFilter);
            // The flag is set after registerReceiver, so if registration throws, the flag stays
            // false and a later call can retry.
            registered.set(true);
        }
    }

    /**
     * unregister broadcast receiver
     *
     * @param context the context used to unregister broadcast
     */
    public void unregister(Context context) {
        if (registered.get()) {
            context.unregisterReceiver(this);
            registered.set(false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger2.info(TAG, "onReceive action=" + action);
        // A broadcast with no action is logged and then ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                // A missing extra yields -1, which is not WIFI_P2P_STATE_ENABLED, so the listener
                // is told P2P is disabled.
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                listener.onP2pStateChanged(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
                break;
            case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION:
                // This-device details are forwarded only on API 28 and below; on newer versions
                // this broadcast is logged and dropped.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    WifiP2pDevice wifiP2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    listener.onDeviceInfoAvailable(wifiP2pDevice);
                }
                break;
            case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION:
                WifiP2pDeviceList wifiP2pDeviceList = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                listener.onPeersChanged(wifiP2pDeviceList);
                break;
            case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                WifiP2pInfo wifiP2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                WifiP2pGroup wifiP2pGroup = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                // A connected network passes the P2P info and group to onConnected; any other
                // state passes only the NetworkInfo to onDisconnected.
                if (networkInfo.isConnected()) {
                    listener.onConnected(wifiP2pInfo, wifiP2pGroup);
                } else {
                    listener.onDisconnected(networkInfo);
                }
                break;
            // for S、S_V2
            case LocationManager.MODE_CHANGED_ACTION:
                // If the extra is absent it defaults to true, so nothing is reported. Only an
                // explicit "location off" triggers onDisconnected(null).
                boolean enabled = intent.getBooleanExtra(LocationManager.EXTRA_LOCATION_ENABLED, true);
                if (!enabled) {
                    listener.onDisconnected(null);
                }
                break;
            default:
                break;
        }
    }
}
