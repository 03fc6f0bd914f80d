package app.remote2;

import android.os.HandlerThread;
import android.os.Message;
import app.callback2.ConnectionCallback;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.app_interceptor.FlowFlag;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.CompatWifiEventCallback;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import wifi.p2p.governor.P2pConfig;
import wifi.governor.WifiApConfig;
import statemachine.State2;
import trace.session.TraceManager;
import app.callback3.ExtendedTransport;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.ble3.StateMachine2;

public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {
    /**
     * Client-side connection state machine. Each state reads and updates the fields of the
     * enclosing server.
     */
    public final class ClientStateMachine extends StateMachine2 {

        public final DisconnectedState disconnectedState = new DisconnectedState();
        public final ClientStateMachine.ConnectionInitiatedState connectingState = new ClientStateMachine.ConnectionInitiatedState();
        public final ConnectionLocalAcceptedState connectionLocalAcceptedState = new ConnectionLocalAcceptedState();
        public final ClientStateMachine.ConnectedState connectedState = new ClientStateMachine.ConnectedState();

        /**
         * Entered once a link is up. It records the endpoint, sets up the transport the policy
         * asks for, and reports success to the caller.
         */
        public final class ConnectedState extends State2 {
            @Override
            public final void onEnter() {
                Logger2.info("client_sm", "ConnectedState enter");
                EndPoint pendingEndPoint2 = RemoteAppServer.this.pendingEndPoint.get();
                // The pending endpoint is filed under its own discovery type. If it is missing,
                // the state still becomes CONNECTED and only a warning is logged.
                if (pendingEndPoint2 != null) {
                    AppDiscTypeEnum discType = AppDiscTypeEnum.valueOf(pendingEndPoint2.discType.getId());
                    RemoteAppServer.this.connectedEndPoints.put(discType, pendingEndPoint2);
                } else {
                    Logger2.warn("client_sm", "ConnectedState > connected endPoint missed");
                }
                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.CONNECTED);
                RemoteAppServer.this.storeEndPoint();
                EndPoint electedEndPoint = RemoteAppServer.this.electEndPoint();
                // An invited connection reports success with the elected endpoint's info and
                // returns before any soft AP, IP or p2p handling.
                if (electedEndPoint.invite) {
                    Logger2.info("client_sm", "report invite connect success.");
                    String reportStr = RemoteAppServer.this.generateEndPointInfoWithExtras(electedEndPoint, null, null);
                    RemoteAppServer.this.onConnectionStateChanged(RemoteAppServer.this.requestId, ResultCode.GENERAL_SUCCESS.getCode(), reportStr);
                    return;
                }
                // Captures the Bonjour address before anything in this state can change it. Exit
                // restores this value, so it must be read on entry and not later.
                EndPoint endPoint = (EndPoint) RemoteAppServer.this.endPoints.get(AppDiscTypeEnum.IP_BONJOUR);
                if (endPoint != null) {
                    BonjourService bonjourService = endPoint.bonjourService;
                    if (bonjourService != null) {
                        RemoteAppServer.this.bonjourIp = bonjourService.ip;
                    }
                }
                // Soft AP policy: the AP is built from the policy's subtype values and the method
                // returns without a success report. Any failure, such as a missing SSID, password,
                // channel or band value, is only logged.
                if (RemoteAppServer.this.getPolicy().commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                    EnumMap subTypeValues = RemoteAppServer.this.getPolicy().subTypeValues;
                    RemoteAppServer remoteAppServer = RemoteAppServer.this;
                    Logger2.info("RemoteAppServer", "createSoftAp()");
                    try {
                        WifiApConfig wifiApConfig = new WifiApConfig();
                        wifiApConfig.isAp = true;
                        wifiApConfig.ssid = subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID).toString();
                        wifiApConfig.pwd = subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD).toString();
                        wifiApConfig.channel = (Integer) subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
                        wifiApConfig.use5GBand = (Boolean) subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G);
                        remoteAppServer.softApConfig = new CompatWifiEventCallback(remoteAppServer.stateMachine, remoteAppServer.address);
                        EndPoint electedEndPoint2 = remoteAppServer.electEndPoint();
                        // Falls back to device type 0 when no endpoint can be elected.
                        int deviceType = electedEndPoint2 != null ? electedEndPoint2.deviceType : 0;
                        ((MiConnectService) remoteAppServer.service).wifiGovernor.createSoftAp(deviceType, wifiApConfig, remoteAppServer.softApConfig);
                    } catch (Exception e) {
                        Logger2.error("RemoteAppServer", e.getMessage(), e);
                    }
                    return;
                }
                // For IP policies, the Bonjour address is copied into the policy's IPv4 entry so
                // that the report built below carries it.
                if (RemoteAppServer.this.getPolicy().commType != AppCommTypeEnum.COMM_TYPE_IP || RemoteAppServer.this.bonjourIp == null) {
                } else {
                    RemoteAppServer.this.getPolicy().subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR, RemoteAppServer.this.bonjourIp);
                }
                P2pUpgradeManager prevMgr = RemoteAppServer.this.dataSource;
                if (prevMgr != null && prevMgr.p2pConnected) {
                    Logger2.verbose("RemoteAppServer", "UpgradeP2pConnected, prepare close ble");
                    // Closes the endpoint stored under disc type 1 only when the upgrade manager
                    // reports p2p connected and an endpoint is also stored under disc type 16. If
                    // either is absent, both links stay open.
                    AppDiscTypeEnum discType2 = AppDiscTypeEnum.valueOf(16);
                    if ((EndPoint) RemoteAppServer.this.connectedEndPoints.get(discType2) != null) {
                        AppDiscTypeEnum discType3 = AppDiscTypeEnum.valueOf(1);
                        EndPoint connectedBle = (EndPoint) RemoteAppServer.this.connectedEndPoints.get(discType3);
                        if (connectedBle != null && connectedBle.governor != null) {
                            Logger2.info("RemoteAppServer", "close ble for " + connectedBle.name);
                            connectedBle.governor.forgetEndPoint(connectedBle);
                        }
                    }
                }
                RemoteAppServer remoteAppServer = RemoteAppServer.this;
                // Each address key is added only when the policy has a value for it, so the report
                // may carry ipv4, ipv6, both or neither.
                HashMap<String, String> map = new HashMap<>();
                AppSettingRecord currSetting = remoteAppServer.getPolicy();
                if (currSetting == null) {
                    Logger2.warn("RemoteAppServer", "currSetting is null");
                } else {
                    EnumMap<AppCommSubTypeEnum, Object> subTypeValues = currSetting.subTypeValues;
                    AppCommSubTypeEnum ipv4Key = AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR;
                    if (subTypeValues.get(ipv4Key) != null) {
                        map.put("ipv4", remoteAppServer.getPolicy().subTypeValues.get(ipv4Key).toString());
                    } else {
                        Logger2.warn("RemoteAppServer", "ipv4 is null");
                    }
                    EnumMap<AppCommSubTypeEnum, Object> subTypeValues2 = remoteAppServer.getPolicy().subTypeValues;
                    AppCommSubTypeEnum ipv6Key = AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR;
                    if (subTypeValues2.get(ipv6Key) != null) {
                        map.put("ipv6", remoteAppServer.getPolicy().subTypeValues.get(ipv6Key).toString());
                    } else {
                        Logger2.warn("RemoteAppServer", "ipv6 is null");
                    }
                }
                String reportStr = remoteAppServer.generateEndPointInfoWithExtras(null, map, null);
                RemoteAppServer.this.onConnectionStateChanged(RemoteAppServer.this.requestId, ResultCode.GENERAL_SUCCESS.getCode(), reportStr);
            }

            @Override
            public final void onExit() {
                Logger2.info("client_sm", "ConnectedState exit");
                // The trace session is closed on every exit from this state, whatever the reason.
                TraceManager traceManager = TraceManager.Holder.INSTANCE;
                traceManager.recordState(RemoteAppServer.this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_CONNECTION_END);
                traceManager.finishSession(RemoteAppServer.this.traceId);
                // The soft AP is destroyed with the same callback object that was passed when it
                // was created.
                if (RemoteAppServer.this.getPolicy().commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                    RemoteAppServer remoteAppServer = RemoteAppServer.this;
                    Logger2.info("RemoteAppServer", "destroySoftAp()");
                    ((MiConnectService) remoteAppServer.service).wifiGovernor.destroySoftAp(remoteAppServer.softApConfig);
                }

                // Message 24 overwrites the Bonjour service IP in both maps, so on exit the
                // address saved in bonjourIp when this state was entered is written back. A null
                // saved address leaves the current value in place.
                for (Map connType : Arrays.asList(new Map[]{RemoteAppServer.this.endPoints, RemoteAppServer.this.connectedEndPoints})) {
                    EndPoint endPointItem = (EndPoint) connType.get(AppDiscTypeEnum.IP_BONJOUR);
                    if (endPointItem != null) {
                        BonjourService bonjourService = endPointItem.bonjourService;
                        if (bonjourService != null) {
                            String savedIp = RemoteAppServer.this.bonjourIp;
                            if (savedIp != null) {
                                bonjourService.ip = savedIp;
                            }
                        }
                    }
                }

                // The elected endpoint is disconnected through its own governor, with 2 as the
                // first argument.
                EndPoint electedEndPoint = RemoteAppServer.this.electEndPoint();
                if (electedEndPoint != null) {
                    electedEndPoint.governor.disconnect(2, electedEndPoint);
                }
                P2pUpgradeManager prevMgr = RemoteAppServer.this.dataSource;
                if (prevMgr != null) {
                    // Reset so the next entry into this state does not close the endpoint under
                    // disc type 1 based on a stale flag.
                    prevMgr.p2pConnected = false;
                }
                Logger2.info("client_sm", "ConnectedState Exit");
            }

            @Override
            public final String getStateName() {
                return super.getStateName();
            }

            @Override
            public final boolean processMessage(Message msg) {
                Logger2.info("client_sm", "Connected State, message = " + EndPointGovernor.getMessageName(msg.what));
                EndPoint connectedEndPoint = RemoteAppServer.this.electEndPoint();
                switch (msg.what) {
                    // Messages 6 and 34 first send message 7's name to the connecting endpoint,
                    // then fall through to the same teardown as 7.
                    case 6:
                    case 34:
                        RemoteAppServer.this.sendConnectMsg2(RemoteAppServer.this.connectingEndPoint.get(), EndPointGovernor.getMessageName(7), null);
                        // fall through to the disconnect handling
                    case 7: {
                        if (connectedEndPoint != null) {
                            RemoteAppServer.disconnectService(RemoteAppServer.this, connectedEndPoint);
                        } else {
                            Logger2.warn("client_sm", "MSG_CON_REMOTE_DISCONNECT endPoint is null");
                        }
                        RemoteAppServer remoteAppServer = RemoteAppServer.this;
                        ConnectionCallback connectionCallback = remoteAppServer.callback;
                        if (connectionCallback != null) {
                            connectionCallback.onDisconnected(remoteAppServer.serviceType, remoteAppServer.requestId);
                        }
                        transitionTo(disconnectedState);
                        return true;
                    }
                    case 8:
                        RemoteAppServer.updateClientCurrentSetting(RemoteAppServer.this);
                        return true;
                    case 20: {
                        // Missing address strings are stored as empty strings. A missing channel
                        // reads as 0, the default for an absent int in a Bundle.
                        String apIpAddr = msg.getData().getString("ap_ip_ad");
                        String apMacAddr = msg.getData().getString("ap_mac_address");
                        int apChannel = msg.getData().getInt("ap_chan");
                        AppSettingRecord currentPolicy = RemoteAppServer.this.getPolicy();
                        EnumMap<AppCommSubTypeEnum, Object> subTypeValues = currentPolicy.subTypeValues;

                        String safeIpV4 = apIpAddr == null ? "" : apIpAddr;
                        String apMacAddr2 = (apMacAddr != null) ? apMacAddr : "";
                        subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, safeIpV4);
                        subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, apMacAddr2);
                        subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(apChannel));
                        // The updated policy is sent as message 22, and its byte form depends on
                        // whether the elected endpoint's version is after 13.
                        RemoteAppServer.this.sendConnectMsgToCurrent(EndPointGovernor.getMessageName(22), RemoteAppServer.this.getPolicy().toBytes(EndPointVersionUtils.isVersionAfter13(RemoteAppServer.this.electEndPoint())));
                        return true;
                    }
                    // Message 22 is consumed here with no action.
                    case 22:
                        return true;
                    case 24: {
                        String ip = msg.getData().getString("ip_update");
                        Logger2.debug("client_sm", org.bouncycastle.jcajce.provider.asymmetric.c_2.a("newIp: ", ip));
                        RemoteAppServer remoteAppServer = RemoteAppServer.this;
                        // The new address replaces the Bonjour service IP in both endpoint maps
                        // under ipLock. Maps or endpoints that are missing are skipped.
                        for (Map endPointMap : Arrays.asList(new Map[]{remoteAppServer.endPoints, remoteAppServer.connectedEndPoints})) {
                            if (endPointMap == null) {
                                continue;
                            }
                            EndPoint bonjourEndPoint = (EndPoint) endPointMap.get(AppDiscTypeEnum.IP_BONJOUR);
                            if (bonjourEndPoint == null) {
                                Logger2.notice("RemoteAppServer", "-softApAndP2pConnectSuccess- bonjour endPoint is null");
                                continue;
                            }
                            if (bonjourEndPoint.bonjourService != null) {
                                synchronized (remoteAppServer.ipLock) {
                                    bonjourEndPoint.bonjourService.ip = ip;
                                }
                            }
                        }
                        // The address is pinged and reported as IPv4 even when no Bonjour endpoint
                        // was updated.
                        WifiGovernorCommon.pingIp(ip);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("ipv4", ip);
                        String reportStr = remoteAppServer.generateEndPointInfoWithExtras(null, map, null);
                        remoteAppServer.onConnectionStateChanged(remoteAppServer.requestId, ResultCode.GENERAL_SUCCESS.getCode(), reportStr);
                        return true;
                    }
                    // Message 26 is answered with message 28's name. Messages 28 and 32 below only
                    // report the error and disconnect, without sending anything.
                    case 26:
                        RemoteAppServer.this.sendConnectMsgToCurrent(EndPointGovernor.getMessageName(28), null);
                        RemoteAppServer.this.reportConnectionState(RemoteAppServer.this.requestId, ResultCode.GENERAL_ERROR.getCode());
                        transitionTo(disconnectedState);
                        return true;
                    case 28:
                    case 32:
                        RemoteAppServer.this.reportConnectionState(RemoteAppServer.this.requestId, ResultCode.GENERAL_ERROR.getCode());
                        transitionTo(disconnectedState);
                        return true;
                    // Message 30 is answered with message 32's name before the error is reported.
                    case 30:
                        RemoteAppServer.this.sendConnectMsgToCurrent(EndPointGovernor.getMessageName(32), null);
                        RemoteAppServer.this.reportConnectionState(RemoteAppServer.this.requestId, ResultCode.GENERAL_ERROR.getCode());
                        transitionTo(disconnectedState);
                        return true;
                    // Same teardown as message 7, but no warning when there is no connected
                    // endpoint.
                    case 43: {
                        if (connectedEndPoint != null) {
                            RemoteAppServer.disconnectService(RemoteAppServer.this, connectedEndPoint);
                        }
                        RemoteAppServer remoteAppServer = RemoteAppServer.this;
                        ConnectionCallback connectionCallback = remoteAppServer.callback;
                        if (connectionCallback != null) {
                            connectionCallback.onDisconnected(remoteAppServer.serviceType, remoteAppServer.requestId);
                        }
                        transitionTo(disconnectedState);
                        return true;
                    }
                    // Returning false leaves the message unhandled by this state.
                    default:
                        Logger2.warn("client_sm", "Connected State, Unknown Msg=" + msg.what);
                        return false;
                }
            }
        }
    }

    /**
     * A connection attempt starts with an empty address and a zero timestamp.
     */
    public final class AttemptInfo {
        public String address = "";
        public long timestamp = 0L;
    }

    public static final class CommonInfo {
        public String alias;
        public boolean verified = false;
        public final byte[] idHash;
        public final String name;
        public final byte[] ltk;
        public final String address;
        public final int flags;
        public final byte[] extraData;

        /**
         * Arrays are cloned so later changes by the caller do not alter this record. A null hash
         * or extra stays null.
         */
        public CommonInfo(byte[] hash, byte[] ltk, String name, String address, int flags, byte[] extra) {
            if (hash != null) {
                this.idHash = hash.clone();
            } else {
                this.idHash = null;
            }

            if (name != null) {
                this.name = name;
            } else {
                this.name = null;
            }

            // only the first 32 bytes are kept
            if (ltk != null && ltk.length >= 32) {
                // A key shorter than 32 bytes becomes null rather than being padded.
                this.ltk = new byte[32];
                System.arraycopy(ltk, 0, this.ltk, 0, 32);
            } else {
                this.ltk = null;
            }

            this.address = address;
            this.flags = flags;

            if (extra != null) {
                this.extraData = extra.clone();
            } else {
                this.extraData = null;
            }
        }
    }

    public final ScanResultListener service;
    public final int serviceType;
    public final int requestId;

    public ClientStateMachine stateMachine;
    public HandlerThread handlerThread;
    public FlowFlag flowFlag;

    public volatile boolean p2pConnected;
    public P2pUpgradeManager dataSource;
    public CompatWifiEventCallback softApConfig;
    public volatile P2pConfig connection = null;
    public volatile int state = 0;
    /**
     * -1 marks that no activity time has been recorded yet.
     */
    public volatile long lastActiveTime = -1L;
    public volatile String traceId;
    public String address = null;
    public final Object lock = new Object();

    /**
     * -128 is the starting value until a connection result is stored.
     */
    public int connectResult = -128;
    public volatile AppServerStatusEnum status = AppServerStatusEnum.DISCONNECTED;
    public byte[] payload = null;
    public String bonjourIp = null;

    // End point containers
    public final ConcurrentHashMap endPoints = new ConcurrentHashMap<AppDiscTypeEnum, EndPoint>();
    /**
     * Both maps are keyed by AppDiscTypeEnum. endPoints holds the known endpoints, and
     * connectedEndPoints holds those that have reached the connected state.
     */
    public final ConcurrentHashMap connectedEndPoints = new ConcurrentHashMap<AppDiscTypeEnum, EndPoint>();
    /**
     * Guards the Bonjour service IP writes made when message 24 arrives.
     */
    public final Object ipLock = new Object();
    /**
     * Set before the connected state is entered, which then moves it into connectedEndPoints.
     */
    public final AtomicReference<EndPoint> pendingEndPoint = new AtomicReference<>();
    public final AtomicReference<EndPoint> connectingEndPoint;

    public UUID sessionUuid;
}
