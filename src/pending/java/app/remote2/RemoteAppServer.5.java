package app.remote2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import app.ble3.ByteUtils;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.callback3.AbstractLink;
import app.callback3.ExtendedTransport;
import app.callback3.Link;
import app.callback3.StateInfo;
import app.endpoint2.EndPointEntity;
import app.remote.LocalAppClient;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.AppSettings;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointKey;
import com.xiaomi.mi_connect_service.EndPointStore;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.app_interceptor.FlowFlag;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import identity.DiscoverySession2;
import identity.MiIdentityManager;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONException;
import org.json.JSONObject;
import wifi.p2p.governor.P2pConfig;

/**
 * Per-remote-app state. Endpoints are keyed by discovery type, and transport calls go to each
 * endpoint's governor or the service's attribute manager.
 */
public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {
    public volatile int state = 0;
    public final AtomicReference<EndPointKey> cipherHolder = new AtomicReference<>();
    public final ConcurrentHashMap endPoints = new ConcurrentHashMap<>();
    public final ConcurrentHashMap connectedEndPoints = new ConcurrentHashMap<>();
    public final Object lock = new Object();
    public final int serviceType;
    public final ScanResultListener service;
    public final AtomicReference<EndPoint> connectingEndPoint;
    public final AttemptInfo lastPayload;
    public final AttemptInfo commInfo;
    public final ServerNameHelper deviceHolder;
    public final Object connectionLock = new Object();
    public final ConcurrentHashMap<FlowFlag, AbstractLink> flowHandlers;
    public volatile long lastActiveTime = -1L;
    public LocalAppClient connection2;
    public ClientStateMachine stateMachine;
    public P2pUpgradeManager dataSource;
    public volatile P2pConfig connection = null;
    public volatile boolean endPointFlag = false;
    public volatile boolean connected2 = false;
    public boolean hasLyra;
    public int connectResult = -128;
    public byte[] pendingData = null;
    public volatile CommonInfo commonInfo;
    public volatile String traceId;
    public CountDownLatch connectLatch;

    public volatile boolean isPendingFound;

    public final void onUpdateEndPoint(final EndPoint ep) {
        // commonInfo has to be built before the lookups below, because getIdHash() reads it and
        // returns this endpoint's id hash.
        commonInfo = new CommonInfo(ep.getIdHash(), fallbackKey(null), resolveName(null), ep.wifiMac, 0, ep.getExtraHash());
        storeEndPoint(ep);
        Logger2.v("RemoteAppServer", "endPointCommonInfo 1 id " + (ep.getIdHash() == null ? "null" : new String(ep.getIdHash())) + " uid " + (ep.getExtraHash() == null ? "null" : PrivacyUtils2.bytesToHexString(ep.getExtraHash())));

        onEndPointFound2(ep);
        EndPoint endPoint = electEndPoint();
        if (endPoint == null) {
            Logger2.e("RemoteAppServer", "-updateEndPointFromDB- endPoint is null");
        } else if (getIdHash() == null) {
            Logger2.e("RemoteAppServer", "-updateEndPointFromDB- endPoint.getIdHash is null");
        } else {
            Logger2.d("RemoteAppServer", "Endpoint name ：" + endPoint.name + "， " + Arrays.toString(getIdHash()));
            EndPointEntity ei = EndPointStore.InstanceHolder.instance.getEndPoint(getIdHash());
            if (ei == null) {
                Logger2.e("RemoteAppServer", "updateEndPoint fail id-hash ");
            } else {
                endPointFlag = ei.active;
                // Every cached endpoint takes the DB public key and version. A physical BT address
                // is filled in only where the endpoint has none.
                for (EndPoint temp : (Collection<EndPoint>) endPoints.values()) {
                    temp.setIdHash(ei.publicKey);
                    temp.state = ei.version;
                    if (TextUtils.isEmpty(temp.physicalBtAddr)) {
                        if (!TextUtils.isEmpty(ei.label)) {
                            Logger2.d("RemoteAppServer", "Set endpoint physical bt addr by endPointEntity.");
                            temp.physicalBtAddr = ei.label;
                        } else {
                            Logger2.d("RemoteAppServer", "endPoint and endPointEntity is all null");
                        }
                    }
                }
                int serviceSecurityType = 0;

                String serviceName = null;
                byte[] serviceLTK = ei.extra;
                // The stored key is used only when it has at least 32 bytes. Otherwise the LTK,
                // name and flags come from the commonInfo built from the discovered endpoint.
                // Those are either null or exactly 32 bytes, because CommonInfo drops shorter
                // keys.
                if (serviceLTK == null || serviceLTK.length < 32) {
                    if (commonInfo != null) {
                        serviceLTK = commonInfo.ltk;
                        serviceName = commonInfo.name;
                        serviceSecurityType = commonInfo.flags;
                    } else {
                        serviceLTK = null;
                    }
                } else {
                    serviceName = ei.tag;
                    serviceSecurityType = ei.version;
                }

                Logger2.v("RemoteAppServer", "onUpdateEndPoint: idhash %s, serviceSecurityType %d", new String(ei.keyHash), serviceSecurityType);
                deviceHolder.onNameFound(ei.name, true, ei.keyHash);
                // When a previous commonInfo exists, its address and extraData are kept, so values
                // from discovery override the DB address.
                commonInfo = new CommonInfo(ei.publicKey, serviceLTK,
                        serviceName, (commonInfo != null) ? commonInfo.address : ei.address, serviceSecurityType,
                        (commonInfo != null) ? commonInfo.extraData : null);
                Logger2.v("RemoteAppServer", "endPointCommonInfo 8 id " + ((ei.publicKey == null) ? "null" : new String(ei.publicKey)) + " uid " + (commonInfo.extraData != null ? PrivacyUtils2.bytesToHexString(commonInfo.extraData) : "null"));
                // A physical BT address (label) wins over the BLE alias, and only a label marks
                // the alias as verified.
                if (!TextUtils.isEmpty(ei.label)) {
                    commonInfo.alias = ei.label;
                    commonInfo.verified = true;
                    Logger2.i("RemoteAppServer", "Load Physical bt addr from DB");
                } else if (!TextUtils.isEmpty(ei.alias)) {
                    commonInfo.alias = ei.alias;
                    commonInfo.verified = false;
                    Logger2.i("RemoteAppServer", "Load ble addr from DB");
                } else {
                    Logger2.i("RemoteAppServer", "bt and ble addr is null");
                }

                Logger2.d("RemoteAppServer", "-onUpdateEndPoint- name:%s, serviceSecurityType %d", ei.name, serviceSecurityType);
                long timeDiff = System.currentTimeMillis() - ei.timestamp;
                // A stored channel type is restored only if the DB record is less than 7 days old
                // (604,800,000 ms). An 8-day-old record leaves state unchanged.
                if (timeDiff < TimeUnit.DAYS.toMillis(7)) {
                    state = ei.channelType;
                    // Type 4 carries a stored P2P group owner configuration.
                    if (state == 4) {
                        String channelConfig = ei.channelConfig;
                        if (!TextUtils.isEmpty(channelConfig)) {
                            try {
                                JSONObject json = new JSONObject(channelConfig);
                                // effective_period is compared with the current time as an
                                // absolute epoch-millisecond expiry. A missing key reads as 0, so
                                // it counts as expired and state falls back to 0.
                                long effectivePeriod = json.optLong("effective_period");
                                if (effectivePeriod > System.currentTimeMillis()) {
                                    try {
                                        P2pConfig.Builder builder = new P2pConfig.Builder();
                                        builder.setSsid(json.optString("go_ssid"));
                                        builder.setPassphrase(json.optString("go_psk"));
                                        builder.macAddress = json.optString("go_mac");
                                        // optString and optInt never throw on missing keys, so a
                                        // partial config reaches build(), which may reject it with
                                        // IllegalArgumentException.
                                        builder.setFrequency(json.optInt("go_freq"));
                                        builder.prefer5GBand = json.optBoolean("p2p_5GBand");
                                        builder.setTimeout(TimeUnit.SECONDS.toMillis(5L));
                                        connection = builder.build();
                                    } catch (IllegalArgumentException e) {
                                        Logger2.error("RemoteAppServer", e.getMessage(), e);
                                    }
                                    // lastActiveTime takes the expiry instant, not the current
                                    // time.
                                    this.lastActiveTime = effectivePeriod;
                                } else {
                                    Logger2.e("RemoteAppServer", "P2P_GO_EFFECTIVE_PERIOD expired!");
                                    state = 0;
                                }
                            } catch (JSONException e) {
                                state = 0;
                                Logger2.e("RemoteAppServer", "get p2p config error!");
                                e.printStackTrace();
                            }
                        } else {
                            state = 0;
                            Logger2.e("RemoteAppServer", "get p2p config error!");
                        }
                    }
                }
            }
        }

        // The state machine is recreated on every update, including the paths that only log an
        // error above.
        stateMachine = new ClientStateMachine(RemoteAppServer.class.getName());
    }

    @Override
    public final AppSettings getSettings() {
        // Settings are read once and cached in suppSetting. A null read leaves the cache empty, so
        // the next call reads again.
        if (this.suppSetting == null) {
            final EndPointKey endPointKey = this.cipherHolder.get();
            final EndPointGovernor am = ((MiConnectService) this.service).attributeManager;
            byte[] val = am.readAttribute(this.serviceType, 5, electEndPoint(), this.createDecryptor(endPointKey.id, endPointKey.id));
            if (val != null) {
                this.setSuppSetting(AppSettings.parse(val, EndPointVersionUtils.isVersionAfter13(this.electEndPoint())));
            } else {
                Logger2.e("RemoteAppServer", "getSuppSetting: val is null");
            }
        }
        return this.suppSetting;
    }

    @Override
    public final void setCurrSetting(final AppSettingRecord info) {
        super.setCurrSetting(info);
    }

    @Override
    public final AppSettingRecord getActiveChannel() {
        Logger2.i("RemoteAppServer", "fetchTargetSetting without negotiation");
        // Returns the cached policy without reading the remote attribute.
        AppSettingRecord ssr = super.getPolicy();
        if (ssr == null) {
            Logger2.e("RemoteAppServer", "fetchTargetSetting return null");
            return ssr;
        } else {
            Logger2.v("RemoteAppServer", "fetchTargetSetting,result:" + new String(ssr.toBytes(true)));
            return ssr;
        }
    }

    @Override
    public final void updateCurrSetting(AppSettingRecord info) {
    }

    @Override
    public final void setChannel(AppSettingRecord info) {

    }


    @Override
    public final void stopAll() {
        // Drops any buffered outgoing data.
        this.pendingData = null;
        this.connected2 = true;
    }


    public final byte[] getIdHash() {
        Logger2.v("RemoteAppServer", "-getIdHash-");
        byte[] result = null;
        final CommonInfo info = this.commonInfo;
        if (info != null) {
            result = info.idHash;
        } else {
            Logger2.e("RemoteAppServer", "-getIdHash- info is null");
        }
        return result;
    }

    public final byte[] getLocalId() {
        // A 3-byte array is returned even when no service or identity manager is available.
        byte[] localIdShort = new byte[3];
        final ScanResultListener zn = this.service;
        if (zn != null) {
            final MiIdentityManager identityManager = ((MiConnectService) zn).identityManager;
            if (identityManager != null) {
                localIdShort = identityManager.getShortIdHash2();
            }
        }
        return localIdShort;
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    public final String getChannelInfo(EndPoint ep) {
        final AppSettingRecord commChannelInfo = super.getPolicy();

        // Checks run in order: the P2P governor name when Wi-Fi P2P is the policy and the governor
        // is enabled, then a SoftAP JSON marker, then the endpoint's own governor. A disabled P2P
        // governor falls through to the later checks.
        if (commChannelInfo != null && commChannelInfo.commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
            MiConnectService service2 = (MiConnectService) this.service;
            if (service2.wifiGovernor.isEnabled()) {
                return service2.wifiGovernor.getGovernorName();
            }
        }

        if (commChannelInfo != null && commChannelInfo.commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
            try {
                JSONObject json = new JSONObject();
                json.put("commType", AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP.toString());
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        if (ep.governor != null && ep.governor.isEnabled()) {
            return ep.governor.getGovernorName();
        }
        return null;
    }

    public final String getCommChannelInfo(EndPoint ep) {
        if (ep == null) {
            Logger2.e("RemoteAppServer", "-getCommChannelInfo- Invalid endpoint");
            return "";
        }

        // Unlike getChannelInfo, a null endpoint yields an empty string and the P2P governor is
        // never consulted.
        if (super.getPolicy() != null && super.getPolicy().commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
            JSONObject json = new JSONObject();
            try {
                // If put fails, the JSON is still returned, possibly without commType.
                json.put("commType", AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        return ep.governor != null && ep.governor.isEnabled() ? ep.governor.getGovernorName() : null;
    }

    @Override
    public final int getVersion() {
        return this.connection2.version;
    }

    @Override
    public final void addEndPoint(EndPoint ep) {
        // Only one endpoint is kept per discovery type, and a later one of the same type replaces
        // the earlier.
        this.endPoints.put(AppDiscTypeEnum.valueOf(ep.discType.getId()), ep);
    }

    @Override
    public final void onLinkChanged(int reason, int type, EndPoint ep) {
        Logger2.i("RemoteAppServer", "deliverDeviceInfo:" + ep.toString());
        // A missing endpoint is only logged. Its info is still fetched and sent.
        if (!hasEndPoint(ep)) {
            Logger2.w("RemoteAppServer", "deliverDeviceInfo > endPoint not founded or losted");
        }
        fetchRemoteCommonInfo(ep);
        sendDeviceInfo(reason, type, ep);
    }

    public final MiIdentityEnum.VerifyStatus getVerifyStatus() {
        final CommonInfo serverInfo = this.commonInfo;
        byte[] extraHash;
        if (serverInfo != null) {
            extraHash = serverInfo.extraData;
        } else {
            extraHash = null;
        }
        final byte[] shortIdHash = this.getShortIdHash();
        MiIdentityEnum.VerifyStatus status = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
        // A non-empty uid hash takes precedence. Otherwise the id hash is checked through the
        // client's discovery session, and the status stays NOT_VERIFIED when there is no session.
        if (extraHash != null && extraHash.length > 0) {
            status = MiIdentityManager.SingletonHolder.instance.getVerifyStatus(extraHash);
            Logger2.i("RemoteAppServer", "Verify device " + new String(shortIdHash) + " uidHash " + PrivacyUtils2.bytesToHexString(extraHash) + " status " + status);
        } else if (this.service != null && ((MiConnectService) this.service).identityManager != null) {
            final DiscoverySession2 session = this.connection2.getDiscSession();
            if (session != null) {
                status = session.verifyIdHash(this.getIdHash());
            }
            Logger2.i("RemoteAppServer", "Get device %s status %s", shortIdHash, status);
        }
        return status;
    }

    public final byte[] getShortIdHash() {
        Logger2.v("RemoteAppServer", "getShortIdHash");
        final byte[] idHash = this.getIdHash();
        // Ids shorter than 20 bytes are returned as they are. Ids of 20 bytes or more are passed
        // through ByteUtils.ensureThreeBytes.
        if (idHash == null || idHash.length < 20) {
            return idHash;
        } else {
            Logger2.v("RemoteAppServer", "current hash is long id hash.");
            return ByteUtils.ensureThreeBytes(idHash);
        }
    }

    public final MiIdentityEnum.VerifyStatus getVerifyStatusFromBytes(final byte[] array, final byte[] array2) {
        MiIdentityEnum.VerifyStatus status = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
        // Arrays of at least 2 bytes are treated as a uid hash. Otherwise array2 is verified
        // without waiting (NO_WAIT).
        if (array != null && array.length >= 2) {
            status = MiIdentityManager.SingletonHolder.instance.getVerifyStatus(array);
            Logger2.d("RemoteAppServer", "Verify device " + new String(array2) + " status " + status);
        } else {
            final ScanResultListener zn = this.service;
            if (zn != null) {
                final MiIdentityManager identityManager = ((MiConnectService) zn).identityManager;
                if (identityManager != null) {
                    status = identityManager.verifyDevice(array2, MiIdentityEnum.VerifyStrategy.NO_WAIT).status;
                    Logger2.d("RemoteAppServer", "Get device %s status %s", array2, status);
                }
            }
        }
        return status;
    }


    @Override
    public final void release() {
        // Clears the endpoint being connected and the connected2 flag.
        this.connectingEndPoint.set(null);
        Logger2.d("RemoteAppServer", "endPointConnecting has been setted to null");
        this.connected2 = false;
    }

    @Override
    public final int physicalConnect(final EndPoint endPoint) {
        int n = 0;
        if (null != endPoint) {
            final IGovernor governor = endPoint.governor;
            if (governor != null) {
                final int result = governor.connectService(this.serviceType, endPoint);
                // For endpoints with flags 4, a result of 1 counts as success and is reported as
                // 0. Any other result is passed through unchanged. A null endpoint or governor
                // gives -1.
                if (endPoint.flags == 4 && result == 1) {
                    Logger2.i("RemoteAppServer", "connectService success By old rfcomm");
                } else {
                    n = result;
                }
                return n;
            }
        }
        Logger2.w("RemoteAppServer", "bypass physicalConnect endPoint is null");
        return -1;
    }

    @Override
    public final ResultCode verifyIdentity(final EndPoint endPoint, final MiIdentityEnum.VerifyType miIdentityEnum$VerifyType) {
        Logger2.i("RemoteAppServer", "bypass pairAndAuth");
        if (endPoint == null) {
            Logger2.w("RemoteAppServer", "bypass pairAndAuth endPoint is null");
            return ResultCode.GENERAL_ERROR;
        } else {
            return pairAndAuth2(endPoint, miIdentityEnum$VerifyType);
        }
    }

    @Override
    public final int setNotifications(final EndPoint endPoint) {
        Logger2.i("RemoteAppServer", "setNotifications");
        if (endPoint == null) {
            Logger2.w("RemoteAppServer", "bypass setNotifications endPoint is null");
            return -1;
        }
        final MiConnectService zn = (MiConnectService) this.service;
        // The calls are chained with &&, so the first non-zero result skips the remaining
        // notifications and the request. Any that already succeeded are not undone.
        if (zn.attributeManager.setAttributeNotification(this.serviceType, 6, endPoint) == 0
                && zn.attributeManager.setAttributeNotification(this.serviceType, 11, endPoint) == 0
                && zn.attributeManager.setAttributeNotification(this.serviceType, 9, endPoint) == 0
                && sendRequest(this.serviceType, endPoint, true) == 0) {
            Logger2.i("RemoteAppServer", "setNotifications SUC");
            return 0;
        }
        return -1;
    }

    @Override
    public final String buildRequest(final String s, final HashMap hashMap) {
        Logger2.d("RemoteAppServer", "by pass fetchEndpointInfo");
        HashMap map;
        // Null extras are replaced by an empty map before building the request.
        if ((map = hashMap) == null) {
            map = new HashMap();
        }
        return generateEndPointInfoWithExtras(null, map, s);
    }

    @Override
    public final void reset() {
        Logger2.i("RemoteAppServer", "storeCurrEndPoint");
        storeCurrEndPoint();
    }


    public final AppSettingRecord getCurrSetting(final EndPoint endPoint, final boolean b) {
        Logger2.i("RemoteAppServer", "getCurrSetting");
        // Passing true forces a fresh attribute read even when a policy is cached. A failed read
        // leaves the previous cached policy, which is then returned.
        if (super.getPolicy() == null || b) {
            Logger2.i("RemoteAppServer", "super.getCurrSetting() == null");
            if (this.service == null) {
                Logger2.e("RemoteAppServer", "Wrong configuration");
                return null;
            }
            final EndPointGovernor am = ((MiConnectService) this.service).attributeManager;
            if (am == null) {
                Logger2.e("RemoteAppServer", "Wrong configuration");
                return null;
            }
            final byte[] val = am.readAttribute(this.serviceType, 6, endPoint, this.createDecryptor(endPoint.versionMajor, endPoint.versionMinor));
            if (val != null) {
                super.setCurrSetting(AppSettingRecord.fromBytes(val, EndPointVersionUtils.isVersionAfter13(endPoint)));
            } else {
                Logger2.e("RemoteAppServer", "getCurrSetting: val is null");
            }
        }
        return super.getPolicy();
    }


    public final void handleConnectionLost(final EndPoint endPoint) {
        boolean b = false;
        Logger2.d("RemoteAppServer", "handleConnectionLost");
        if (null != endPoint) {
            final AppDiscTypeEnum discType = AppDiscTypeEnum.valueOf(endPoint.discType.getId());
            Logger2.d("RemoteAppServer", "handleConnectionLost discType is " + discType);
            // The entry is removed from the connected set before deciding whether to ignore the
            // loss, so an ignored loss still clears it.
            this.connectedEndPoints.remove(discType);

            final P2pUpgradeManager upgradeManager = this.dataSource;
            // While a P2P upgrade is connected, losses on every discovery type except ids 16 and
            // 32 are ignored.
            if (upgradeManager != null && upgradeManager.p2pConnected && endPoint.discType.getId() != 16 && endPoint.discType.getId() != 32) {
                b = true;
            }
            if (b) {
                Logger2.i("RemoteAppServer", "bt&ble lost is ignored for UpgradeP2pProcess");
            } else {
                final StateInfo endPoint2 = StateInfo.create(11);
                endPoint2.put(endPoint, "endPoint");
                // The lost event (6) reaches the state machine only if no flow handler intercepts
                // it and the machine is initialized. Otherwise the loss is just logged.
                if (!this.interceptMessage(endPoint2)) {
                    final ClientStateMachine stateMachine;
                    if ((stateMachine = this.stateMachine) != null && stateMachine.isInitialized()) {
                        stateMachine.sendEvent(6);
                    } else {
                        Logger2.e("RemoteAppServer", "remoteAppServerStateMachine has not been init completely.");
                    }
                }
            }

        }
    }

    public final boolean interceptMessage(final StateInfo stateInfo) {
        boolean intercepted = false;
        Logger2.i("RemoteAppServer", "intercept msg");
        if (stateInfo != null) {
            final ConcurrentHashMap<FlowFlag, AbstractLink> handlers = this.flowHandlers;
            if (handlers != null && handlers.size() > 0) {
                for (Link link : handlers.values()) {
                    // Uses |= rather than || so every registered handler sees the message, even
                    // after one has intercepted it.
                    intercepted |= link.intercept(stateInfo);
                }
            }
        }
        return intercepted;
    }

    public final EndPoint getP2PEndPoint(final P2pConfig p2pConfig) {
        final EndPoint electEndPoint = this.electEndPoint();
        if (null == electEndPoint) {
            Logger2.e("RemoteAppServer", "-getP2PEndPoint- endPoints is empty.");
            return null;
        }
        final CommonInfo serverInfo = this.commonInfo;
        if (null == serverInfo) {
            Logger2.e("RemoteAppServer", "-getP2PEndPoint- serverInfo is empty.");
            return null;
        }
        // A new IP_P2P endpoint is built from the elected one but uses the service's Wi-Fi
        // governor. Both endpoints get the P2P config JSON as their alias.
        final EndPoint endPoint = new EndPoint(AppDiscTypeEnum.IP_P2P);
        endPoint.setIdHash(serverInfo.idHash);
        endPoint.name = electEndPoint.name;
        endPoint.valid = electEndPoint.valid;
        endPoint.versionMajor = electEndPoint.versionMajor;
        endPoint.versionMinor = electEndPoint.versionMinor;
        endPoint.deviceType = electEndPoint.deviceType;
        endPoint.setGovernor(((MiConnectService) this.service).wifiGovernor);
        if (p2pConfig != null) {
            endPoint.alias = p2pConfig.toJson();
            electEndPoint.alias = p2pConfig.toJson();
        }
        return endPoint;
    }

    /**
     * Snapshot of the remote's identity, key, name, address and flags. alias and verified are set
     * after construction.
     */
    public static final class CommonInfo {
        public final String address;
        public final String name;
        public final byte[] idHash;
        public final byte[] ltk;
        public final int flags;
        public final byte[] extraData;
        public boolean verified = false;
        public String alias;

        public CommonInfo(byte[] hash, byte[] key, String dn, String addr, int securityType, byte[] extra) {
            // The byte arrays are cloned, so later changes to the caller's arrays do not affect
            // this record.
            this.idHash = hash != null ? hash.clone() : null;
            this.name = dn != null ? dn : null;
            // Only the first 32 bytes of the key are kept.
            this.ltk = key != null && key.length >= 32 ? Arrays.copyOf(key, 32) : null;
            address = addr;
            flags = securityType;
            extraData = extra != null ? extra.clone() : null;
        }
    }

    /**
     * Runs on the given looper and turns the countdown message into a state machine event.
     */
    public final class CountDownHandler extends Handler {
        public CountDownHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(final Message message) {
            Logger2.i("RemoteAppServer", "CountDownHandler receive msg :" + message.what);
            // Only message 18 is acted on, by forwarding event 36 to the state machine. Other
            // messages are logged and dropped.
            if (message.what == 18) {
                final ClientStateMachine stateMachine = RemoteAppServer.this.stateMachine;
                if (stateMachine != null) {
                    Logger2.i("RemoteAppServer", "CountDownHandler send LOCAL_DISCONNECT to state matchine");
                    stateMachine.sendEvent(36);
                } else {
                    Logger2.i("RemoteAppServer", "CountDownHandler state matchine is null");
                }
            }
        }
    }
}
