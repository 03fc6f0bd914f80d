/*
 * Adapts the platform WifiP2pManager.WifiP2pListener (API 35 and up) into two app interfaces:
 * IWifiP2pActionListener gets device, peer and group info, and IWifiP2pConnListener gets
 * connection outcomes. It tracks whether the current group is the one this side asked to create,
 * by matching the config given to setTargetGroup, and keeps the last known client list so that it
 * can tell joins from leaves. register and unregister must be paired, because they create and shut
 * down the executor the callbacks run on.
 */
package com.ixleria.wifi.p2p;

import android.annotation.SuppressLint;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ixleria.wifi.util.Build;
import com.ixleria.wifi.util.LogHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import text.StringFormatter;

@SuppressLint("MissingPermission")
@RequiresApi(api = 35)
final class WifiP2PListener {

    /**
     * Client list as of the last join or leave event, used to tell new clients from departed ones;
     * group removal clears it.
     */
    private final List<WifiP2pDevice> mConnectedClientDevices = new ArrayList<>();
    /**
     * True only while the owned group matches mTargetConfig; it decides whether group removal
     * reports onRemoveGroupSuccess or onConnectionLost, and whether client departures are reported
     * at all.
     */
    private boolean mCreateGroup;
    private final IWifiP2pActionListener mActionListener;
    private final IWifiP2pConnListener mConnListener;
    /**
     * Set before group creation; onGroupCreated compares its network name and passphrase with the
     * new group's.
     */
    private android.net.wifi.p2p.WifiP2pConfig mTargetConfig;
    private ExecutorService mExecutor;
    private final WifiP2pManager.WifiP2pListener mWifiP2pListener = new WifiP2pManager.WifiP2pListener() {
        @Override
        public void onDeviceConfigurationChanged(@Nullable WifiP2pDevice thisDevice) {
            LogHelper.i("on device configuration changed");
            // A null device produces no callback.
            if (thisDevice != null) {
                mActionListener.onDeviceInfoAvailable(thisDevice);
            }
        }

        @Override
        public void onDiscoveryStateChanged(int discoveryState) {
            LogHelper.i(StringFormatter.concat(discoveryState, "on discovery state changed: "));
        }

        @Override
        public void onFrequencyChanged(@NonNull WifiP2pInfo info, @NonNull WifiP2pGroup group) {
            LogHelper.v("on frequency changed: wifiP2pInfo = %s, wifiP2pGroup = %s", "*", "*");
            mActionListener.onGroupInfoChanged(info, group);
            mConnListener.onP2pInfoChanged();
        }

        @Override
        public void onGroupCreated(@NonNull WifiP2pInfo info, @NonNull WifiP2pGroup group) {
            LogHelper.v("on group created: wifiP2pInfo = %s, wifiP2pGroup = %s", "*", "*");
            // As owner, the group counts as this side's only if both the name and the passphrase
            // match the target; a null target or a different passphrase leaves mCreateGroup false
            // and sends no callbacks. As client, success is reported with the owner's device
            // address.
            if (info.isGroupOwner) {
                if (mTargetConfig == null ||
                        !TextUtils.equals(mTargetConfig.getNetworkName(), group.getNetworkName()) ||
                        !TextUtils.equals(mTargetConfig.getPassphrase(), group.getPassphrase())) {
                    mCreateGroup = false;
                    LogHelper.w("others created group");
                    return;
                }
                mCreateGroup = true;
                mActionListener.onGroupInfoChanged(info, group);
                mConnListener.onCreateGroupSuccess();
            } else {
                mActionListener.onGroupInfoChanged(info, group);
                mConnListener.onConnectSuccess(group.getOwner().deviceAddress);
            }
        }

        @Override
        public void onGroupCreating() {
            LogHelper.i("on group creating");
        }

        @Override
        public void onGroupCreationFailed(int reason) {
            LogHelper.i(StringFormatter.concat(reason, "on group creation failed, reason: "));
            mConnListener.onCreateGroupFailure(reason);
        }

        @Override
        public void onGroupNegotiationRejectedByUser() {
            LogHelper.i("on group negotiation rejected by user");
        }

        @Override
        public void onGroupRemoved() {
            LogHelper.i("on group removed");
            // Null info and group tell the action listener that group info is gone.
            mActionListener.onGroupInfoChanged(null, null);
            if (mCreateGroup) {
                mConnListener.onRemoveGroupSuccess();
            } else {
                mConnListener.onConnectionLost();
            }
            // Reset so that the next group starts as not created here.
            mCreateGroup = false;
            mConnectedClientDevices.clear();
        }

        @Override
        public void onListenStateChanged(int listenState) {
            LogHelper.i(StringFormatter.concat(listenState, "on listen state changed: "));
        }

        @Override
        public void onP2pStateChanged(int state) {
            LogHelper.i(StringFormatter.concat(state, "on p2p state changed: "));
            if (state == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                LogHelper.e("connect fail if p2p is disabled");
                mConnListener.onP2pDisabled();
            }
        }

        @Override
        public void onPeerClientDisconnected(@NonNull WifiP2pInfo info, @NonNull WifiP2pGroup group) {
            LogHelper.v("on peer client disconnected: wifiP2pInfo = %s, wifiP2pGroup = %s", "*", "*");
            // The snapshot is refreshed before the ownership check, so later join events compare
            // against the current clients even for groups created elsewhere.
            mConnectedClientDevices.clear();
            mConnectedClientDevices.addAll(group.getClientList());
            if (!mCreateGroup) {
                LogHelper.w("others disconnect");
                return;
            }
            mActionListener.onGroupInfoChanged(info, group);
            mConnListener.onConnectionLost();
        }

        @Override
        public void onPeerClientJoined(@NonNull WifiP2pInfo info, @NonNull WifiP2pGroup group) {
            LogHelper.v("on peer client joined: wifiP2pInfo = %s, wifiP2pGroup = %s", "*", "*");
            mActionListener.onGroupInfoChanged(info, group);
            Collection<WifiP2pDevice> clientList = group.getClientList();
            // If any previously known client is missing, one onConnectionLost is sent, then
            // onConnectSuccess goes to each new client. For example, known {A, B} and now {B, C}
            // gives one lost and one success, for C. Matching uses WifiP2pDevice.equals.
            for (WifiP2pDevice clientDevice : mConnectedClientDevices) {
                if (!clientList.contains(clientDevice)) {
                    mConnListener.onConnectionLost();
                    break;
                }
            }
            clientList.forEach(client -> {
                if (!mConnectedClientDevices.contains(client)) {
                    mConnListener.onConnectSuccess(client.deviceAddress);
                }
            });
            mConnectedClientDevices.clear();
            mConnectedClientDevices.addAll(clientList);
        }

        @Override
        public void onPeerListChanged(@NonNull WifiP2pDeviceList peers) {
            LogHelper.i("on peer list changed: " + peers.getDeviceList().size());
            mActionListener.onPeersAvailable(peers);
        }
    };

