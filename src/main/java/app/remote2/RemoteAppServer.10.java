package app.remote2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import app.ble3.Logger2;
import app.ble3.StateMachine2;
import app.ble3.SystemPropertyUtil;
import app.callback2.ConnectionCallback;
import app.callback3.ExtendedTransport;
import app.remote.LocalAppClient;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AbilityInfoNegotiator;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.AppSettings;
import com.xiaomi.mi_connect_service.ConnectMsgType;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.app_interceptor.FlowFlag;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import java.util.EnumMap;
import java.util.concurrent.atomic.AtomicReference;
import state.State2;
import trace.session.TraceManager;
import wifi.p2p.governor.P2pConfig;

public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {
    public final AtomicReference<EndPoint> connectedEndPoint = new AtomicReference<>();
    public final AtomicReference<EndPoint> connectingEndPoint;
    public final WifiStateListener eventHandler;
    public final CommandHandler commandHandler;
    public final int requestId;
    public final int serviceType;
    public EndPointGovernor dataSource;

    public final CountDownHandler countDownHandler;
    public AbilityInfoNegotiator abilityListener;
    public ClientStateMachine stateMachine;
    public LocalAppClient connection2;
    public final Object lock = new Object();
    public volatile P2pConfig connection = null;
    public volatile AppServerStatusEnum status = AppServerStatusEnum.DISCONNECTED;
    public FlowFlag flowFlag;
    public volatile int state = 0;
    public volatile boolean busy = false;
    public volatile boolean connected2 = false;
    public volatile long lastActiveTime = -1L;
    public volatile String traceId;

    public final class AttemptInfo {
        public String address = "";
        public long timestamp = 0L;
    }

    public final class CountDownHandler extends Handler {

        public CountDownHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            Logger2.debug("RemoteAppServer", "CountDownHandler receive msg :" + msg.what);
            // message 18 is the count-down timeout that forces a local disconnect
            if (msg.what == 18) {
                StateMachine2 stateMachine = RemoteAppServer.this.stateMachine;
                // With no state machine the timeout is only logged and dropped. Messages other
                // than 18 are ignored.
                if (stateMachine != null) {
                    Logger2.debug("RemoteAppServer", "CountDownHandler send LOCAL_DISCONNECT to state matchine");
                    // Message 36 is what the state machine treats as LOCAL_DISCONNECT, per the log
                    // text above.
                    stateMachine.sendMessage(36);
                    return;
                }
                Logger2.debug("RemoteAppServer", "CountDownHandler state matchine is null");
                return;
            }
        }
    }

    public static final class CommonInfo {
        public final String address;
        public String alias;
        public final byte[] extraData;
        public final int flags;
        public final byte[] idHash;
        public final byte[] ltk;
        public final String name;
        public boolean verified = false;

        public CommonInfo(final byte[] idHash, final byte[] ltk, final String name,
                   final String address, final int flags, final byte[] extraData) {
            // The arrays are cloned, so later changes to the caller's arrays do not reach this
            // object; a null input stays null.
            if (idHash != null) {
                this.idHash = idHash.clone();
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
                this.ltk = new byte[32];
                System.arraycopy(ltk, 0, this.ltk, 0, 32);
            } else {
                this.ltk = null;
            }

            this.address = address;
            this.flags = flags;

            if (extraData != null) {
                this.extraData = extraData.clone();
            } else {
                this.extraData = null;
            }
        }
    }

    public final class ClientStateMachine extends StateMachine2 {
        public final DisconnectedState disconnectedState = new DisconnectedState();
        public final ConnectionInitiatedState connectingState = new ConnectionInitiatedState();
        public final ConnectionLocalAcceptedState connectionLocalAcceptedState = new ConnectionLocalAcceptedState();
        public final ConnectionRemoteAcceptedState connectionRemoteAcceptedState = new ConnectionRemoteAcceptedState();
        public final ConnectedBothAcceptState connectedBothAcceptState = new ConnectedBothAcceptState();
        public final ConnectedState connectedState = new ConnectedState();


        public ClientStateMachine(final String name) {
            super(name);
            addState(this.disconnectedState);
            addState(this.connectingState);
            addState(this.connectionLocalAcceptedState);
            addState(this.connectionRemoteAcceptedState);
            addState(this.connectedBothAcceptState);
            addState(this.connectedState);
            // Every state is registered and the initial state set before start(), which begins the
            // machine in the disconnected state.
            smHandler.initialState = this.disconnectedState;
            start();
        }

        public static void handleRemoteDisconnect(final ClientStateMachine machine, final boolean notifyRemote) {
            final RemoteAppServer server = machine.getOuterServer();
            if (notifyRemote) {
                // The remote is told through connectingEndPoint before the transition below,
                // because entering DisconnectedState clears that reference and the message would
                // then go to a null endpoint and return -1.
                server.sendConnectMsg2(server.connectingEndPoint.get(), ConnectMsgType.nameOf(7), null);
            }
            final EndPoint endPoint = server.electEndPoint();
            if (endPoint != null) {
                RemoteAppServer.onEndPointDisconnected(server, endPoint);
            } else {
                Logger2.error("client_sm", "MSG_CON_REMOTE_DISCONNECT endPoint is null");
            }
            final ConnectionCallback callback = server.callback;
            if (callback != null) {
                callback.onServiceDisconnected(server.serviceType, server.requestId);
            }
            // The transition comes last, so the remote notice, the endpoint teardown and the
            // service callback all run while the machine is still in its old state.
            machine.transitionTo(machine.disconnectedState);
        }

        private RemoteAppServer getOuterServer() {
            return RemoteAppServer.this;
        }


        public final class DisconnectedState extends State2 {
            @Override
            public final String getStateName() {
                return super.getStateName();
            }

            @Override
            public final void onEnter() {
                Logger2.info("client_sm", "DisconnectedState enter");
                final RemoteAppServer server = getOuterServer();

                Logger2.debug("client_sm", "countDownCancel");
                server.countDownHandler.removeMessages(18);
                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.DISCONNECTED);
                // With no elected endpoint the method returns here, so connectingEndPoint,
                // connected2, dataSource and busy keep their previous values; only the timer and
                // status are reset.
                if (RemoteAppServer.this.electEndPoint() == null) {
                    Logger2.error("client_sm", "DisconnectedState.enter > endPoint is null");
                    return;
                }

                Logger2.info("RemoteAppServer", "resetDataSource");
                RemoteAppServer.this.connectingEndPoint.set(null);
                RemoteAppServer.this.connected2 = false;
                final EndPointGovernor dataSource = RemoteAppServer.this.dataSource;
                if (dataSource != null) {
                    // The field is nulled after release, so a later entry into this state finds
                    // null and does not release the same governor twice.
                    dataSource.release();
                    RemoteAppServer.this.dataSource = null;
                }
                RemoteAppServer.this.busy = false;
            }

            @Override
            public final void onExit() {
                Logger2.info("client_sm", "DisconnectedState exit");
                final ClientStateMachine machine = ClientStateMachine.this;
                final RemoteAppServer server = machine.getServer();
                Logger2.debug("client_sm", "countDownCancel");
                server.countDownHandler.removeMessages(18);
                Logger2.debug("client_sm", "countDownStart");
                // Leaving the disconnected state arms a single 60000 ms (60 s) timeout, with any
                // earlier one removed first. If no later disconnect cancels it, message 18 forces
                // a local disconnect.
                server.countDownHandler.sendEmptyMessageDelayed(18, 60000L);

                final RemoteAppServer outerServer = machine.getServer();
                // The connected endpoint survives only while the current setting is soft AP. When
                // no setting is returned, nothing is cleared.
                final AppSettingRecord currSetting = RemoteAppServer.getConnector(outerServer);
                if (currSetting != null && currSetting.commType != AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                    outerServer.connectedEndPoint.set(null);
                }
            }
        }

    }

    /**
     * Picks the transport both sides support, filling the remote record through the helpers. It
     * returns null when any argument is null, when a side's commSettings map is null, or when mode
     * is not 0, 1, 2 or 4. Mode 0 always resets both records and returns the remote one.
     */
    public final AppSettingRecord selectComm(
            final AppSettings settings,
            AppSettingRecord appSettingRecord,
            final AppSettings currSettings,
            final AppSettingRecord currSetting) {
        AppSettingRecord targetSetting = null;
        if (settings == null) {
            Logger2.error("RemoteAppServer", "remoteSuppSetting is null.");
            return null;
        }
        if (appSettingRecord == null) {
            Logger2.error("RemoteAppServer", "remoteCurrSetting is null.");
            return null;
        }
        if (currSettings == null) {
            Logger2.error("RemoteAppServer", "localSuppSetting is null.");
            return null;
        }
        if (currSetting == null) {
            Logger2.error("RemoteAppServer", "localCurrSetting is null.");
            return null;
        }
        // connection2 must be set before this is called; its mode selects the priority order
        // below.
        final int mode = this.connection2.mode;
        select:
        {
            if (mode != 0) {
                final EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> connSettings = settings.commSettings;
                final EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> myConnSettings = currSettings.commSettings;
                if (mode != 1 && mode != 2) {
                    // Mode 4 tries IP, then BT. If the remote offers no soft AP it falls to P2P;
                    // if it does, the soft AP branch below is taken even when the local side
                    // offers neither soft AP nor P2P, and the result is then null.
                    if (mode == 4) {
                        if (connSettings != null && myConnSettings != null) {
                            if (connSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null) {
                                copyIpCommSettings(settings, appSettingRecord, currSettings, currSetting);
                            } else if (connSettings.get(AppCommTypeEnum.COMM_TYPE_BT) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_BT) != null) {
                                copyBtCommSettings(settings, appSettingRecord, currSettings, currSetting);
                            } else if (connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) == null) {
                                if (connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P) != null) {
                                    this.selectWifiP2pComm(settings, appSettingRecord, currSettings, currSetting);
                                } else {
                                    resetCommSettings(appSettingRecord, currSetting);
                                    Logger2.error("RemoteAppServer", "selectShortComm: None");
                                }
                            } else {
                                if (myConnSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) != null) {
                                    this.mergeSoftApInfo(settings, appSettingRecord, currSettings, currSetting);
                                    // targetSetting becomes non-null only here, so the fallback
                                    // assignments elsewhere yield null unless the soft AP info was
                                    // merged.
                                    targetSetting = appSettingRecord;
                                }
                                if (myConnSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P) != null) {
                                    // the local side cannot act as access point here, so the soft AP is offered as a client
                                    final EnumMap<AppCommSubTypeEnum, Object> targetMap = connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP);
                                    if (targetMap != null) {
                                        // The remote's soft AP map is edited in place, with
                                        // channel 0 and not-AP, and then becomes the record's
                                        // values; this overrides any merge done just above.
                                        targetMap.put(AppCommSubTypeEnum.TYPE_WIFI_IS_AP, Boolean.FALSE);
                                        targetMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(0));
                                        connSettings.put(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP, targetMap);
                                        appSettingRecord.subTypeValues = connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP);
                                        appSettingRecord.commType = AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP;
                                    }
                                } else {
                                    // Reached only without local P2P, so the result is the merged
                                    // record when local soft AP exists and null otherwise.
                                    appSettingRecord = targetSetting;
                                }
                            }
                        } else {
                            Logger2.error("RemoteAppServer", "connSettings is null.");
                            appSettingRecord = targetSetting;
                        }
                    } else {
                        appSettingRecord = targetSetting;
                    }
                } else if (connSettings != null && myConnSettings != null) {
                    if (connSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null) {
                        final EnumMap<AppCommSubTypeEnum, Object> ipSettings = connSettings.get(AppCommTypeEnum.COMM_TYPE_IP);
                        if ((Boolean) ipSettings.get(AppCommSubTypeEnum.TYPE_IP_TDLS) && (Boolean) myConnSettings.get(AppCommTypeEnum.COMM_TYPE_IP).get(AppCommSubTypeEnum.TYPE_IP_TDLS)) {
                            copyIpCommSettings(settings, appSettingRecord, currSettings, currSetting);
                            break select;
                        }
                    }
                    if (connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) != null) {
                        this.mergeSoftApInfo(settings, appSettingRecord, currSettings, currSetting);
                    } else if (connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P) != null) {
                        this.selectWifiP2pComm(settings, appSettingRecord, currSettings, currSetting);
                    } else if (connSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null) {
                        copyIpCommSettings(settings, appSettingRecord, currSettings, currSetting);
                    } else if (connSettings.get(AppCommTypeEnum.COMM_TYPE_BT) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_BT) != null) {
                        copyBtCommSettings(settings, appSettingRecord, currSettings, currSetting);
                    } else {
                        resetCommSettings(appSettingRecord, currSetting);
                        Logger2.error("RemoteAppServer", "selectLongDataComm: None");
                    }
                } else {
                    Logger2.error("RemoteAppServer", "connSettings is null.");
                    appSettingRecord = targetSetting;
                }
            } else {
                resetCommSettings(appSettingRecord, currSetting);
            }
        }
        // The record is serialized here only for the log line.
        Logger2.verbose("RemoteAppServer", "selectComm: targetSetting=" + ((appSettingRecord == null) ? "null" : new String(appSettingRecord.toBytes(false))));
        return appSettingRecord;
    }

    @Override
    public final void startDiscovery(final AppDiscTypeEnum appDiscTypeEnum, final EndPoint endPoint) {
    }

    public final int connectService(final EndPoint endPoint) {
        Logger2.info("RemoteAppServer", "connectService start " + (int) endPoint.securityMode);
        // Security mode 0 returns success without pairing or authenticating and leaves connected2
        // unchanged.
        if (endPoint.securityMode == 0) {
            Logger2.info("RemoteAppServer", "connect success for none security mode");
            return 0;
        }
        // Pairing happens first only when the stored key is not valid; with a valid key the method
        // goes straight to authentication.
        if (!this.isLtkValid(0) && this.pairEndPoint(endPoint) != 0) {
            Logger2.error("RemoteAppServer", "pair failed");
            return -1;
        }
        // a failed authentication gets one more pairing attempt
        if (this.authEndPoint(endPoint) != 0) {
            if (this.pairEndPoint(endPoint) != 0) {
                Logger2.error("RemoteAppServer", "pair failed 2");
                return -1;
            }
            if (this.authEndPoint(endPoint) != 0) {
                Logger2.error("RemoteAppServer", "auth failed");
                return -1;
            }
        }
        // connected2 is set only after an authentication succeeds; every failure path returns -1
        // first.
        this.connected2 = true;
        Logger2.info("RemoteAppServer", "connect success");
        return 0;
    }

    public final int sendConnectMsg2(final EndPoint endPoint, final String msg, final byte[] bytes) {
        // A null endpoint returns -1 and nothing is sent.
        if (endPoint == null) {
            Logger2.error("RemoteAppServer", "-sendConnectMsg- endPoint == null");
            return -1;
        }
        Logger2.verbose("RemoteAppServer", "sendConnectMsg " + msg + " " + this + " " + endPoint.toString() + " " + SystemPropertyUtil.bytesToHex(this.getIdHash()));
        return this.sendConnectMsg(endPoint, msg, bytes);
    }

    @Override
    public final int getMode() {
        // The mode reported to the transport layer is the service type, not connection2's mode.
        return this.serviceType;
    }

    public final void reportConnectionState(final int state, final int resultCode) {
        // The trace session is recorded and finished before the callback runs; with no callback,
        // only the trace is written.
        final TraceManager traceManager = TraceManager.Holder.INSTANCE;
        traceManager.recordState(this.traceId, TraceStateEnum.getClientConnectionStateFromResultCode(resultCode));
        traceManager.finishSession(this.traceId);
        final ConnectionCallback callback = this.callback;
        if (callback != null) {
            callback.onStatus(this.serviceType, state, resultCode, "");
        }
    }

    public final int sendConnectMsgToCurrent(final String msg, final byte[] bytes) {
        // The target is whichever endpoint electEndPoint picks at call time; -1 when there is
        // none.
        final EndPoint electEndPoint = this.electEndPoint();
        if (electEndPoint == null) {
            Logger2.error("RemoteAppServer", "-sendConnectMsg- endPoint == null");
            return -1;
        }
        Logger2.verbose("RemoteAppServer", "sendConnectMsg " + msg + " " + this + " " + electEndPoint.toString() + " " + SystemPropertyUtil.bytesToHex(this.getIdHash()));
        return this.sendConnectMsg(electEndPoint, msg, bytes);
    }

}
