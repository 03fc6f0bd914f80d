/*
 * Watches system network broadcasts for the connect service and reacts to them. The constructor
 * reads the current local address, then registers one receiver for connectivity, Wi-Fi state and
 * Wi-Fi P2P connection changes, plus a square-mode change when deviceType is 2. When Wi-Fi reports
 * a connected network and the local address has changed, the receiver writes the new address into
 * every client app's settings and signals each remote server's state machine. It then stores the
 * new address and broadcasts the Wi-Fi connected flag. P2P changes only refresh a shared static
 * snapshot, and square-mode changes start or stop advertising and discovery.
 */
package com.xiaomi.mi_connect_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Parcelable;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.NetCommonApi;
import app.ble3.StateMachine2;
import broadcast.AppContextInitializer;
import app.remote.LocalAppClient;
import app.remote2.RemoteAppServer;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.proxy.ConnectivityListenerService;

import java.util.EnumMap;
import java.util.Iterator;

public final class CommStateMonitor {
    /**
     * Last WifiP2pInfo taken from a P2P connection broadcast, shared by all instances; it is null
     * until one arrives and is overwritten, possibly with null, by each later one.
     */
    public static WifiP2pInfo wifiP2pInfo;
    public final StateReceiver stateReceiver;
    public MiConnectService service;
    /**
     * Address last written into the client settings; it starts as the address read at construction
     * and is compared with each new address on a Wi-Fi connect.
     */
    public String localIp;