    public WifiP2PListener(@NonNull IWifiP2pActionListener actionListener, @NonNull IWifiP2pConnListener connListener) {
        mActionListener = actionListener;
        mConnListener = connListener;
    }

    public void setTargetGroup(android.net.wifi.p2p.WifiP2pConfig config) {
        mTargetConfig = config;
    }

    public void registerWifiP2pListener(WifiP2pManager p2pMgr) {
        // Below this SDK level nothing is registered, and unregister does nothing too.
        if (Build.greaterOrEqual(Build.SDK_35_V)) {
            // Each registration creates a new single-thread executor, shut down on unregister, and
            // the callbacks run on it rather than on the caller's thread.
            mExecutor = Executors.newSingleThreadExecutor();
            p2pMgr.registerWifiP2pListener(mExecutor, mWifiP2pListener);
        }
    }

    public void unregisterWifiP2pListener(WifiP2pManager p2pMgr) {
        if (Build.greaterOrEqual(Build.SDK_35_V)) {
            p2pMgr.unregisterWifiP2pListener(mWifiP2pListener);
            // Shutting down after unregistering lets callbacks already queued finish while new
            // tasks are refused.
            if (mExecutor != null) {
                mExecutor.shutdown();
                mExecutor = null;
            }
        }
    }
}
