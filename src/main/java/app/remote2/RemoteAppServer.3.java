package app.remote2;

import android.bluetooth.BluetoothDevice;
import android.net.wifi.p2p.WifiP2pDevice;
import android.text.TextUtils;

import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.AttributeManager;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointKey;
import com.xiaomi.mi_connect_service.EndPointStore;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.app_interceptor.FlowFlag;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.PriorityTableInit;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.wearable.wear.api.DataParser;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.StateMachine2;
import app.ble3.SystemPropertyUtil;
import app.remote.LocalAppClient;
import app.crypto2.Encryptor;
import connect.dispatch.IdentityCipher;
import identity.ByteArrays;
import trace.session.TraceManager;
import account.cert.AccountModule2;
import account.cert.AccountTracker;
import wifi.p2p.governor.P2pConfig;
import wifi.p2p.governor.P2pManager;
import app.callback3.AbstractLink;
import app.callback3.Link;
import app.callback3.ExtendedTransport;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks one remote app's endpoints by discovery type and elects the highest-priority one for
 * sending device info and storing.
 */
public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {
    public volatile CommonInfo commonInfo;
    public volatile String traceId;
    public LocalAppClient connection2;
    public CountDownLatch connectLatch;
    public ClientStateMachine stateMachine;
    public volatile P2pConfig connection = null;
    public volatile int state = 0;
    public volatile long timestamp = -1L;
    public volatile boolean endPointFlag = false;
    public volatile boolean connected2 = false;
    public int connectResult = -128;
    public boolean hasHeaderByte = false;
    public String bonjourIp = null;
    public boolean isNameChanged = false;
    public boolean authenticated = false;
    public final ConcurrentHashMap<AppDiscTypeEnum, EndPoint> endPoints = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<AppDiscTypeEnum, EndPoint> connectedEndPoints = new ConcurrentHashMap<>();
    public final AtomicReference<EndPointKey> cipherHolder = new AtomicReference<>();
    public final Object ipLock = new Object();
    public final AtomicReference<EndPoint> pendingEndPoint = new AtomicReference<>();
    public final ServerNameHelper deviceHolder;
    public volatile boolean isPendingFound;
    public final ScanResultListener service;
    public final int serviceType;
    public final int requestId;
    public UUID sessionUuid;
    public final ConcurrentHashMap<FlowFlag, AbstractLink> flowHandlers;

    /**
     * Snapshot of the remote peer built from endpoint sightings. The key, when present, is exactly
     * 32 bytes.
     */
    public static final class CommonInfo {
        public String alias;
        public boolean verified = false;
        public final byte[] idHash;
        public final String name;
        public final byte[] ltk;
        public final String address;
        public final int flags;
        public final byte[] extraData;

        public CommonInfo(byte[] idHash, byte[] ltk, String name, String address, int flags, byte[] extra) {
            // The id hash and extra data are cloned, so later changes to the caller's arrays do
            // not reach this record.
            this.idHash = idHash != null ? idHash.clone() : null;
            this.name = name != null ? name : null;
            // only the first 32 bytes of the key are kept
            if (ltk != null && ltk.length >= 32) {
                this.ltk = new byte[32];
                System.arraycopy(ltk, 0, this.ltk, 0, 32);
            } else {
                // A key shorter than 32 bytes is dropped, not padded. A 48-byte key keeps its
                // first 32 bytes, while a 16-byte key leaves ltk null.
                this.ltk = null;
            }

            this.address = address;
            this.flags = flags;
            this.extraData = extra != null ? extra.clone() : null;
        }
    }

    public final JSONObject buildDeviceInfo(int commType, byte[] id) {
        JSONObject msg = new JSONObject();

        try {
            if (commType == 1) {
                msg.put("basicSupportPair", true);
            }

            msg.put("name", ((MiConnectService) this.service).deviceName);
            if (id != null) {
                // Bytes become text through the platform default charset.
                msg.put("idHash", new String(id));
            }

            msg.put("tes", this.connected2);
            msg.put("sId", this.traceId);
            msg.put("ver", 768);
            // Levels 0 and -1 add no connLevel entry.
            if (commType != 0 && commType != -1) {
                msg.put("connLevel", ConnLevel.toName(commType));
            }

            AppSettingRecord settings = this.connection2.getAppSetting();
            if (settings != null && settings.appPrivSetting != null) {
                msg.put("prvData", new String(settings.appPrivSetting));
            }

            msg.put("type", DeviceConstants.deviceType);
            msg.put("isLogin", ((AccountModule2) AccountTracker.getInstance(MyApplication.getContext())).hasAccount());
        } catch (Exception e) {
            Logger2.error("RemoteAppServer", "buildDeviceInfo error:" + e);
        }

        Logger2.verbose("RemoteAppServer", "device info base: " + msg);
        return msg;
    }

    public final void storeEndPoint() {
        EndPoint connectedEndPoint = this.electEndPoint();
        if (connectedEndPoint == null) {
            Logger2.error("RemoteAppServer", "-storeEndPoint- endPoint is null");
            return;
        }
        if (this.getIdHash() == null) {
            Logger2.error("RemoteAppServer", "-storeEndPoint- endPoint.getIdHash is null");
            return;
        }
        boolean nameNeedUpdate = false;
        String name = this.deviceHolder.nameRecord.name;
        if (!TextUtils.isEmpty(name) && !name.equals(connectedEndPoint.name)) {
            connectedEndPoint.name = name;
            nameNeedUpdate = true;
        }

        Logger2.debug("RemoteAppServer", "storeEndPoint name: " + connectedEndPoint.name);
        int off = 0;
        if (this.commonInfo != null) {
            off = this.commonInfo.flags;
            connectedEndPoint.state = off;
        }

        // Exits unless the name changed, or both of these hold: pairing is flagged or the flags
        // are a valid priority type, and the name changed or authentication succeeded. && binds
        // tighter than ||, so the two inner pairs group before the outer test.
        if (!nameNeedUpdate && (!this.endPointFlag && !PriorityTableInit.isValidType(off)
                || !this.isNameChanged && !this.authenticated)) {
            Logger2.debug("RemoteAppServer", "storeEndPoint exit on " + this.endPointFlag + ", " + this.isNameChanged
                    + ", " + this.authenticated);
            return;
        }

        // Both markers are cleared once they pass the gate, so a second call with no new change
        // returns early at the check above.
        this.isNameChanged = false;
        this.authenticated = false;
        // The physical address is kept as a verified alias only when the info's id hash matches
        // the elected endpoint exactly.
        if (this.commonInfo != null && Arrays.equals(this.commonInfo.idHash, connectedEndPoint.getIdHash())
                && !TextUtils.isEmpty(connectedEndPoint.physicalBtAddr)) {
            Logger2.info("RemoteAppServer", "Save " + connectedEndPoint.name + " physical BtAddr success");
            CommonInfo info = this.commonInfo;
            info.alias = connectedEndPoint.physicalBtAddr;
            info.verified = true;
        }

        // Network details are stored only in state 4 with a P2P config that converts to a string.
        // Every other case stores an invitation instead.
        if (this.state == 4 && this.connection != null) {
            String netInfoString = this.p2pConfigToString();
            if (netInfoString != null) {
                byte[] ltk = this.getLtk();
                CommonInfo info = this.commonInfo;
                EndPointStore.Holder.INSTANCE.storeEndPointWithData(MyApplication.getContext(), connectedEndPoint, 4,
                        netInfoString, ltk, info == null ? null : info.name);
            } else {
                byte[] ltk = this.getLtk();
                CommonInfo info = this.commonInfo;
                EndPointStore.Holder.INSTANCE.storeInvitation(MyApplication.getContext(), connectedEndPoint, ltk,
                        info == null ? null : info.name, false);
            }
        } else {
            byte[] ltk = this.getLtk();
            CommonInfo info = this.commonInfo;
            EndPointStore.Holder.INSTANCE.storeInvitation(MyApplication.getContext(), connectedEndPoint, ltk,
                    info == null ? null : info.name, false);
        }

        Logger2.verbose("RemoteAppServer", "storeEndPoint " + connectedEndPoint.name + " id-hash " + Arrays.toString(this.getIdHash()));
    }

    @Override
    public final int connectWithParams(EndPoint endPoint, int connectionId, int commType, int connHandleRecovery, int wifiFrequency) {
        int ret = 0;
        if (endPoint == null) {
            Logger2.warning("RemoteAppServer", "bypass sendDeviceInfo endPoint is null");
            return -1;
        }
        this.fetchRemoteCommonInfo(endPoint);
        TraceManager.Holder.INSTANCE.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_SEND_DEVICE_INFO);
        Logger2.debug("RemoteAppServer", "sendDeviceInfoInnerWithCommType, endPoint version = " + endPoint.versionMajor + "." + endPoint.versionMinor + ",commType = " + commType);
        // Only peers above version 1.1 get device info. 1.2 and 2.0 are sent it, but 1.1 and 1.0
        // skip the write and still return 0.
        if (endPoint.versionMajor > 1 || endPoint.versionMajor == 1 && endPoint.versionMinor > 1) {
            JSONObject deviceInfo = this.buildCommJson(connectionId, commType, connHandleRecovery, this.getLocalId());
            if (endPoint.wifiMac != null) {
                WifiGovernor wifiGovernor = ((MiConnectService) this.service).wifiGovernor;
                P2pConfig netInfo = wifiGovernor.getWifiP2pConfig();
                // The wifi address is added only when the peer's MAC matches the local P2P config,
                // ignoring case, and a P2P peer is connected.
                if (netInfo != null && endPoint.wifiMac.equalsIgnoreCase(netInfo.macAddress)) {
                    P2pManager p2pManager = wifiGovernor.p2pManager;
                    WifiP2pDevice hostDevice = p2pManager != null ? p2pManager.connectedPeer : null;
                    if (hostDevice != null) {
                        try {
                            deviceInfo.putOpt("wifiAddress", hostDevice.deviceAddress);
                        } catch (JSONException e) {
                            Logger2.error("RemoteAppServer", "sendDeviceInfo set wifiAddress failed", e);
                        }
                    }
                }
            }

            CommonInfo info = this.commonInfo;
            byte[] extra = info != null ? info.extraData : null;

            if (this.getVerifyStatusFromBytes(extra, this.getShortIdHash()).getCode() == 1) {
                try {
                    deviceInfo.putOpt("verifyStatus", 1);
                } catch (JSONException e) {
                    Logger2.error("RemoteAppServer", "sendDeviceInfo set verifyStatus failed", e);
                }
            }

            try {
                deviceInfo.putOpt("serialNumber", wifiFrequency);
            } catch (JSONException e) {
                Logger2.error("RemoteAppServer", "sendDeviceInfo set serialnumber failed", e);
            }

            // The encryptor is chosen by the stored key's version here, while authenticate chooses
            // it by the endpoint's major version.
            EndPointKey removedAtomicKey = this.cipherHolder.get();

            int result = AttributeManager.writeAttribute(this.serviceType, 12, deviceInfo.toString().getBytes(), endPoint, this.getEncryptor(removedAtomicKey.version));
            if (result != 0) {
                Logger2.error("RemoteAppServer", "Send device info failed with ret value = " + result);
                ret = result;
            }
        }
        return ret;
    }

    public final void disconnect() {
        {
            EndPoint electedEndPoint = this.electEndPoint();
            if (electedEndPoint != null) {
                CommonInfo info = this.commonInfo;
                if (info != null) {
                    Logger2.verbose("RemoteAppServer", "disconnect " + this + " " + electedEndPoint.toString() + " " + SystemPropertyUtil.hexOf(info.idHash));
                }
            }
        }

        StateMachine2 stateMachine = this.stateMachine;
        // If the state machine is not ready, event 6 is not sent and nothing is torn down.
        if (stateMachine != null && stateMachine.isReady()) {
            stateMachine.sendEvent(6);
        } else {
            Logger2.error("RemoteAppServer", "remoteAppServerStateMachine has not been init completely.");
        }
    }

    public final byte[] trimPayload(byte[] data) {
        if (data != null && data.length != 0) {
            // With a header byte, the first byte is dropped, so [h,a,b] becomes [a,b]. Without it,
            // only a 3-byte payload is cut, to its first two bytes. Other lengths are copied
            // whole. A null or empty array is returned as the same reference.
            return this.hasHeaderByte ? Arrays.copyOfRange(data, 1, data.length) : Arrays.copyOfRange(data, 0, data.length == 3 ? 2 : data.length);
        } else {
            return data;
        }
    }

    @Override
    public final int authenticate(EndPoint endPoint, String wifiMac) {
        // Only the last six characters of the address are logged.
        Logger2.info("RemoteAppServer", "[sendDeviceInfoWithBtAddr] commType:" + 1 + ",btAddr:" + DataParser.lastSixChars(wifiMac));
        int ret = 0;
        if (endPoint == null) {
            Logger2.warning("RemoteAppServer", "bypass sendDeviceInfo endPoint is null");
            return -1;
        }
        this.fetchRemoteCommonInfo(endPoint);
        TraceManager.Holder.INSTANCE.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_SEND_DEVICE_INFO);
        Logger2.debug("RemoteAppServer", "sendDeviceInfoInnerWithBtAddr, endPoint version = " + endPoint.versionMajor + "." + endPoint.versionMinor);
        if (endPoint.versionMajor > 1 || endPoint.versionMajor == 1 && endPoint.versionMinor > 1) {
            JSONObject deviceInfo = this.buildDeviceInfo(1, this.getLocalId());

            try {
                deviceInfo.put("commType", 1);
                deviceInfo.put("btAddr", wifiMac);
                this.putChannelInfo(1, deviceInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Here the major version serves as the port. When connected, a 1.x peer gets the
            // compat encryptor and a 3.x peer gets the UWB LTK one.
            int result = AttributeManager.writeAttribute(this.serviceType, 12, deviceInfo.toString().getBytes(), endPoint, this.getEncryptor(endPoint.versionMajor));
            if (result != 0) {
                Logger2.error("RemoteAppServer", "Send device info failed with ret value = " + result);
                ret = result;
            }
        }
        return ret;
    }

    public final void disconnectLevel(int connLevel) {
        Logger2.info("RemoteAppServer", "disconnect connLevel:".concat(ConnLevel.toName(connLevel)));
        ConcurrentHashMap<FlowFlag, AbstractLink> flowHandlers = this.flowHandlers;
        // Every flow handler takes the same level. With none registered, nothing happens.
        if (flowHandlers != null && flowHandlers.size() > 0) {
            for (AbstractLink link : flowHandlers.values()) {
                link.setMode(connLevel);
            }
        }
    }

    public final boolean updateEndPoint(EndPoint lastOne, EndPoint curOne) {
        boolean updated = false;
        Logger2.verbose("RemoteAppServer", "-update-");
        if (lastOne != null && curOne != null) {
            if (lastOne.discType.getId() != curOne.discType.getId()) {
                Logger2.error("RemoteAppServer", "can not update endpoints from different dicType !!!! last is " + AppDiscTypeEnum.valueOf(lastOne.discType.getId()) + ",cur is " + AppDiscTypeEnum.valueOf(curOne.discType.getId()));
                return false;
            }
            // Governors are compared by reference, so an equal but separate governor is rejected.
            if (lastOne.governor != curOne.governor) {
                Logger2.error("RemoteAppServer", "can not update endpoints from different governor !!!! last is " + lastOne.governor + ".cur is " + curOne.governor);
                return false;
            }
            // An endpoint with flags 4 whose physical address equals its BLE address cannot be
            // overwritten.
            if (lastOne.flags == 4 && !TextUtils.isEmpty(lastOne.physicalBtAddr)) {
                BluetoothDevice bleDevice = lastOne.bleDevice;
                if (bleDevice != null
                        && !TextUtils.isEmpty(bleDevice.getAddress())
                        && lastOne.bleDevice.getAddress().equals(lastOne.physicalBtAddr)) {
                    Logger2.info("RemoteAppServer", "can not update ble addr endPoint into bt addr endPoint !!!! last is " + lastOne.name + ".cur is " + curOne.name);
                    return false;
                }
            }

            // The governor update runs under ipLock, so it cannot interleave with the info rebuild
            // in onEndPointFound2.
            synchronized (ipLock) {
                IGovernor governor = lastOne.governor;
                if (governor == null) {
                    Logger2.error("EndPoint", "-update- my governor is null !!!");
                } else {
                    updated = governor.updateEndPoint(lastOne, curOne);
                }
                return updated;
            }
        }
        Logger2.error("RemoteAppServer", "update the endPoint is null");
        return false;
    }

    @Override
    public final int createSession() {
        return 0;
    }

    public final EndPoint electEndPoint() {
        AppDiscTypeEnum connectingType = AppDiscTypeEnum.NONE;
        Map<AppDiscTypeEnum, EndPoint> endPoints = new HashMap<>();
        endPoints.putAll(this.endPoints);
        // Connected endpoints are copied after advertised ones, so for the same discovery type the
        // connected entry wins.
        endPoints.putAll(this.connectedEndPoints);
        EndPoint connectingEndPoint = null;

        for (Map.Entry<AppDiscTypeEnum, EndPoint> entry : endPoints.entrySet()) {
            // Strict > keeps the first of equal-priority types, and HashMap order decides which is
            // first. A type whose priority is not above NONE is never elected.
            if (entry.getKey().isSupportComm() && entry.getKey().getPriority() > connectingType.getPriority()) {
                connectingType = entry.getKey();
                connectingEndPoint = entry.getValue();
            }
        }

        // The elected endpoint is changed in place: id hash, physical address, state and pairing
        // are overwritten from the shared info.
        if (connectingEndPoint != null) {
            CommonInfo info = this.commonInfo;
            if (info != null) {
                byte[] eidHash = connectingEndPoint.getIdHash();
                if (eidHash != null && eidHash.length > 0) {
                    // only replace the id hash with one at least as long
                    byte[] infoIdHash = info.idHash;
                    if (infoIdHash != null && infoIdHash.length >= eidHash.length) {
                        connectingEndPoint.setIdHash(infoIdHash);
                    }
                } else {
                    // An endpoint without an id hash takes the info's hash, which may itself be
                    // null.
                    connectingEndPoint.setIdHash(info.idHash);
                }

                if (!TextUtils.isEmpty(info.alias) && info.verified) {
                    connectingEndPoint.physicalBtAddr = info.alias;
                    Logger2.info("RemoteAppServer", "update EndPoint Physical Bt addr from info");
                }

                connectingEndPoint.state = info.flags;
            }
            connectingEndPoint.pairing = this.endPointFlag;
        }

        Logger2.verbose("RemoteAppServer", "elect endpoint:" + connectingEndPoint);
        Logger2.debug("RemoteAppServer", "elect endpoint adv = " + this.endPoints.size() + " conn = " + this.connectedEndPoints.size());
        return connectingEndPoint;
    }

    @Override
    public final int getRetryCount() {
        // The request id is reported as the retry count.
        return this.requestId;
    }

    public final byte[] encrypt2(byte[] data, int port, int attr) {
        Logger2.debug("RemoteAppServer", "encrypt: " + this.connected2);
        return this.getEncryptor(port).encrypt(data);
    }

    @Override
    public final void setLinkListener(Link listener) {
    }

    public final Encryptor getEncryptor(int port) {
        if (this.connected2) {
            // Ports 3 and up use the UWB LTK encryptor, and lower ports use the compat one. Before
            // the connection is established, every port gets IdentityCipher.
            if (port >= 3) {
                Logger2.debug("client_trans", "ltk encryptor");
                return this.createUwbLtkEncryptor();
            }
            Logger2.debug("client_trans", "compat encryptor");
            return this.createLtkEncryptor();
        }
        return new IdentityCipher();
    }

    @Override
    public final void setDiscoveryType(AppDiscTypeEnum discType) {
    }

    public final boolean onEndPointFound2(EndPoint endPoint) {
        boolean flag2 = false;
        if (endPoint == null) {
            Logger2.error("RemoteAppServer", "-endPointFound- endPoint can not be null!!!");
            return false;
        }
        this.setEndPointKey(endPoint);
        this.isPendingFound = false;
        EndPoint pendingEndPoint = this.pendingEndPoint.get();
        // A pending endpoint is cleared only by a sighting of the same discovery type.
        if (pendingEndPoint != null && AppDiscTypeEnum.valueOf(pendingEndPoint.discType.getId()) == AppDiscTypeEnum.valueOf(endPoint.discType.getId())) {
            this.pendingEndPoint.set(null);
        }

        AppDiscTypeEnum disType = AppDiscTypeEnum.valueOf(endPoint.discType.getId());
        boolean newEndPoint;
        boolean alreadyKnown;
        if (this.endPoints.get(disType) == null) {
            // A verified physical address is restored only when the stored id hash equals this
            // endpoint's exactly.
            if (commonInfo != null && commonInfo.verified && Arrays.equals(commonInfo.idHash, endPoint.getIdHash())) {
                Logger2.verbose("RemoteAppServer", "Load physical btAddr from commonInfo");
                endPoint.physicalBtAddr = commonInfo.alias;
            }

            this.endPoints.put(disType, endPoint);
            // The latch is released only once a P2P endpoint is known. A type first seen before
            // that does not release it.
            if (this.connectLatch != null && this.findP2pEndPoint() != null) {
                this.connectLatch.countDown();
            }
            alreadyKnown = false;
            newEndPoint = true;
        } else {
            newEndPoint = false;
            alreadyKnown = true;
        }

        if (alreadyKnown) {
            newEndPoint = this.updateEndPoint(this.endPoints.get(disType), endPoint) || newEndPoint;
        }

        boolean infoChanged;
        CommonInfo newInfo;
        // On the first sighting the info starts with flags 0 and counts as changed.
        if (this.commonInfo == null) {
            synchronized (this.ipLock) {
                newInfo = new CommonInfo(endPoint.getIdHash() != null ? endPoint.getIdHash().clone() : null,
                        this.fallbackKey(null),
                        this.resolveName(null),
                        endPoint.wifiMac, 0, endPoint.getExtraHash());
                infoChanged = true;
            }
        } else {
            synchronized (this.ipLock) {
                byte[] id = this.commonInfo.idHash;
                if (id == null && endPoint.getIdHash() != null) {
                    id = endPoint.getIdHash();
                    Logger2.debug("RemoteAppServer", "-updateCommonInfo- idHash updated,the old one is null");
                    infoChanged = true;
                } else if (id == null || endPoint.getIdHash() == null || endPoint.getIdHash().length <= id.length) {
                    infoChanged = false;
                } else {
                    id = endPoint.getIdHash();
                    Logger2.debug("RemoteAppServer", "-updateCommonInfo- idHash updated,the old one is shorter");
                    infoChanged = true;
                }

                String address = this.commonInfo.address;
                if (!TextUtils.isEmpty(endPoint.wifiMac)) {
                    address = endPoint.wifiMac;
                }

                int flag = this.commonInfo.flags;

                byte[] extra = this.commonInfo.extraData;
                // Extra data is swapped whenever the stored bytes do not match as a prefix of the
                // endpoint's, and that counts as a change.
                if (!ByteArrays.prefixMatches(extra, endPoint.getExtraHash())) {
                    extra = endPoint.getExtraHash();
                    infoChanged = true;
                }

                // A fresh CommonInfo is built, never mutated. Its constructor starts alias as null
                // and verified as false, so both are reset on every sighting handled here.
                newInfo = new CommonInfo(id,
                        this.fallbackKey(null),
                        this.resolveName(null), address, flag, extra);
            }
        }
        this.commonInfo = newInfo;
        Logger2.verbose("RemoteAppServer", "endPointCommonInfo 3 id " + (newInfo.idHash == null ? "null" : new String(newInfo.idHash)) + " uid " + (newInfo.extraData == null ? "null" : PrivacyUtils2.bytesToHexString(newInfo.extraData)));

        boolean changed = infoChanged || newEndPoint;
        boolean nameFound = deviceHolder.onNameFound2(endPoint.name, endPoint.valid, endPoint.getIdHash());
        // flag2 is never set, so this is true exactly when the info changed, the endpoint is new
        // or updated, or the name helper reports a find.
        return changed || nameFound ? true : flag2;
    }

    @Override
    public final byte[] getLocalKey() {
        byte[] ShortIdHash = getLocalId();
        // A null or empty id is still returned. Callers must handle it.
        if (ShortIdHash == null || ShortIdHash.length < 1) {
            Logger2.warning("RemoteAppServer", "fetchIdHash > empty");
        }
        return ShortIdHash;
    }
}
