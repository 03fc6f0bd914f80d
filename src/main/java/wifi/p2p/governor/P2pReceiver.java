/*
 * Receives Wi-Fi P2P and location-mode broadcasts and applies them to a WifiP2pConnectionManager.
 * It stores peers, connection info, the group and this device on that manager. It reports events
 * through manager.callback.sendMessage with numeric codes, and calls onDisconnected when the P2P
 * link drops or location is turned off. Every case writes shared manager state; peer writes hold
 * the peerDevices lock.
 */
package wifi.p2p.governor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ble3.Logger2;

public final class P2pReceiver extends BroadcastReceiver {

    /**
     * Typed as P2pChannelListener, but every handled action casts it to WifiP2pConnectionManager.
     * It must be that class, or the first handled broadcast throws ClassCastException.
     */
    public P2pChannelListener governor;
    public AtomicBoolean running = new AtomicBoolean(false);

    public P2pReceiver(P2pChannelListener governor) {
        this.governor = governor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String  action = intent.getAction();
        Logger2.error("WifiGovernor: P2PMgr", "onReceive action=" + action);
        // Broadcasts without an action are ignored, and actions not listed below match no case and
        // change nothing.
        if (action == null)
            return;
        switch (action) {
            case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION: {
                // Any state other than enabled counts as disabled, including a missing extra,
                // which is read as -1.
                boolean enable = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
                WifiP2pConnectionManager manager = (WifiP2pConnectionManager) governor;
                Logger2.error("WifiGovernor: P2PMgr", "onWifiP2pStatusChanged enabled=" + enable);
                if (!enable) {
                    Logger2.warn("WifiGovernor: P2PMgr", "connect fail if p2p is disabled");
                    // Message 17 is sent only on disable; the enabled transition changes nothing
                    // here.
                    manager.callback.sendMessage(17, null);
                }
                break;
            }
            case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION: {
                WifiP2pDeviceList peerList = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                WifiP2pConnectionManager manager = (WifiP2pConnectionManager) governor;
                Collection<WifiP2pDevice> deviceList = peerList.getDeviceList();
                Logger2.error("WifiGovernor: P2PMgr", "onPeersAvailable: peers size=" + deviceList.size());
                // Devices are put under the map's lock, keyed by deviceAddress, so a repeated
                // address keeps only the newest device. Devices absent from the new list are not
                // removed here.
                HashMap peers = manager.peerDevices;
                synchronized (peers) {
                    for (WifiP2pDevice device : deviceList) {
                        manager.peerDevices.put(device.deviceAddress, device);
                    }
                }
                break;
            }

            case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION: {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                WifiP2pInfo wifiP2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);

                // A disconnection goes to onDisconnected with the NetworkInfo; only a connected
                // link reaches the group handling.
                if (networkInfo.isConnected()) {
                    WifiP2pGroup group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                    WifiP2pConnectionManager manager = (WifiP2pConnectionManager) governor;
                    Logger2.error("WifiGovernor: P2PMgr", "onConnectionChanged");
                    // The latest info is stored and connecting is cleared before any group
                    // handling, so the early returns below still leave these updated.
                    manager.myP2pInfo = wifiP2pInfo;
                    manager.connecting = false;
                    WifiP2pConnectionManager.P2pCallback callback = manager.callback;
                    if (wifiP2pInfo.isGroupOwner) {
                        if (manager.myGroup == null) {
                            // With no group recorded and groupFormed false, the group is treated
                            // as made by another device. Nothing is reported and myGroup stays
                            // null.
                            if (!manager.groupFormed) {
                                Logger2.info("WifiGovernor: P2PMgr", "others created group; do not broadcast");
                                return;
                            }
                            manager.myGroup = group;
                            Handler handler = manager.mHandler;
                            // A pending message 0 means the group came back before that message
                            // ran. The message is removed, and the owner-formed message and the
                            // client diff are both skipped.
                            if (handler.hasMessages(0)) {
                                Logger2.info("WifiGovernor: P2PMgr", "group reformed");
                                handler.removeMessages(0);
                                return;
                            }
                            // The owner-formed message is sent only on the move from no recorded
                            // group to a group.
                            callback.sendMessage(1048578, null);
                        } else {
                            manager.myGroup = group;
                        }
                        // Report clients that left the group, then clients that joined it
                        Collection<WifiP2pDevice> clientList = group.getClientList();
                        // manager.peers holds last time's clients. For last [A,B] and now [B,C]:
                        // A's departure sends 1048588 once with no bundle, since the loop stops at
                        // the first departure, and C's arrival sends 1048584 with C's address.
                        ArrayList<WifiP2pDevice> clients = manager.peers;
                        for (WifiP2pDevice device : clients) {
                            if (!clientList.contains(device)) {
                                callback.sendMessage(1048588, null);
                                break;
                            }
                        }
                        for (WifiP2pDevice device : clientList) {
                            if (!clients.contains(device)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("p2p_mac_ad", device.deviceAddress);
                                callback.sendMessage(1048584, bundle);
                            }
                        }
                        // The stored list is replaced with the current clients, so the next
                        // broadcast compares against them.
                        clients.clear();
                        clients.addAll(clientList);
                        return;
                    }
                    // As a client, the owner's address is reported with the same 1048584 code used
                    // for joining clients.
                    if (group != null) {
                        manager.myGroup = group;
                        WifiP2pDevice owner = group.getOwner();
                        Bundle bundle = new Bundle();
                        bundle.putString("p2p_mac_ad", owner.deviceAddress);
                        callback.sendMessage(1048584, bundle);
                    } else {
                        Logger2.warn("WifiGovernor: P2PMgr", "null group");
                    }
                } else {
                    ((WifiP2pConnectionManager) governor).onDisconnected(networkInfo);
                }
                break;
            }
            case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION: {

                // Above API level P this broadcast is ignored, so myDevice is updated here only on
                // P and below.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                    break;

                WifiP2pDevice wifiP2pMyDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                WifiP2pConnectionManager manager = (WifiP2pConnectionManager) governor;
                Logger2.error("WifiGovernor: P2PMgr", "onDeviceInfoAvailable");
                Logger2.debug("WifiGovernor: P2PMgr", "wifiP2pMyDeviceChanged");
                manager.myDevice = wifiP2pMyDevice;
                break;
            }

            case LocationManager.MODE_CHANGED_ACTION: {
                // A missing extra defaults to enabled, so only an explicit disabled value calls
                // onDisconnected; null is passed because there is no NetworkInfo here.
                boolean enabled = intent.getBooleanExtra(LocationManager.EXTRA_LOCATION_ENABLED, true);
                if (!enabled)
                    ((WifiP2pConnectionManager) governor).onDisconnected(null);
                break;
            }
        }
    }
}