    public CommStateMonitor(MiConnectService miConnectService) {
        this.service = null;
        this.localIp = null;
        this.stateReceiver = new StateReceiver(this);
        this.localIp = NetCommonApi.getLocalIpAddress();
        this.service = miConnectService;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        // The square-mode action is registered only when deviceType is 2, so that case in
        // onReceive is reached only on such devices.
        if (DeviceConstants.deviceType == 2) {
            intentFilter.addAction("com.xiaomi.mitv.settings.SQUARE_MODE_CHANGE");
        }
        // With a null service the receiver is not registered, so it receives no broadcasts.
        if (miConnectService != null) {
            // RECEIVER_EXPORTED lets broadcasts sent from outside this app reach the receiver.
            miConnectService.registerReceiver(this.stateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
    }

    public static final class StateReceiver extends BroadcastReceiver {
        public final CommStateMonitor outer;

        public StateReceiver(CommStateMonitor commStateMonitor) {
            this.outer = commStateMonitor;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger2.debug("CommStateMonitor", "onReceive: " + action);

            // isConnected starts true and is cleared only when NetworkInfo reports a state other than
            // CONNECTED.
            boolean isConnected = true;
            // Connectivity-change broadcasts match no case and fall to default, which does
            // nothing.
            switch (action) {
                case "android.net.wifi.STATE_CHANGE":
                    Parcelable parcelableExtra = intent.getParcelableExtra("networkInfo");
                    // Without a networkInfo extra the broadcast is ignored and no local state
                    // broadcast is sent.
                    if (parcelableExtra != null) {
                        if (((NetworkInfo) parcelableExtra).getState() != NetworkInfo.State.CONNECTED) {
                            isConnected = false;
                        }

                        Logger2.debug("CommStateMonitor", StringAppendHelper.appendBoolean("isConnected: ", isConnected));
                        if (isConnected) {
                            String localIpAddress = NetCommonApi.getLocalIpAddress();
                            // A null address skips the settings update, but the connected state is
                            // still broadcast below.
                            if (localIpAddress != null) {
                                CommStateMonitor commStateMonitor = this.outer;
                                String storedIp = commStateMonitor.localIp;
                                // Settings are rewritten whenever the new address differs from
                                // the stored one, including when none was stored.
                                if (!localIpAddress.equals(storedIp)) {
                                    MiConnectService lclService = commStateMonitor.service;
                                    lclService.getClass();
                                    Logger2.debug("MiConnectService", "updateSettingIp:");
                                    Logger2.detail("MiConnectService", "updateSettingIp: ".concat(localIpAddress));
                                    // Each client gets the new address in two places: the
                                    // enum-keyed communication settings and the current policy's
                                    // sub-type values.
                                    for (LocalAppClient ipClient : lclService.clientApps) {
                                        ipClient.localIpv4 = localIpAddress;
                                        AppSettings suppSetting = ipClient.suppSetting;
                                        if (suppSetting == null) {
                                            Logger2.warn("LocalAppClient", "suppSetting is null, no need updata!");
                                        } else {
                                            EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> commSettings = suppSetting.commSettings;
                                            if (commSettings == null) {
                                                Logger2.warn("LocalAppClient", "connSettings is null, no need updata!");
                                            } else {
                                                Iterator<AppCommTypeEnum> iterator = commSettings.keySet().iterator();
                                                while (iterator.hasNext()) {
                                                    EnumMap<AppCommSubTypeEnum, Object> enumMap = commSettings.get(iterator.next());
                                                    for (AppCommSubTypeEnum appCommSubTypeEnum : enumMap.keySet()) {
                                                        // Any sub-type whose name contains IPV4_ADDR gets
                                                        // the new address; the put only replaces the value
                                                        // of a key already present, so the key set being
                                                        // iterated does not grow.
                                                        if (appCommSubTypeEnum.getName().contains("IPV4_ADDR")) {
                                                            enumMap.put(appCommSubTypeEnum, localIpAddress);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        ipClient.localIpv4 = localIpAddress;
                                        AppSettingRecord currSetting = ipClient.getPolicy();
                                        // A missing policy or a missing value map skips this
                                        // client's remaining steps, so its remote servers are not
                                        // sent the state-machine message.
                                        if (currSetting == null) {
                                            Logger2.warn("LocalAppClient", "currSetting is null, no need updata!");
                                            continue;
                                        }
                                        EnumMap<AppCommSubTypeEnum, Object> currValues = currSetting.subTypeValues;
                                        if (currValues == null) {
                                            Logger2.warn("LocalAppClient", "connSettings is null, no need updata!");
                                            continue;
                                        }
                                        for (AppCommSubTypeEnum subType : currValues.keySet()) {
                                            if (subType.getName().contains("IPV4_ADDR")) {
                                                currValues.put(subType, localIpAddress);
                                            }
                                        }
                                        // After the policy values are rewritten, each remote
                                        // server of this client that has a state machine is sent
                                        // message code 8; a server without one is only logged.
                                        for (RemoteAppServer listenerServer : ipClient.remoteServers) {
                                            StateMachine2 listenerStateMachine = listenerServer.stateMachine;
                                            if (listenerStateMachine != null) {
                                                listenerStateMachine.sendMessage(8);
                                            } else {
                                                Logger2.info("RemoteAppServer", "updateCurrSetting remoteAppServerStateMachine is null");
                                            }
                                        }
                                    }
                                    // Stored only after every client is updated, so if the loop
                                    // throws, the next connected broadcast still sees a differing
                                    // address and repeats the update.
                                    commStateMonitor.localIp = localIpAddress;
                                }
                            }
                        }
                        // Sent for every Wi-Fi state broadcast that carried networkInfo, with
                        // is.connected false for any state other than CONNECTED.
                        Intent localStateIntent = new Intent("com.xiaomi.mi_connect_service.wifi.state.local.action");
                        localStateIntent.putExtra("is.connected", isConnected);

                        AppContextInitializer.getManager(this.outer.service).sendBroadcast(localStateIntent);
                        return;
                    }
                    return;
                case "android.net.wifi.p2p.CONNECTION_STATE_CHANGE":
                    CommStateMonitor.wifiP2pInfo = (WifiP2pInfo) intent.getParcelableExtra("wifiP2pInfo");
                    WifiP2pGroup wifiP2pGroup = (WifiP2pGroup) intent.getParcelableExtra("p2pGroupInfo");
                    return;
                case "com.xiaomi.mitv.settings.SQUARE_MODE_CHANGE":
                    // When not in square mode, advertising and discovery are started with argument
                    // 2; otherwise both are stopped with the same argument.
                    if (ConnectivityListenerService.isNotSquareMode(context)) {
                        Logger2.debug("CommStateMonitor", "start =====");
                        this.outer.service.advertisingManager.startAdvertising(2);
                        this.outer.service.discoveryManager.startDiscovery(2);
                        return;
                    }
                    Logger2.debug("CommStateMonitor", "stop =====");
                    this.outer.service.advertisingManager.stopAdvertising(2);
                    this.outer.service.discoveryManager.stopDiscovery(2);
                    return;
                default:
                    return;
            }
        }
    }

}
