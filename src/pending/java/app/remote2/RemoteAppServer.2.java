package app.remote2;

import android.os.Handler;
import android.os.HandlerThread;
import app.remote.LocalAppClient;
import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.AppSettings;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointKey;
import com.xiaomi.mi_connect_service.FlowHandlerCallback;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.app_interceptor.FlowFlag;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;
import com.xiaomi.mi_connect_service.wifi.CompatWifiEventCallback;
import com.xiaomi.mi_connect_service.wifi.PasswordGenerator;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.ble3.StateMachine2;
import decrypt.Decryptor;
import java.util.EnumMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import nocrypt.EmptyDecryptor;
import org.json.JSONObject;
import wifi.p2p.governor.P2pConfig;
import trace.session.TraceManager;
import app.callback3.AbstractLink;
import app.callback3.ExtendedTransport;

/**
 * Record of a remote app that implements ExtendedTransport. It holds connection state, endpoints
 * keyed by discovery type and flow links, and destroy() tears them all down.
 */
public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {
    public HandlerThread handlerThread;
    public CountDownLatch connectLatch;
    public volatile boolean connected;
    public volatile String traceId;
    public final int serviceType;
    public final FlowHandlerCallback service;
    public volatile int state = 0;
    public volatile boolean connected2 = false;
    public final Object lock = new Object();
    /**
     * createP2PGroup resets this to -128 before each wait and returns whatever value it holds when
     * the wait ends.
     */
    public int connectResult = -128;
    public byte[] pendingData = null;
    public byte[] payload = null;
    public byte[] nbData = null;
    public byte[] cbData = null;
    public String bonjourIp = null;
    public final ConcurrentHashMap endPoints = new ConcurrentHashMap();
    public final ConcurrentHashMap connectedEndPoints = new ConcurrentHashMap();
    public final CommandHandler commandHandler;
    public ClientStateMachine stateMachine;
    public final AtomicReference<EndPointKey> cipherHolder = new AtomicReference<>();
    public final WifiStateListener eventHandler;
    public final CountDownHandler countDownHandler;
    public UUID sessionUuid;
    public final ServerNameHelper deviceHolder;
    public LocalAppClient connection2;
    public final ConcurrentHashMap<FlowFlag, AbstractLink> flowHandlers;
    public CompatWifiEventCallback softApConfig;

    public static final class CommonInfo {
        public String alias;
        public final byte[] idHash;
        public final byte[] ltk;
        public final String name;
        public final int flags;
        public final byte[] extraData;
        public final String address;
        public boolean verified = false;

        public CommonInfo(byte[] idHash, byte[] ltk, String name, String address, int flags, byte[] extraData) {
            // Array inputs are cloned, so later changes by the caller do not reach this object.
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

            // only the first 32 bytes of the long-term key are kept
            if (ltk == null || ltk.length < 32) {
                // A key shorter than 32 bytes leaves ltk null rather than padded. A 48-byte key
                // keeps bytes 0 to 31.
                this.ltk = null;
            } else {
                this.ltk = new byte[32];
                System.arraycopy(ltk, 0, this.ltk, 0, 32);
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

    public static void selectBtComm(AppSettings remoteSuppSetting, AppSettingRecord remoteCurrSetting,
            AppSettings localSuppSetting, AppSettingRecord localCurrSetting) {
        // Both supported settings must hold a BT entry. The current settings get clones, so later
        // edits to them leave the supported maps unchanged.
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> remoteComm = remoteSuppSetting.commSettings;
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> localComm = localSuppSetting.commSettings;
        AppCommTypeEnum commType = AppCommTypeEnum.COMM_TYPE_BT;
        remoteCurrSetting.settings = remoteComm.get(commType).clone();
        localCurrSetting.settings = localComm.get(commType).clone();
        remoteCurrSetting.commType = commType;
        localCurrSetting.commType = commType;
    }

    public static void selectIpComm(AppSettings remoteSuppSetting, AppSettingRecord remoteCurrSetting,
            AppSettings localSuppSetting, AppSettingRecord localCurrSetting) {
        // Both supported settings must hold an IP entry. The current settings get clones of those
        // maps.
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> remoteComm = remoteSuppSetting.commSettings;
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> localComm = localSuppSetting.commSettings;
        AppCommTypeEnum commType = AppCommTypeEnum.COMM_TYPE_IP;
        remoteCurrSetting.settings = remoteComm.get(commType).clone();
        localCurrSetting.settings = localComm.get(commType).clone();
        remoteCurrSetting.commType = commType;
        localCurrSetting.commType = commType;
    }

    public static void selectNoneComm(AppSettingRecord remoteCurrSetting, AppSettingRecord localCurrSetting) {
        AppCommTypeEnum commType = remoteCurrSetting.commType = AppCommTypeEnum.COMM_TYPE_NONE;
        // Each side gets its own new empty map, so the two current settings never share one.
        remoteCurrSetting.settings = new EnumMap<>(AppCommSubTypeEnum.class);
        localCurrSetting.commType = commType;
        localCurrSetting.settings = new EnumMap<>(AppCommSubTypeEnum.class);
    }

    public static void selectWifiP2pComm(AppSettings remoteSuppSetting, AppSettingRecord remoteCurrSetting,
            AppSettings localSuppSetting, AppSettingRecord localCurrSetting) {
        boolean dbsSupported = false;
        Logger2.verbose("RemoteAppServer",
                "SelectWifiP2pComm: remoteCurrSetting: ".concat(new String(remoteCurrSetting.toBytes(false))));
        EnumMap<AppCommSubTypeEnum, Object> remoteSettings = remoteCurrSetting.settings;
        if (remoteSettings != null) {
            AppCommTypeEnum remoteCommType = remoteCurrSetting.commType;
            AppCommTypeEnum p2pType = AppCommTypeEnum.COMM_TYPE_WIFI_P2P;
            if (remoteCommType == p2pType) {
                AppCommSubTypeEnum isGoKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO;
                if (remoteSettings.get(isGoKey) != null && (Boolean) remoteSettings.get(isGoKey)) {
                    int frequency = (Integer) remoteSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL);
                    Logger2.verbose("RemoteAppServer", "SelectWifiP2pComm: tvgo freq: " + frequency);
                    // the remote side already is group owner: join it as client when its frequency is usable
                    if (WifiGovernorCommon.isSupportedFrequency(frequency)) {
                        (localCurrSetting.settings = remoteSettings.clone()).put(isGoKey, Boolean.FALSE);
                        // Only the local side is written on this path. The remote's current
                        // setting keeps IS_GO true, and neither side's supported settings are
                        // changed.
                        localCurrSetting.commType = p2pType;
                        return;
                    }
                    Logger2.error("RemoteAppServer",
                            "SelectWifiP2pComm: can not connect to GO with the freq: " + frequency);
                }
            }
        }
        // From here on, the supported maps themselves are modified in place. The current settings
        // then receive clones of them.
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> remoteComm = remoteSuppSetting.commSettings;
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> localComm = localSuppSetting.commSettings;
        // One SSID and one password go to both sides, so both maps hold the same credentials.
        String ssid = "DIRECT-" + PasswordGenerator.generateSsidSuffix();
        String password = PasswordGenerator.generatePassword();
        AppCommTypeEnum p2pType = AppCommTypeEnum.COMM_TYPE_WIFI_P2P;
        EnumMap<AppCommSubTypeEnum, Object> remoteP2p = remoteComm.get(p2pType);
        if (remoteP2p != null) {
            remoteP2p.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, ssid);
            remoteP2p.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, password);
            AppCommSubTypeEnum channelKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL;
            if (remoteP2p.get(channelKey) == null) {
                // A channel the remote already lists is kept. The local side is always forced to
                // 11.
                remoteP2p.put(channelKey, Integer.valueOf(11));
            }
            AppCommSubTypeEnum isGoKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO;
            if (remoteP2p.containsKey(isGoKey)) {
                // IS_GO is cleared only if the remote map already has the key. It is never added.
                remoteP2p.put(isGoKey, Boolean.FALSE);
            }
        }
        EnumMap<AppCommSubTypeEnum, Object> localP2p = localComm.get(p2pType);
        if (localP2p != null) {
            localP2p.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, ssid);
            localP2p.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, password);
            localP2p.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, Integer.valueOf(11));
        }
        if (remoteP2p != null && localP2p != null) {
            AppCommSubTypeEnum fiveGKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_5G;
            boolean fiveGSupported;
            // Each flag becomes the AND of both sides. For example, remote 5G true and local 5G
            // false gives false on both sides. The same rule applies to DBS.
            if ((Boolean) remoteP2p.get(fiveGKey) && (Boolean) localP2p.get(fiveGKey)) {
                fiveGSupported = true;
            } else {
                fiveGSupported = false;
            }
            remoteP2p.put(fiveGKey, Boolean.valueOf(fiveGSupported));
            localP2p.put(fiveGKey, Boolean.valueOf(fiveGSupported));
            AppCommSubTypeEnum dbsKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS;
            if ((Boolean) remoteP2p.get(dbsKey) && (Boolean) localP2p.get(dbsKey)) {
                dbsSupported = true;
            }
            remoteP2p.put(dbsKey, Boolean.valueOf(dbsSupported));
            localP2p.put(dbsKey, Boolean.valueOf(dbsSupported));
        }
        // Both supported settings must hold a WIFI_P2P entry. Otherwise get returns null and clone
        // throws.
        remoteCurrSetting.settings = remoteComm.get(p2pType).clone();
        localCurrSetting.settings = localComm.get(p2pType).clone();
        remoteCurrSetting.commType = p2pType;
        localCurrSetting.commType = p2pType;
    }

    /**
     * This reads no signal value. It returns the result of disconnectService for the endpoint.
     */
    @Override
    public final int getSignalStrength(EndPoint mobileEndPoint) {
        Logger2.info("RemoteAppServer", "bypass physicalDisconnect");
        EndPointGovernor attributeManager = ((MiConnectService) this.service).attributeManager;
        return attributeManager.disconnectService(mobileEndPoint);
    }

    public final boolean isIdle() {
        // Idle only when both discovered and connected endpoint maps are empty.
        return this.endPoints.size() <= 0 && this.connectedEndPoints.size() <= 0;
    }

    /**
     * A null msg returns -1 with no trace state recorded and nothing written.
     */
    public final int sendConnectMsgToRemote(EndPoint endPoint, String msg, byte[] payloadData) {
        if (msg == null) {
            return -1;
        } else {
            TraceManager traceMgr = TraceManager.Holder.INSTANCE;
            traceMgr.recordState(this.traceId, TraceStateEnum.getClientConnectionStateFromMsg(msg));
            byte[] jsonData = null; // bytes used for sending
            try {
                boolean isVerAfter13 = EndPointVersionUtils.isVersionAfter13(endPoint);
                // Peers that pass isVersionAfter13 get a protobuf message. Others get JSON with
                // keys msg, ver, ts and optional payload. Both carry 768 and the current time.
                if (isVerAfter13) {
                    ConnectionProto.ConnectionMsg.Builder bb = ConnectionProto.ConnectionMsg.newBuilder()
                            .setVer(768)
                            .setMsg(msg).setTimeMillis(System.currentTimeMillis());
                    if (payloadData != null) {
                        bb.setPayload(ByteString.copyFrom(payloadData));
                    }
                    ConnectionProto.ConnectionMsg proto = bb.build();
                    jsonData = proto.toByteArray();
                } else {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("msg", msg);
                    jsonObj.put("ver", 768);
                    long curTime =  System.currentTimeMillis();
                    jsonObj.put("ts", curTime);
                    if (payloadData != null) {
                        // The payload travels as a string decoded with the platform default
                        // charset, not as raw bytes.
                        String payloadStr = new String(payloadData);
                        jsonObj.put("payload", payloadStr);
                    }
                    Logger2.debug("RemoteAppServer", "Successful create JSON object:");
                    String jsonStr = jsonObj.toString();
                    Logger2.verbose("RemoteAppServer", jsonStr);
                    jsonData = jsonStr.getBytes();
                }
            } catch (Exception jsonEx) {
                jsonEx.printStackTrace();
                jsonData = null;
            }

            // cipherHolder must be set before this call, because its version picks the encryptor.
            EndPointKey localKey = this.cipherHolder.get();
            Logger2.debug("client_trans", "sendConnectMsgToRemote version is " + localKey);
            EndPointGovernor attrMgr = ((MiConnectService)this.service).attributeManager;
            // Attribute 9 carries connect messages. The return value is passed through, and 0
            // means success.
            int ret = attrMgr.writeAttribute(this.serviceType, 9, jsonData, endPoint, this.getEncryptor(localKey.version));
            if (0 != ret) {
                Logger2.error("RemoteAppServer", "sendConnMsg: FAILED!! ret = " + ret);
            }
            return ret;
        }
    }

    @Override
    public final String getDeviceName() {
        return this.deviceHolder.nameToReport.name;
    }

    public final boolean createP2PGroup(P2pConfig p2pConfig) {
        TraceManager traceMgr = TraceManager.Holder.INSTANCE;
        traceMgr.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_CREATE_P2P_GROUP);
        String tag = "RemoteAppServer";
        int ret;
        Logger2.debug(tag, "createP2PGroup begin");
        EndPoint p2pEndPoint = getP2PEndPoint(p2pConfig);
        WifiGovernor governor = ((MiConnectService)this.service).wifiGovernor;
        ret = governor.connectService(this.serviceType, p2pEndPoint, this.commandHandler);
        if (0 == ret) {
            Object privLock = this.lock;
            synchronized (privLock) {
                long startTs = System.currentTimeMillis();
                // The reset happens under lock, before waiting, so a result left by an earlier
                // call is not read as this one's. The wait has no timeout, so the caller blocks
                // until something notifies lock.
                this.connectResult = -128;
                try {
                    // woken up once the group creation result is known
                    this.lock.wait();
                    if (0 == this.connectResult) {
                        long endTs = System.currentTimeMillis();
                        long duration = endTs - startTs;
                        Logger2.debug(tag, "DURATION-STAT: createP2PGroup success, duration(ms) = " + duration);
                    }
                } catch (InterruptedException interrupExc) {
                    Logger2.error(tag, "createP2PGroup: " + interrupExc.toString());
                }
                // If the wait is interrupted and nothing stored a result, ret stays -128 and the
                // method returns false.
                ret = this.connectResult;
            }
        }
        // This runs both when connectService fails and when the reported result is non-zero.
        if (ret != 0) {
            governor.estimateDistance(p2pEndPoint);
        }
        Logger2.debug(tag, "createP2PGroup end, result=" + ret);
        return ret == 0;
    }

    public final int sendDeviceInfo(int cmd, int subCmd, EndPoint point) {
        TraceManager traceMgr = TraceManager.Holder.INSTANCE;
        traceMgr.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_SEND_DEVICE_INFO);
        Logger2.debug("RemoteAppServer", "sendDeviceInfoInner, endPoint version = " + point.versionMajor + "." + point.versionMinor);
        // Only peers above version 1.1 get device info. For example, 1.2 and 2.0 are sent to,
        // while 1.1 and 1.0 return 0 without any write.
        if (point.versionMajor > 1 || (point.versionMajor == 1 && point.versionMinor > 1)) {
            JSONObject jsonObj = buildCommJson(cmd, subCmd, -1, getLocalId());
            byte[] rawData = jsonObj.toString().getBytes();
            EndPointGovernor attrMgr = ((MiConnectService)this.service).attributeManager;
            // Here the encryptor is chosen by the peer's major version, not by cipherHolder.
            int ret = attrMgr.writeAttribute(this.serviceType, 12, rawData, point, this.getEncryptor(point.versionMajor));
            if (ret != 0) {
                Logger2.error("RemoteAppServer", "Send device info failed with ret value = " + ret);
                return ret;
            }
        }
        return 0;
    }

    @Override
    public final int registerService(String connType, String conditions) {
        return 0;
    }

    public final Decryptor createDecryptor(int ctlData, int dataMsgId) {
        // Before connected2 is set, messages are read with an EmptyDecryptor. After that, ctlData
        // below 3 uses the compat decryptor, and 3 or more uses the ltk one.
        if (this.connected2) {
            if (ctlData < 3) {
                Logger2.debug("client_trans", "compat decryptor");
                return this.getLtkDecryptor2();
            }
            Logger2.debug("client_trans", "ltk decryptor");
            return this.getLtkDecryptor();
        }
        return new EmptyDecryptor();
    }

    @Override
    public final void endPointConnected(EndPoint mobileEndPoint) {
        if (mobileEndPoint == null) {
            Logger2.warn("LevelAppBypassWorkflow", "bypass endPointConnected > endPoint is null");
            return;
        }
        Logger2.info("LevelAppBypassWorkflow", "bypass endPointConnected " + AppDiscTypeEnum.valueOf(mobileEndPoint.discType.getId()));
        // Entries are keyed by discovery type, so a second endpoint of the same type replaces the
        // first.
        connectedEndPoints.put(AppDiscTypeEnum.valueOf(mobileEndPoint.discType.getId()), mobileEndPoint);
        setServerStatus(AppServerStatusEnum.CONNECTED);
        // The Bonjour IP is read from the discovered endpoints, not the connected ones. It is left
        // unchanged when there is no such endpoint or service.
        EndPoint endPoint2 = (EndPoint)endPoints.get(AppDiscTypeEnum.IP_BONJOUR);
        if (endPoint2 != null) {
            BonjourService bSvc = endPoint2.bonjourService;
            if (bSvc != null) {
                bonjourIp = bSvc.ip;
            }
        }
    }

    public final void destroy() {
        Logger2.debug("RemoteAppServer", "destroy: " + this);
        StateMachine2 machine = this.stateMachine;
        if (machine != null && machine.handler != null) {
            // Pending state machine messages are dropped first, so none run while links are being
            // closed.
            machine.handler.removeCallbacksAndMessages(null);
        }

        // If flow links exist, they are closed and cleared, and disconnect() is skipped. Without
        // links, disconnect() runs only when a state machine exists.
        ConcurrentHashMap<FlowFlag, AbstractLink> handlers = this.flowHandlers;
        if (handlers != null && handlers.size() > 0) {
            for (AbstractLink linkManager: handlers.values()) {
                linkManager.close();
            }
            handlers.clear();
        } else if (machine != null) {
            this.disconnect();
        }

        if (machine != null && machine.handler != null) {
            Handler handler = machine.handler;
            // The quit message is posted before quitSafely, which still delivers messages already
            // due. This lets the state machine handle it before the looper stops.
            handler.sendMessage(handler.obtainMessage(-1, StateMachine2.SmHandler.QUIT_TOKEN));
        }

        HandlerThread thread = this.handlerThread;
        if (thread != null) {
            thread.quitSafely();
        }

        // This is cleared last, because the steps above read it through the local copy.
        this.stateMachine = null;
    }

    public final void sendAttributeSettings() {
        EndPoint sendAttrEndPoint = this.electEndPoint();
        // With no elected endpoint, nothing is enabled and no request is sent.
        if (sendAttrEndPoint == null) {
            Logger2.error("RemoteAppServer","");
            return;
        } else {
            TraceManager traceMgr = TraceManager.Holder.INSTANCE;
            traceMgr.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_SET_ATTRIBUTE_NOTIFICATION);
            EndPointGovernor attrMgr = ((MiConnectService)this.service).attributeManager;
            // Notifications for 6, 10, 11 and 9 are all enabled before sendRequest is issued.
            attrMgr.setAttributeNotification(this.serviceType, 6, sendAttrEndPoint);
            attrMgr = ((MiConnectService)this.service).attributeManager;
            attrMgr.setAttributeNotification(this.serviceType, 10, sendAttrEndPoint);
            attrMgr = ((MiConnectService)this.service).attributeManager;
            attrMgr.setAttributeNotification(this.serviceType, 11, sendAttrEndPoint);
            attrMgr = ((MiConnectService)this.service).attributeManager;
            attrMgr.setAttributeNotification(this.serviceType, 9, sendAttrEndPoint);
            sendRequest(this.serviceType, sendAttrEndPoint, true);
        }
    }

    @Override
    public final byte[] sendData(EndPoint mobileEndPoint, byte[] data, int option, int timeoutMs) {
        Logger2.info("RemoteAppServer", "bypass fetchConnectPayload");
        return buildSettingsJson(mobileEndPoint, data, option, timeoutMs);
    }

    public final void destroySession() {
        Logger2.debug("RemoteAppServer", "Destroy Session:" + this.sessionUuid);
        ((MiConnectService) this.service).identityManager.endSession(this.sessionUuid);
        // The id is cleared after the session ends, so a second call passes null to endSession.
        this.sessionUuid = null;
    }

    public final void addSuppSettings(P2pConfig p2pConfig) {
        // A null config is only logged, with no trace state recorded.
        if (p2pConfig == null) {
            Logger2.error("RemoteAppServer","p2pConfig == null");
        } else {
            TraceManager traceMgr = TraceManager.Holder.INSTANCE;
            traceMgr.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_SET_P2P_CONFIG);
            AppInfo2 targInfo = this.connection2;
            AppSettings suppSetting = targInfo.suppSetting;
            if ((suppSetting != null) && (suppSetting.commSettings != null)) {
                // Settings are applied only when deviceType has the bit with value 4. Otherwise
                // connection2 is left unchanged.
                if ((targInfo.deviceType & 4) != 0) {
                    EnumMap<AppCommSubTypeEnum, Object> valuesMap = 
                        new EnumMap<>(AppCommSubTypeEnum.class);
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR, 
                        WifiGovernorCommon.getP2pValidMac());
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, 
                        p2pConfig.localIp);
                    // IPv6 is always sent empty and DBS always false, whatever the config holds.
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR, 
                        "");
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS, 
                        Boolean.FALSE);
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, 
                        p2pConfig.ssid);
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, 
                        p2pConfig.password);
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, 
                        Integer.valueOf(p2pConfig.frequency));
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, 
                        p2pConfig.macAddress);
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_5G, 
                        Boolean.valueOf(p2pConfig.use5GBand));
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO, 
                        Boolean.valueOf(p2pConfig.isGroupOwner()));
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO, 
                        Integer.valueOf(WifiGovernorCommon.staticIpSupport));
                    // The new current setting keeps the existing private settings and replaces
                    // only the comm part with WIFI_P2P.
                    AppSettingRecord currSetting = new AppSettingRecord(suppSetting.appPrivSetting, 
                                AppCommTypeEnum.COMM_TYPE_WIFI_P2P, valuesMap);
                    Logger2.verbose("RemoteAppServer","onP2PGroupCreateSucc : " + new String(currSetting.toBytes(false)));
                    this.connection2.setCurrSetting(currSetting);
                }
            } else {
                Logger2.error("RemoteAppServer","suppSetting == null");
            }
        }
    }

    @Override
    public final int sendMessage(EndPoint mobileEndPoint, String msg, byte[] payload) {
        Logger2.info("RemoteAppServer", "bypass deliverConnectMsg by enpoint");

        // A missing endpoint is only logged. The message is still sent.
        if (!this.hasEndPoint(mobileEndPoint)) {
            Logger2.warn("RemoteAppServer", "deliverConnectMsg > endPoint not founded or losted");
        }

        return sendConnectMsg2(mobileEndPoint, msg, payload);
    }
}
