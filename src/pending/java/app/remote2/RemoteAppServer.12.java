package app.remote2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import app.ble3.Logger2;
import app.ble3.NetCommonApi;
import app.ble3.StateMachine2;
import app.callback2.ConnectionCallback;
import app.callback3.ExtendedTransport;
import app.coap.CoroutineUtils;
import statemachine.State2;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.app_interceptor.FlowFlag;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import wifi.p2p.governor.P2pConfig;

/**
 * Client-side record of a remote app server. ClientStateMachine drives the connection handshake
 * through the Initiated, LocalAccepted, RemoteAccepted, BothAccept and Connected states, and
 * CountDownHandler injects timeouts.
 */
public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {
    public volatile boolean p2pConnected;
    public volatile int state = 0;
    /**
     * Holds -1 until an activity time is recorded.
     */
    public volatile long lastActiveTime = -1L;
    public final Object lock = (Object) new Object();
    public byte[] payload = null;
    public HandlerThread handlerThread;
    /**
     * Keyed by AppDiscTypeEnum with EndPoint values; both error cleanup and P2P link failure
     * remove entries from it.
     */
    public final ConcurrentHashMap connectedEndPoints = new ConcurrentHashMap<>();
    /**
     * Holds the P2P endpoint built from the received config while an upgrade is in progress; it is
     * reset to null when the P2P link fails.
     */
    public final AtomicReference<EndPoint> pendingEndPoint = new AtomicReference<>();
    /**
     * Set each time ClientStateMachine enters ConnectionInitiatedState, and may be null.
     */
    public final AtomicReference<EndPoint> connectingEndPoint;
    public P2pUpgradeManager dataSource;
    public FlowFlag flowFlag;
    public final ScanResultListener service;
    public final int serviceType;
    public final int requestId;

    public static final class CommonInfo {
        public final byte[] idHash;
        public final String name;
        public boolean verified = false;
        public final byte[] ltk;
        public String alias;
        public final String address;
        public final int flags;
        public final byte[] extraData;

        public CommonInfo(byte[] idHash, byte[] ltk, String name, String address, int flags, byte[] extraData) {
            if (idHash != null) {
                // The arrays are cloned so that later changes to the caller's buffers cannot alter
                // this record. A null input stays null.
                this.idHash = (byte[]) idHash.clone();
            } else {
                this.idHash = null;
            }

            if (name != null) {
                this.name = name;
            } else {
                this.name = null;
            }

            // only the first 32 bytes of the key are kept
            if (ltk != null && ltk.length >= 32) {
                // A key shorter than 32 bytes is dropped entirely and stored as null, never
                // padded. For example, a 40-byte key keeps bytes 0..31 and a 16-byte key yields
                // null.
                this.ltk = new byte[32];
                System.arraycopy(ltk, 0, this.ltk, 0, 32);
            } else {
                this.ltk = null;
            }

            this.address = address;
            this.flags = flags;

            if (extraData != null) {
                this.extraData = (byte[]) extraData.clone();
            } else {
                this.extraData = null;
            }
        }
    }


    /**
     * Each processMessage returns true when it handled the message and false for unknown ones.
     * Every rejection, disconnect and timeout path ends in disconnectedState.
     */
    public final class ClientStateMachine extends StateMachine2 {
        public final DisconnectedState disconnectedState = new DisconnectedState();
        public final ConnectionInitiatedState connectingState = new ConnectionInitiatedState();
        public final ConnectionLocalAcceptedState connectionLocalAcceptedState = new ConnectionLocalAcceptedState();
        public final ConnectionRemoteAcceptedState connectionRemoteAcceptedState = new ConnectionRemoteAcceptedState();
        public final ConnectedBothAcceptState connectedBothAcceptState = new ConnectedBothAcceptState();
        public final ConnectedState connectedState = new ConnectedState();

        public final class DisconnectedState extends State2 {

            /**
             * Notifies the error result, removes the endpoint's entry from connectedEndPoints,
             * marks the server disconnected and then disconnects the service. The point must be
             * non-null, and its discType id must map to an AppDiscTypeEnum.
             */
            public final void disconnectOnError(EndPoint point) {
                RemoteAppServer server = RemoteAppServer.this;
                server.notifyConnectionResult(server.requestId, ResultCode.COMMUNICATION_ERROR.getCode());
                Logger2.error("client_sm", "disconnectService start");
                AppDiscTypeEnum discType = AppDiscTypeEnum.valueOf(point.discType.getId());
                RemoteAppServer.this.connectedEndPoints.remove(discType);
                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.DISCONNECTED);
                RemoteAppServer.disconnectService(RemoteAppServer.this, point);
            }
        }

        public final class ConnectionInitiatedState extends State2 {
            @Override
            public final void onEnter() {
                Logger2.debug("client_sm", "ConnectionInitiatedState enter");
                // connectingEndPoint is overwritten even when no endpoint is elected, so a value
                // from a previous attempt never survives into this one.
                EndPoint point = RemoteAppServer.this.electEndPoint();
                RemoteAppServer.this.connectingEndPoint.set(point);
                if (point != null) {
                    Logger2.debug("client_sm", "endPointConnecting setted to " + com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum.valueOf(point.discType.getId()));
                } else {
                    Logger2.error("client_sm", "endPointConnecting setted to null");
                }

                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.CONNECTION_INITIATED);
            }

            @Override
            public final void onExit() {
                Logger2.debug("client_sm", "ConnectionInitiatedState exit");
            }

            @Override
            public final String getStateName() {
                return super.getStateName();
            }

            @Override
            public final boolean processMessage(Message message) {
                Logger2.debug("client_sm", "Connection Initiated State, message = " + EndPointGovernor.getMessageName(message.what));
                // The endpoint is elected again for every message, so cleanup acts on whichever
                // endpoint is current at that moment and may receive null.
                EndPoint point = ClientStateMachine.this.outer().electEndPoint();
                int what = message.what;
                RemoteAppServer server = ClientStateMachine.this.outer();
                switch (what) {
                    // Message 3 first forwards message 5 to the current peer, then falls through
                    // to share the case-5 rejection cleanup.
                    case 3:
                        String nameOfById = EndPointGovernor.getMessageName(5);
                        server.sendConnectMsgToCurrent(nameOfById, null);
                        // fall through
                    case 5:
                        server.notifyConnectionResult(server.requestId, ResultCode.REJECTED.getCode());
                        Logger2.error("RemoteAppServer", "disconnectService Reject Connection");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    // Message 2 forwards message 4 to the peer and moves to the local-accepted
                    // state regardless of whether the send succeeded.
                    case 2:
                        String nameOfById1 = EndPointGovernor.getMessageName(4);
                        server.sendConnectMsgToCurrent(nameOfById1, null);
                        Logger2.warn("client_sm", "send local connect message when IP is " + NetCommonApi.getLocalIpAddress());
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectionLocalAcceptedState);
                        break;
                    case 4:
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectionRemoteAcceptedState);
                        break;
                    // Message 6 sends message 7 to the endpoint recorded on entry, not to the
                    // freshly elected one, and then shares the case-7 disconnect cleanup.
                    case 6:
                        RemoteAppServer.this.sendConnectMsg2(RemoteAppServer.this.connectingEndPoint.get(), EndPointGovernor.getMessageName(7), null);
                        // fall through
                    case 7:
                        ConnectionCallback callback = server.callback;
                        if (callback != null) {
                            callback.onDisconnected(server.serviceType, server.requestId);
                        }

                        Logger2.error("client_sm", "disconnectService Disconnect");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    case 8:
                        RemoteAppServer.updateClientCurrentSetting(server);
                        break;
                    // On timeout this state also sends message 7 to the peer before reporting
                    // CONNECTION_TIME_OUT; the later connecting states report and disconnect
                    // without sending it.
                    case 36:
                        Logger2.debug("RemoteAppServer", "send disconnect msg to remote because timeout");
                        RemoteAppServer.this.sendConnectMsg2(point, EndPointGovernor.getMessageName(7), null);
                        server.notifyConnectionResult(server.requestId, ResultCode.CONNECTION_TIME_OUT.getCode());
                        Logger2.error("client_sm", "disconnectService Timeout Connection");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    // Returning false reports the message as not handled by this state.
                    default:
                        Logger2.error("client_sm", "ConnectionInitiated State, Unknown Msg=" + message.what);
                        return false;
                }
                return true;
            }
        }

        public final class ConnectionLocalAcceptedState extends State2 {
            public P2pConfig pendingConfig = null;

            @Override
            public final void onEnter() {
                Logger2.debug("client_sm", "ConnectionLocalAcceptedState enter");
                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.LOCAL_ACCEPTED);
                // The config is cleared on every entry so that a config received during an earlier
                // attempt is never replayed into a new one.
                this.pendingConfig = null;
            }

            @Override
            public final void onExit() {
                Logger2.debug("client_sm", "ConnectionLocalAcceptedState exit");
            }

            @Override
            public final String getStateName() {
                return super.getStateName();
            }

            @Override
            public final boolean processMessage(Message message) {
                Logger2.debug("client_sm", "Connection Local Accepted State, message = " + EndPointGovernor.getMessageName(message.what));
                EndPoint point = ClientStateMachine.this.outer().electEndPoint();
                int what = message.what;
                RemoteAppServer server = ClientStateMachine.this.outer();
                switch (what) {
                    case 3:
                        String nameOfById = EndPointGovernor.getMessageName(5);
                        server.sendConnectMsgToCurrent(nameOfById, null);
                        // fall through
                    case 5:
                        server.notifyConnectionResult(server.requestId, ResultCode.REJECTED.getCode());
                        Logger2.error("client_sm", "disconnectService Remote Reject");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    // Once both sides have accepted, the next state depends on
                    // isUpgradeIntercepted: ConnectedBothAcceptState when true, ConnectedState
                    // otherwise.
                    case 4:
                        if (server.isUpgradeIntercepted()) {
                            ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectedBothAcceptState);
                            // a P2P config received before acceptance is replayed now
                            if (this.pendingConfig != null) {
                                Logger2.debug("RemoteAppServer", "Use mWifiP2pConfig connect by local accpt.");
                                Message msg = Message.obtain();
                                msg.obj = this.pendingConfig;
                                msg.what = 45;
                                ClientStateMachine.this.sendMessage(msg);
                            }
                        } else {
                            ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectedState);
                        }
                        break;
                    case 6:
                        RemoteAppServer.this.sendConnectMsg2(RemoteAppServer.this.connectingEndPoint.get(), EndPointGovernor.getMessageName(7), null);
                        // fall through
                    case 7:
                        ConnectionCallback callback = server.callback;
                        if (callback != null) {
                            callback.onDisconnected(server.serviceType, server.requestId);
                        }

                        Logger2.error("client_sm", "disconnectService Remote Disconnect");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    case 36:
                        server.notifyConnectionResult(server.requestId, ResultCode.CONNECTION_TIME_OUT.getCode());
                        Logger2.error("client_sm", "disconnectService Timeout Connection");

                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    // Message 38 is parsed and held only when dataSource is set; it is acted on
                    // later, when message 4 moves the machine into ConnectedBothAcceptState.
                    case 38:
                        if (server.dataSource != null) {
                            String str = (String) message.obj;
                            this.pendingConfig = P2pConfig.fromJson(str);
                        }
                        break;
                    default:
                        Logger2.error("client_sm", "Connection Local Accepted State, Unknown Msg=" + message.what);
                        return false;
                }
                return true;
            }
        }

        public final class ConnectionRemoteAcceptedState extends State2 {

            @Override
            public final void onEnter() {
                Logger2.debug("client_sm", "ConnectionRemoteAcceptedState enter");
                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.REMOTE_ACCEPTED);
            }

            @Override
            public final void onExit() {
                Logger2.debug("client_sm", "ConnectionRemoteAcceptedState exit");
            }

            @Override
            public final String getStateName() {
                return super.getStateName();
            }

            @Override
            public final boolean processMessage(Message message) {
                Logger2.debug("client_sm", "Connection Remote Accepted State, message = " + EndPointGovernor.getMessageName(message.what));
                EndPoint point = ClientStateMachine.this.outer().electEndPoint();
                int what = message.what;
                RemoteAppServer server = ClientStateMachine.this.outer();
                switch (what) {
                    case 2:
                        String nameOfById = EndPointGovernor.getMessageName(4);
                        int notifyAcceptResult = server.sendConnectMsgToCurrent(nameOfById, null);
                        Logger2.warn("client_sm", "send local connect message when IP is " + NetCommonApi.getLocalIpAddress() + ";notifyAcceptResult :" + notifyAcceptResult);
                        // A non-zero result from forwarding message 4 means the peer was not told.
                        // Queuing message 6 takes the disconnect path instead of entering a
                        // connected state.
                        if (notifyAcceptResult != 0) {
                            ClientStateMachine.this.sendMessage(6);
                        } else if (server.isUpgradeIntercepted()) {
                            ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectedBothAcceptState);
                        } else {
                            ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectedState);
                        }
                        break;
                    case 3:
                        String nameOfById1 = EndPointGovernor.getMessageName(5);
                        server.sendConnectMsgToCurrent(nameOfById1, null);
                        // fall through
                    case 5:
                        server.notifyConnectionResult(server.requestId, ResultCode.REJECTED.getCode());
                        Logger2.error("client_sm", "disconnectService Remote Reject connection");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    // Unlike the earlier states, message 6 here forwards message 7 through
                    // sendConnectMsgToCurrent rather than to connectingEndPoint.
                    case 6:
                        String nameOfById2 = EndPointGovernor.getMessageName(7);
                        server.sendConnectMsgToCurrent(nameOfById2, null);
                        // fall through
                    case 7:
                        ConnectionCallback callback = server.callback;
                        if (callback != null) {
                            callback.onDisconnected(server.serviceType, server.requestId);
                        }

                        Logger2.error("client_sm", "disconnectService Remote Disconnect 1");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    case 36:
                        server.notifyConnectionResult(server.requestId, ResultCode.CONNECTION_TIME_OUT.getCode());
                        Logger2.error("client_sm", "disconnectService Timeout Connection");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    default:
                        Logger2.error("client_sm", "Connection Remote Accepted State, Unknown Msg=" + message.what);
                        return false;
                }
                return true;
            }
        }

        /**
         * Reached only when isUpgradeIntercepted is true. This state waits for a P2P config and
         * the remote IP before moving to ConnectedState, or tears down on failure.
         */
        public final class ConnectedBothAcceptState extends State2 {

            @Override
            public final void onEnter() {

            }

            @Override
            public final void onExit() {

            }

            @Override
            public final boolean processMessage(Message message) {
                Logger2.debug("RemoteAppServer", "ConnectedBothAcceptState receive message: " + EndPointGovernor.getMessageName(message.what));
                switch (message.what) {
                    // Messages 6 and 36 share one handler with flag true, while message 7 passes
                    // false.
                    case 6:
                    case 36:
                        ClientStateMachine.handleRemoteDisconnect(ClientStateMachine.this, true);
                        break;
                    case 7:
                        ClientStateMachine.handleRemoteDisconnect(ClientStateMachine.this, false);
                        break;
                    // This step relies on pendingEndPoint having been set by an earlier message 38
                    // or 45. The remote IP and a port resolved from that endpoint become its
                    // BonjourService before device info is sent.
                    case 41:
                        EndPoint point = RemoteAppServer.this.pendingEndPoint.get();
                        String string = message.getData().getString("remoteIp");
                        Logger2.debug("RemoteAppServer", "get remoteIp" + PrivacyUtils2.maskIpAddress(string));
                        BonjourService service = new BonjourService();
                        service.ip = string;
                        service.port = CoroutineUtils.resolvePort(point);
                        point.bonjourService = service;

                        // This is an 80 ms pause on the state machine's thread between attaching
                        // the Bonjour address and sending device info; no other message is
                        // processed meanwhile.
                        try {
                            Thread.sleep(80L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Logger2.error("RemoteAppServer", "InterruptedException error : " + e.getMessage());
                        }

                        RemoteAppServer.this.sendDeviceInfo(0, 4, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectedState);
                        break;
                    // The config from message 38 starts an upgraded P2P link in the GC role and
                    // records the resulting endpoint as pending. Message 45 does the same with a
                    // config that has already been parsed.
                    case 38:
                        if (RemoteAppServer.this.dataSource != null) {
                            String string1 = (String) message.obj;
                            EndPoint point1 = RemoteAppServer.this.electEndPoint();
                            P2pConfig fromJson = P2pConfig.fromJson(string1);
                            if (fromJson != null) {
                                RemoteAppServer.this.dataSource.createUpgradedP2p(point1.deviceType, WifiGovernorConstant.WifiLinkRole.GC, Optional.ofNullable(fromJson));
                                RemoteAppServer.this.pendingEndPoint.set(RemoteAppServer.this.getP2PEndPoint(fromJson));
                            } else {
                                Logger2.error("RemoteAppServer", "config is null, please check it");
                            }
                        }
                        break;
                    // Message 42 tears the upgrade down. It tells the peer with message 7, drops
                    // the pending P2P endpoint, forgets each connected endpoint, and then clears
                    // the map.
                    case 42:
                        Logger2.debug("RemoteAppServer", "P2p Link fail");
                        String nameOfById2 = EndPointGovernor.getMessageName(7);
                        RemoteAppServer.this.sendConnectMsgToCurrent(nameOfById2, null);
                        RemoteAppServer.this.pendingEndPoint.set(null);
                        if (RemoteAppServer.this.connectedEndPoints.size() > 0) {
                            Object appDiscValue;
                            Object endPointDiscValue;
                            for (Map.Entry entry : (Set<Map.Entry>) RemoteAppServer.this.connectedEndPoints.entrySet()) {
                                appDiscValue = Integer.valueOf(((AppDiscTypeEnum) entry.getKey()).getId());
                                endPointDiscValue = Integer.valueOf(((EndPoint) entry.getValue()).discType.getId());
                                // An endpoint is forgotten only when its map key and its own
                                // discType share an id. A mismatched entry is just logged, yet it
                                // is still removed by the clear below.
                                if (appDiscValue.equals(endPointDiscValue)) {
                                    ((EndPoint) entry.getValue()).governor.forgetEndPoint((EndPoint) entry.getValue());
                                    continue;
                                }
                                Logger2.debug("RemoteAppServer", "error: appDisc value : {" + appDiscValue + " }, endpoint disc value : {" + endPointDiscValue + "}");
                            }
                        }

                        RemoteAppServer.this.connectedEndPoints.clear();
                        ConnectionCallback callback = RemoteAppServer.this.callback;
                        if (callback != null) {
                            callback.onDisconnected(RemoteAppServer.this.serviceType, RemoteAppServer.this.requestId);
                        }
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    case 45:
                        if (RemoteAppServer.this.dataSource != null) {
                            P2pConfig config = (P2pConfig) message.obj;
                            EndPoint point2 = RemoteAppServer.this.electEndPoint();
                            if (config != null) {
                                RemoteAppServer.this.dataSource.createUpgradedP2p(point2.deviceType, WifiGovernorConstant.WifiLinkRole.GC, Optional.ofNullable(config));
                                RemoteAppServer.this.pendingEndPoint.set(RemoteAppServer.this.getP2PEndPoint(config));
                            } else {
                                Logger2.error("RemoteAppServer", "config is null, please check it");
                            }
                        }
                        break;
                    default:
                        return false;
                }

                return true;
            }
        }

    }

    /**
     * Runs on the given looper and turns message 18 into message 36 for the current state machine;
     * it only logs when no machine exists.
     */
    public final class CountDownHandler extends Handler {

        @Override
        public final void handleMessage(Message message) {
            Logger2.info("RemoteAppServer", "CountDownHandler receive msg :" + message.what);
            // Only message 18 is acted on. It is forwarded as message 36, which every connecting
            // state treats as a connection timeout.
            if (message.what == 18) {
                StateMachine2 machine = RemoteAppServer.this.stateMachine;
                if (machine != null) {
                    Logger2.info("RemoteAppServer", "CountDownHandler send LOCAL_DISCONNECT to state matchine");
                    machine.sendMessage(36);
                } else {
                    Logger2.info("RemoteAppServer", "CountDownHandler state matchine is null");
                }
            }

        }

        public CountDownHandler(Looper looper) {
            super(looper);
        }
    }

    public final class AttemptInfo {
        public String address = "";
        public long timestamp = 0L;
    }
}
