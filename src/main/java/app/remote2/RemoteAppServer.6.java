package app.remote2;

import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import app.ble3.BleUuidUtils;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.ble3.NetCommonApi;
import app.ble3.StateMachine2;
import app.ble3.SystemPropertyUtil;
import app.callback2.ConnectionCallback;
import app.callback3.ExtendedTransport;
import app.callback3.FlowInterceptor;
import app.callback3.StateInfo;
import app.config.ServerConfig;
import app.crypto.Decryptor;
import app.crypto.LtkDecryptor;
import app.fallback.EmptyDecryptor;
import app.callback3.AbstractLink;
import wifi.governor.WifiApConfig;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AppClientStatusEnum;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.AppSettings;
import com.xiaomi.mi_connect_service.AttributeManager;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointKey;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ServiceHost;
import com.xiaomi.mi_connect_service.app_interceptor.FlowFlag;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.KeyLevelPolicy;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;
import com.xiaomi.mi_connect_service.wifi.PasswordGenerator;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import trace.session.TraceManager;

public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {
    public volatile CommonInfo commInfo;
    public volatile String traceId;
    public ServerConfig serverConfig;
    public ClientStateMachine stateMachine;
    public volatile AbstractLink connection = null;
    public volatile int state = 0;
    public volatile long timeMillis = -1L;
    public String address = null;
    public int connectResult = -128;
    public volatile boolean inProgress = false;
    public final ConcurrentHashMap endPoints = new ConcurrentHashMap<>();
    public final AtomicReference<EndPointKey> cipherHolder = new AtomicReference<>();
    public final AttemptInfo lastConnectMsg;
    public final AttemptInfo lastPayload;
    public UpgradeInterceptor upgradeInterceptor;
    public final ServiceHost service;
    public final int serviceType;
    public final int requestId;
    public final ConcurrentHashMap<FlowFlag, FlowInterceptor> flowInterceptors;

    /**
     * Holds the last accepted message text and timestamp, used to recognise retransmissions.
     */
    public final class AttemptInfo {
        public String message = "";
        public long timestamp = 0L;
    }

    public static final class CommonInfo {
        public String alias;
        public boolean updated = false;
        public final byte[] idHash;
        public final String ltkValidTime;
        public final byte[] ltk;
        public final String name;
        public final int capabilities;
        public final byte[] identityInfo;

        /**
         * Byte arrays are cloned, so later changes to the caller's arrays do not reach this
         * object. An LTK shorter than 32 bytes is stored as null, which makes isLtkValid return
         * false.
         */
        public CommonInfo(byte[] idHash, byte[] ltk, String ltkValidTime, String name, int capabilities, byte[] identityInfo) {
            if (idHash != null) {
                this.idHash = (byte[]) idHash.clone();
            } else {
                this.idHash = null;
            }
            if (ltkValidTime != null) {
                this.ltkValidTime = ltkValidTime;
            } else {
                this.ltkValidTime = null;
            }
            // only the first 32 bytes are kept as the LTK
            if (ltk != null && ltk.length >= 32) {
                System.arraycopy(ltk, 0, this.ltk = new byte[32], 0, 32);
            } else {
                this.ltk = null;
            }
            this.name = name;
            this.capabilities = capabilities;
            if (identityInfo != null) {
                this.identityInfo = (byte[]) identityInfo.clone();
            } else {
                this.identityInfo = null;
            }
        }
    }

    /**
     * The LTK is accepted only if it is exactly 32 bytes and KeyLevelPolicy allows the requested
     * level for the peer's capabilities. Level 2 also requires the current time to fall within the
     * stored window, bounds included: with "1000|5000", time 5000 passes and 5001 fails.
     */
    public final boolean isLtkValid(int level) {
        CommonInfo info = this.commInfo;
        if (info != null) {
            byte[] ltk = info.ltk;
            if (ltk != null && ltk.length == 32) {
                if (!KeyLevelPolicy.INSTANCE.isAllowed(info.capabilities, level)) {
                    return false;
                }
                if (level == 2) {
                    // the valid time is stored as "start|end" in milliseconds
                    String validTime = info.ltkValidTime;
                    if (TextUtils.isEmpty(validTime) || !validTime.contains("|")) {
                        Logger2.error("RemoteAppServer", "can not get ltk valid time from common info");
                        return false;
                    }
                    Logger2.debug("RemoteAppServer", "ltk valid time: %s", validTime);
                    String[] split = validTime.split("\\|");
                    try {
                        long parseLong = Long.valueOf(split[0]);
                        long parseLong2 = Long.valueOf(split[1]);
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis < parseLong || currentTimeMillis > parseLong2) {
                            Logger2.info("RemoteAppServer", "ltk has expired, regenerate");
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        Logger2.error("RemoteAppServer", "ltk valid time stamp format incorrect");
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public final boolean isUpgradeIntercepted() {
        UpgradeInterceptor interceptor = this.upgradeInterceptor;
        if (interceptor != null && interceptor.intercepted) {
            Logger2.info("RemoteAppServer", "intercept upgrade p2p process success");
            return true;
        }
        return false;
    }

    @Override
    public final AppSettingRecord getPolicy() {
        Logger2.debug("RemoteAppServer", "getCurrSetting");
        // The setting is read from attribute 6 only when none is cached yet. After that the cached
        // record is returned without another read.
        if (super.getPolicy() == null) {
            Logger2.debug("RemoteAppServer", "super getCurrSetting is null");
            ServiceHost host = this.service;
            if (host == null) {
                Logger2.error("RemoteAppServer", "Wrong configuration");
                return null;
            }
            MiConnectService miConnectService = (MiConnectService) host;
            if (miConnectService.attributeManager == null) {
                Logger2.error("RemoteAppServer", "Wrong configuration");
                return null;
            }
            EndPointKey cipherKey = this.cipherHolder.get();
            EndPoint endPoint = electEndPoint();
            Decryptor decryptor = createDecryptor(cipherKey.first, cipherKey.second);
            byte[] value = AttributeManager.readAttribute(this.serviceType, 6, endPoint, decryptor);
            if (value != null) {
                // The record layout depends on the peer version, the same rule that
                // attrNotification applies.
                super.setCurrSetting(AppSettingRecord.fromBytes(value, EndPointVersionUtils.isVersionAfter13(electEndPoint())));
            } else {
                Logger2.error("RemoteAppServer", "getCurrSetting: val is null");
            }
        }
        return super.getPolicy();
    }

    public final void removeLostEndPoint(EndPoint governor) {
        if (governor == null) {
            Logger2.error("RemoteAppServer", "-lost- the param is null");
            return;
        }
        // Endpoints are keyed by discovery type, so there is at most one per type, and losing one
        // removes whatever is stored under that type.
        Object remove = this.endPoints.remove(AppDiscTypeEnum.valueOf(governor.discType.getId()));
        Logger2.info("RemoteAppServer", "-lost- removed endPoint of %s", AppDiscTypeEnum.valueOf(governor.discType.getId()));
        if (remove == null) {
            Logger2.error("RemoteAppServer", "-lost- the endPoint not exsit");
        }
    }

    /**
     * Always returns -1; no port is reported here.
     */
    @Override
    public final int getPort() {
        Logger2.warn("RemoteAppServer", "bypass fetchClientId not support");
        return -1;
    }

    /**
     * Gives both sides the same SoftAP SSID and password: the current AP config's values if one
     * exists, otherwise freshly generated ones. Both settings must hold a SoftAP entry, because
     * the records below dereference it.
     */
    public final void mergeSoftApSettings(AppSettings settings, AppSettingRecord appSettingRecord,
            AppSettings peerSettings, AppSettingRecord appSettingRecord2) {
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> commTypes = settings.commTypes;
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> peerCommTypes = peerSettings.commTypes;
        WifiApConfig apConfig = ((MiConnectService) this.service).wifiGovernor.getApConfig();
        String ssid;
        String pwd;
        if (apConfig != null) {
            ssid = apConfig.ssid;
            pwd = apConfig.pwd;
        } else {
            ssid = PasswordGenerator.generateSsid();
            pwd = PasswordGenerator.generatePassword();
        }
        AppCommTypeEnum softAp = AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP;
        EnumMap<AppCommSubTypeEnum, Object> params = commTypes.get(softAp);
        if (params != null) {
            String str = (String) params.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR);
            this.address = str;
            // A missing or empty MAC address is replaced by a fixed placeholder so that address is
            // never null after this point.
            if (str == null || str.isEmpty()) {
                this.address = "02:00:00:00:00:00";
            }
            Logger2.verbose("RemoteAppServer", "get TYPE_WIFI_SOFTAP_MAC_ADDR = " + this.address);
            params.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, ssid);
            params.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, pwd);
        }
        EnumMap<AppCommSubTypeEnum, Object> peerParams = peerCommTypes.get(softAp);
        if (peerParams != null) {
            peerParams.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, ssid);
            peerParams.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, pwd);
        }
        if (params != null && peerParams != null) {
            boolean dbs = true;
            boolean use5G;
            if (apConfig != null) {
                use5G = apConfig.use5GBand;
            } else {
                // Without an AP config, 5 GHz is chosen only when both sides report it. With a
                // config, its band decides regardless of the peers.
                use5G = (Boolean) params.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G)
                        && (Boolean) peerParams.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G);
            }
            params.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, Boolean.valueOf(use5G));
            peerParams.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, Boolean.valueOf(use5G));
            // Dual-band concurrency stays on only when both sides report it, and both maps are
            // given the same result.
            if (!(Boolean) params.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS)
                    || !(Boolean) peerParams.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS)) {
                dbs = false;
            }
            params.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, Boolean.valueOf(dbs));
            peerParams.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, Boolean.valueOf(dbs));
        }
        // The records get their own map copies, so the channel reset below changes only the
        // records and not the settings maps.
        appSettingRecord.commParams = commTypes.get(softAp).clone();
        appSettingRecord2.commParams = peerCommTypes.get(softAp).clone();
        appSettingRecord.commType = softAp;
        appSettingRecord2.commType = softAp;
        // the channel is reset to 0 on both sides
        int[] channels = (int[]) appSettingRecord.commParams.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
        int[] peerChannels = (int[]) appSettingRecord2.commParams.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
        appSettingRecord.commParams.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(0));
        appSettingRecord2.commParams.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(0));
    }

    /**
     * Returns a copy so callers cannot alter the stored key.
     */
    public final byte[] getLtk() {
        CommonInfo info = this.commInfo;
        if (info != null) {
            byte[] ltk = info.ltk;
            if (ltk != null) {
                return (byte[]) ltk.clone();
            }
        }
        return null;
    }

    /**
     * Clears the in-progress flag only after the owner has moved to state 2.
     */
    public final void onEndPointFound(EndPoint governor) {
        governor.owner.updateState(2, governor);
        this.inProgress = false;
    }

    public final void attrNotification(ConnectionInfo2 bleAttribute) {
        Logger2.info("RemoteAppServer", "attrNotification: ");
        if (bleAttribute == null) {
            Logger2.error("RemoteAppServer", "attrNotification: attr is null!!");
            return;
        }
        switch (BleUuidUtils.getAttrId(bleAttribute.uuid)) {
            // Attribute 6 carries the peer's setting. After storing it, state 16 with ret=false is
            // offered to the interceptors.
            case 6: {
                AppSettingRecord a2 = AppSettingRecord.fromBytes(bleAttribute.getValue(),
                        EndPointVersionUtils.isVersionAfter13(electEndPoint()));
                if (a2 != null) {
                    super.setCurrSetting(a2);
                    StateInfo stateInfo2 = StateInfo.create(16);
                    stateInfo2.putExtra(Boolean.FALSE, "ret");
                    interceptMessage(stateInfo2);
                }
                return;
            }
            case 9: {
                Logger2.verbose("RemoteAppServer", "Receive remote connect message when IP is " + NetCommonApi.getLocalIpAddress());
                byte[] k = bleAttribute.getValue();
                // The endpoint version decides the wire format of connect messages: protobuf for
                // newer peers, JSON text otherwise.
                boolean isProto = EndPointVersionUtils.isVersionAfter13(electEndPoint());
                String msg = "";
                byte[] payload = null;
                int connLevel = -1;
                int serialNum = 0;
                long timestamp = 0L;
                try {
                    if (!isProto) {
                        JSONObject jSONObject = new JSONObject(new String(k));
                        // Without a "msg" key every field keeps its default: msg "", no payload,
                        // level -1, serial 0, timestamp 0.
                        if (jSONObject.has("msg")) {
                            msg = (String) jSONObject.get("msg");
                            if (jSONObject.has("payload")) {
                                payload = ((String) jSONObject.get("payload")).getBytes();
                            }
                            if (jSONObject.has("ver")) {
                                ((Integer) jSONObject.get("ver")).intValue();
                            }
                            if (jSONObject.has("ts")) {
                                Object ts = jSONObject.get("ts");
                                // org.json yields Integer or Long for a number depending on its
                                // size, so both are accepted. Any other type ends the whole
                                // notification with nothing forwarded.
                                if (ts instanceof Integer) {
                                    timestamp = ((Integer) ts).intValue();
                                } else if (ts instanceof Long) {
                                    timestamp = (Long) ts;
                                } else {
                                    Logger2.error("RemoteAppServer", "Wrong time stamp format, cannot parse");
                                    return;
                                }
                            }
                            if (jSONObject.has("conn_level")) {
                                connLevel = (Integer) jSONObject.get("conn_level");
                            }
                            // In JSON only -1 means the level is missing, whereas the proto branch
                            // also treats 0 as missing. For example, a proto level of 0 with a
                            // payload level of 2 gives 2, and if the payload yields -1 the level
                            // stays 0.
                            if (connLevel == -1) {
                                connLevel = getConnLevelFromPayload(payload);
                            }
                            serialNum = getSerialNumberFromPayload(payload);
                        }
                    } else {
                        ConnectionProto.ConnectionMsg parseFrom = ConnectionProto.ConnectionMsg.parseFrom(k);
                        msg = parseFrom.getMsg();
                        timestamp = parseFrom.getTimeMillis();
                        parseFrom.getVer();
                        payload = parseFrom.getPayload().toByteArray();
                        int msgConnLevel = parseFrom.getConnLevel();
                        connLevel = msgConnLevel;
                        serialNum = getSerialNumberFromPayload(payload);
                        // fall back to the level carried in the payload when the message has none
                        if (msgConnLevel == -1 || msgConnLevel == 0) {
                            int payloadConnLevel = getConnLevelFromPayload(payload);
                            if (payloadConnLevel != -1) {
                                connLevel = payloadConnLevel;
                            }
                        }
                    }
                    Logger2.debug("RemoteAppServer", "connLevel:".concat(ConnLevel.toName(connLevel)));
                    // A connect message counts as a retransmission only when both its text and its
                    // timestamp equal the last accepted one. The record below is updated only
                    // after that check passes, so a repeat never overwrites it.
                    if (TextUtils.equals(msg, this.lastConnectMsg.message) && timestamp == this.lastConnectMsg.timestamp) {
                        Logger2.info("RemoteAppServer", "Receive the same message retransmitted, not handle");
                        return;
                    }
                    AttemptInfo last = this.lastConnectMsg;
                    last.message = msg;
                    last.timestamp = timestamp;
                } catch (Exception e) {
                    Logger2.warn("RemoteAppServer", e.getMessage());
                    e.printStackTrace();
                }
                // The trace is recorded before the state machine check, so it is written even
                // after the server is terminated.
                TraceManager.Holder.INSTANCE.recordState(this.traceId, TraceStateEnum.getClientReceivedConnectionStateFromMsg(msg));
                // A null state machine marks the server as terminated, so no message is
                // dispatched.
                if (this.stateMachine == null) {
                    Logger2.warn("RemoteAppServer", "onConnectMsg: remote app server is terminated!");
                    return;
                }
                Logger2.debug("RemoteAppServer", org.bouncycastle.jcajce.provider.asymmetric.c_2.a("receive connmsg:", msg));
                switch (msg) {
                    case "MSG_REMOTE_P2P_CREATE_GO_SUCCESS": {
                        StateMachine2 machine = this.stateMachine;
                        if (machine != null) {
                            Message obtainMessage = Message.obtain(machine.handler);
                            obtainMessage.what = AttributeManager.getMessageId(msg);
                            obtainMessage.obj = new String(payload, StandardCharsets.UTF_8);
                            this.stateMachine.sendMessage(obtainMessage);
                        }
                        return;
                    }
                    case "MSG_DATA_REMOTE_SOFTAP_SERVER_START_SUCCESS":
                    case "MSG_DATA_REMOTE_P2P_GO_START_SUCCESS":
                        // The setting is stored before the state machine is told, so the handler
                        // for this message already sees the peer's setting. isProto picks the
                        // binary or JSON layout for the payload, matching how the message itself
                        // was parsed.
                        super.setCurrSetting(AppSettingRecord.fromBytes(payload, isProto));
                        this.stateMachine.sendEmptyMessage(AttributeManager.getMessageId(msg));
                        return;
                    default: {
                        int messageId = AttributeManager.getMessageId(msg);
                        StateInfo stateInfo;
                        // Message id 7 maps to state 15 for level 2 and 14 for level 1, carrying
                        // the payload serial number. Ids 5 and 4 map to 13 and 12, carrying the
                        // level. The raw id goes to the state machine only when interceptMessage
                        // returns false, including when stateInfo is null.
                        if (7 == messageId && connLevel == 2) {
                            stateInfo = StateInfo.create(15);
                            stateInfo.subState = serialNum;
                        } else if (7 == messageId && connLevel == 1) {
                            stateInfo = StateInfo.create(14);
                            stateInfo.subState = serialNum;
                        } else if (5 == messageId) {
                            stateInfo = StateInfo.create(13);
                            stateInfo.putExtra(Integer.valueOf(connLevel), "connLevel");
                        } else if (4 == messageId) {
                            stateInfo = StateInfo.create(12);
                            stateInfo.putExtra(Integer.valueOf(connLevel), "connLevel");
                        } else {
                            stateInfo = null;
                        }
                        if (!interceptMessage(stateInfo)) {
                            this.stateMachine.sendEmptyMessage(AttributeManager.getMessageId(msg));
                            Logger2.verbose("RemoteAppServer", "receive remote connect message when IP is " + NetCommonApi.getLocalIpAddress());
                        }
                        return;
                    }
                }
            }
            case 10: {
                byte[] statusValue = bleAttribute.getValue();
                AppClientStatusEnum[] statusValues = AppClientStatusEnum.values();
                // Java bytes are signed, so a status byte of 0x80 reads as -128 and is rejected
                // along with anything at or past the enum size.
                if (statusValue == null || statusValue.length == 0
                        || statusValue[0] < 0 || statusValue[0] >= statusValues.length) {
                    Logger2.error("RemoteAppServer", "attrNotification: invalid client status");
                    return;
                }
                // Only the range check has an effect; the decoded status is not passed on.
                AppClientStatusEnum appClientStatusEnum = statusValues[statusValue[0]];
                return;
            }
            case 11: {
                byte[] k2 = bleAttribute.getValue();
                byte[] bArr = null;
                long j = 0L;
                try {
                    if (EndPointVersionUtils.isVersionAfter13(electEndPoint())) {
                        ConnectionProto.AppPayloadMsg parseFrom2 = ConnectionProto.AppPayloadMsg.parseFrom(k2);
                        // The payload travels as Base64 text; flag 0 is Base64.DEFAULT.
                        bArr = Base64.decode(parseFrom2.getPayload(), 0);
                        parseFrom2.getVer();
                        j = parseFrom2.getTimeMillis();
                    } else {
                        JSONObject jSONObject2 = new JSONObject(new String(k2));
                        // A message without payload resets the last-payload record. The next
                        // payload is then compared against timestamp 0.
                        if (!jSONObject2.has("payload")) {
                            Logger2.info("RemoteAppServer", "parsePayloadMsg: jsonObject has not payload!");
                            this.lastPayload.message = "";
                            this.lastPayload.timestamp = 0L;
                            return;
                        }
                        bArr = Base64.decode(jSONObject2.getString("payload"), 0);
                        if (jSONObject2.has("ver")) {
                            ((Integer) jSONObject2.get("ver")).intValue();
                        }
                        if (jSONObject2.has("ts")) {
                            Object ts = jSONObject2.get("ts");
                            if (ts instanceof Integer) {
                                j = ((Integer) ts).intValue();
                            } else if (ts instanceof Long) {
                                j = (Long) ts;
                            } else {
                                Logger2.error("RemoteAppServer", "Wrong time stamp format, cannot parse");
                                return;
                            }
                        }
                    }

                    if (bArr == null) {
                        Logger2.error("RemoteAppServer", "parsePayloadMsg: payload is null!");
                    }

                    // Payload messages are deduplicated by timestamp alone. A JSON payload without
                    // "ts" keeps j at 0, so it is dropped whenever the stored timestamp is also 0,
                    // which is its initial value and the value left by a message without payload.
                    if (j == this.lastPayload.timestamp) {
                        Logger2.info("RemoteAppServer", "Receive the same payload message retransmitted, not handle");
                        return;
                    }

                    this.lastPayload.message = "";
                    this.lastPayload.timestamp = j;
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                Logger2.verbose("RemoteAppServer", "onPayloadReceived: appData: " + SystemPropertyUtil.bytesToString(bArr));
                ConnectionCallback cb = this.callback;
                if (cb != null) {
                    cb.onData(this.serviceType, this.requestId, bArr);
                    return;
                }
                Logger2.verbose("RemoteAppServer", "cb is null");
                return;
            }
            default:
                return;
        }
    }

    /**
     * Falls back to an EmptyDecryptor instead of null, so callers always get a usable object. The
     * key is handed over as a copy.
     */
    public final Decryptor ltkDecryptor() {
        CommonInfo info = this.commInfo;
        if (info != null) {
            byte[] ltk = info.ltk;
            if (ltk != null) {
                return new LtkDecryptor((byte[]) ltk.clone());
            }
        }
        Logger2.error("RemoteAppServer", "-ltkDecryptor- ltk is null !");
        return new EmptyDecryptor();
    }
}
