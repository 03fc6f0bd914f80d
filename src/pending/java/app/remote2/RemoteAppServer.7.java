package app.remote2;

import android.text.TextUtils;
import android.util.Base64;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.callback2.ConnectionCallback;
import app.callback3.ExtendedTransport;
import app.cipherutil.ArrayUtils;
import app.cipherutil.EmptyDecryptor;
import app.crypto2.AesEncryptor;
import app.crypto2.Encryptor;
import app.decryption.Decryptor;
import app.ltkcipher.LtkDecryptor;
import app.remote.LocalAppClient;
import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointKey;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.bonjour.CountedValue;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONException;
import org.json.JSONObject;
import trace.session.TraceManager;
import transmitter.PubSubLog;
import wifi.p2p.governor.P2pConfig;

public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {

    public static final class CommonInfo {
        public final byte[] idHash;
        public final byte[] ltk;
        public final String name;
        public final String address;
        public final int flags;
        public final byte[] extraData;
        public boolean verified = false;
        public String alias;

        public CommonInfo(byte[] idHash, byte[] ltk, String name, String address, int flags, byte[] extraData) {
            // Arrays are copied so that later changes by the caller do not reach this object.
            this.idHash = idHash == null ? null : idHash.clone();
            this.name = name;
            // only the first 32 bytes of the ltk are kept
            this.ltk = ltk == null || ltk.length < 32 ? null : new byte[32];
            if (ltk != null && ltk.length >= 32) {
                System.arraycopy(ltk, 0, this.ltk, 0, 32);
            }
            this.address = address;
            this.flags = flags;
            this.extraData = extraData == null ? null : extraData.clone();
        }
    }

    public volatile P2pConfig connection = null;
    public LocalAppClient connection2;

    public volatile CommonInfo commonInfo;

    public volatile String traceId;

    public volatile int state = 0;

    public volatile long lastActiveTime = -1L;

    public volatile boolean connected2 = false;

    public final ScanResultListener service;

    public String address = null;

    public final int serviceType;

    public final Object lock = new Object();

    public int connectResult = -128;

    public volatile boolean busy = false;

    public volatile AppServerStatusEnum status = AppServerStatusEnum.DISCONNECTED;

    public final ConcurrentHashMap endPoints = new ConcurrentHashMap();

    public final AtomicReference<EndPointKey> cipherHolder = new AtomicReference();


    @Override
    public final void onEndPointLost(EndPoint endPoint) {
    }

    /**
     * Only security modes 2 and 3 are authenticated; every other mode fails with -1.
     */
    public final int authEndPoint(EndPoint governor) {
        switch (governor.securityMode) {
            case 2:
            case 3:
                return authEndPointOnTrans(governor);
        }
        return -1;
    }

    /**
     * Challenge-response against the shared LTK: 15 random bytes are encrypted, written to
     * attribute 13, and the reply read from attribute 13 must decrypt to the same bytes. Returns 0
     * on success, the nonzero write result if the write fails, and -1 for every other failure.
     */
    public final int authEndPointOnTrans(EndPoint governor) {
        TraceManager.Holder.INSTANCE.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_AUTH);
        long startTime = System.currentTimeMillis();
        byte[] bArr = new byte[15];
        new SecureRandom().nextBytes(bArr);
        EndPointKey ver = this.cipherHolder.get();
        Logger2.info("client_trans", "encryptBeforeEnabled with version:" + ver);
        // The encryptor is picked by the same supportsLevel3 check used for the decryptor below,
        // so both directions use the same scheme. If no 32-byte LTK is held, a different Encryptor
        // is returned and an error is logged.
        byte[] data = (EndPointVersionUtils.supportsLevel3(ver) ? createUwbLtkEncryptor() : createLtkEncryptor()).encrypt(bArr);
        if (data == null) {
            Logger2.error("RemoteAppServer", "auth failed 002");
            return -1;
        }
        byte[] bArrayBuildAppAuthWrite = null;
        // cipherHolder is read again here, so another thread may have replaced it since the
        // previous read. verCipher must not be null, or verCipher.type throws a
        // NullPointerException.
        EndPointKey verCipher = this.cipherHolder.get();
        Logger2.info("RemoteAppServer", "authEndPointOnTrans mcVersion is " + verCipher);
        try {
            String strEncodeToString = Base64.encodeToString(data, 0);
            // The request format is protobuf after version 13 and JSON with key "data" otherwise.
            // The same check below selects the matching reply format.
            if (EndPointVersionUtils.isVersionAfter13(electEndPoint())) {
                bArrayBuildAppAuthWrite = ConnectionProto.AppAuthWrite.newBuilder().setData(strEncodeToString).setIdHash(ByteString.copyFrom(getShortIdHash())).build().toByteArray();
            } else {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("data", strEncodeToString);
                bArrayBuildAppAuthWrite = jSONObject.toString().getBytes();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int writeResult = ((MiConnectService) this.service).attributeManager.writeAttribute(this.serviceType, 13, bArrayBuildAppAuthWrite, governor, getEncryptor(verCipher.type));
        if (writeResult != 0) {
            Logger2.error("RemoteAppServer", "auth failed 003");
            return writeResult;
        }
        byte[] bytesAttribute = ((MiConnectService) this.service).attributeManager.readAttribute(this.serviceType, 13, governor, createDecryptor(verCipher.type, verCipher.subType));
        if (bytesAttribute == null || bytesAttribute.length <= 0) {
            Logger2.error("RemoteAppServer", "auth failed 004");
            return -1;
        }
        String jsonKey = null;
        try {
            if (EndPointVersionUtils.isVersionAfter13(electEndPoint())) {
                if (bytesAttribute.length > 0) {
                    jsonKey = ConnectionProto.AppAuthRead.parseFrom(bytesAttribute).getResponse();
                }
            } else {
                JSONObject jSONObject2 = new JSONObject(new String(bytesAttribute));
                jsonKey = jSONObject2.optString("res");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(jsonKey)) {
            Logger2.error("RemoteAppServer", "auth failed 005");
            return -1;
        }
        // Malformed Base64 throws IllegalArgumentException here, outside any try block, so it
        // reaches the caller.
        byte[] bArrDecode = Base64.decode(jsonKey, 0);
        if (bArrDecode == null) {
            Logger2.info("RemoteAppServer", "auth failed 006");
            return -1;
        }
        EndPointKey ver2 = this.cipherHolder.get();
        Logger2.info("client_trans", "decryptBeforeEnabled with version:" + ver2);
        // Must pick the decryptor matching the encryptor chosen above. Both choices depend on
        // supportsLevel3, but of separate reads of cipherHolder.
        byte[] bArr2 = (EndPointVersionUtils.supportsLevel3(ver2) ? getLtkDecryptor() : getLtkDecryptor2()).decrypt(bArrDecode);
        if (bArr2 == null) {
            Logger2.info("RemoteAppServer", "auth failed 007");
            return -1;
        }
        // the peer answers with the challenge whose first byte is incremented
        bArr2[0] = (byte) ((bArr2[0] - 1) & 255);
        // bArr2 is changed in place, so after this point it no longer holds the decrypted reply.
        if (ArrayUtils.isEqual(bArr, bArr2)) {
            Logger2.info("RemoteAppServer", "auth success " + (System.currentTimeMillis() - startTime));
            return 0;
        }
        Logger2.error("RemoteAppServer", "auth failed 008");
        return -1;
    }

    @Override
    public final ConnectionCallback getConnectionCallback() {
        return this.callback;
    }

    public final Encryptor createLtkEncryptor() {
        // commonInfo is volatile, so it is read once into a local. The null check and the use then
        // see the same object.
        CommonInfo commonInfo = this.commonInfo;
        if (commonInfo != null && commonInfo.ltk != null) {
            // The key is cloned so that the encryptor cannot alter commonInfo.ltk.
            return new AesEncryptor((byte[]) commonInfo.ltk.clone());
        }
        Logger2.error("RemoteAppServer", "-ltkEncryptor- ltk is null !");
        return new PubSubLog();
    }

    public final Encryptor createUwbLtkEncryptor() {
        CommonInfo commonInfo = this.commonInfo;
        if (commonInfo != null && commonInfo.ltk != null) {
            return new UwbBleAdvHelper((byte[]) commonInfo.ltk.clone());
        }
        Logger2.error("RemoteAppServer", "-ltkEncryptor- ltk is null !");
        return new PubSubLog();
    }

    public final Decryptor getLtkDecryptor2() {
        CommonInfo commonInfo = this.commonInfo;
        if (commonInfo == null || commonInfo.ltk == null) {
            Logger2.error("RemoteAppServer", "-ltkDecryptor- ltk is null !");
            return new EmptyDecryptor();
        }
        return new LtkDecryptor((byte[]) commonInfo.ltk.clone());
    }

    @Override
    public final void requestPairing(EndPoint governor) {
        this.busy = governor.governor.requestConnection(2, governor);
    }

    @Override
    public final byte[] getSessionKey() {
        Logger2.verbose("RemoteAppServer", "bypass fetchAppCommData");
        AppSettingRecord appSettingRecord = getPolicy();
        if (appSettingRecord != null) {
            return appSettingRecord.appPrivSetting;
        }
        Logger2.error("RemoteAppServer", "fetchAppCommData return byte[0]");
        // Without a policy an empty array is returned, never null.
        return new byte[0];
    }

    /**
     * Returns null when there is no public key or when building the message throws.
     */
    public final byte[] buildAppPairWrite() {
        byte[] bytesAttribute = ((MiConnectService) this.service).getPublicKeyBytes();
        if (bytesAttribute == null) {
            Logger2.error("RemoteAppServer", "buildAppPairWrite pubKey is null!");
            return null;
        }
        byte[] bArrayToByteArray = null;
        try {
            String strEncodeToString = Base64.encodeToString(bytesAttribute, 0);
            // A null connection2 throws a NullPointerException, which is caught below and leads to
            // a null return.
            String strEncodeToString2 = Base64.encodeToString(this.connection2.getRandomKey(), 0);
            if (EndPointVersionUtils.isVersionAfter13(electEndPoint())) {
                bArrayToByteArray = ConnectionProto.AppPairWrite.newBuilder().setVer(0).setPa(strEncodeToString).setNa(strEncodeToString2).setIdHash(ByteString.copyFrom(getShortIdHash())).build().toByteArray();
            } else {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("Pa", strEncodeToString);
                jSONObject.put("Na", strEncodeToString2);
                bArrayToByteArray = jSONObject.toString().getBytes();
            }
            Logger2.debugHex("RemoteAppServer", "Pa : " + PrivacyUtils2.hexDump(bytesAttribute.length, bytesAttribute));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bArrayToByteArray;
    }

    /**
     * putOpt skips null values, so a null ssid, password or mac is simply left out. Returns null
     * when there is no connection or JSON fails.
     */
    public final String p2pConfigToString() {
        if (this.connection != null) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.putOpt("effective_period", this.lastActiveTime);
                jSONObject.putOpt("go_ssid", this.connection.ssid);
                jSONObject.putOpt("go_psk", this.connection.password);
                jSONObject.putOpt("go_mac", this.connection.macAddress);
                jSONObject.putOpt("go_freq", this.connection.frequency);
                jSONObject.putOpt("p2p_5GBand", Boolean.valueOf(this.connection.use5GBand));
                return jSONObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger2.error("RemoteAppServer", "p2PConfigToString error!");
        return null;
    }

    public final JSONObject buildCommJson(int connectionType, int commType, int linkType, byte[] extraData) {
        JSONObject jSONObjectBuildDeviceInfo = buildDeviceInfo(connectionType, extraData);
        try {
            jSONObjectBuildDeviceInfo.put("commType", commType);
            // linkType is included only when it is positive.
            if (linkType > 0) {
                jSONObjectBuildDeviceInfo.put("linkType", linkType);
            }
            putChannelInfo(commType, jSONObjectBuildDeviceInfo);
            return jSONObjectBuildDeviceInfo;
        } catch (Throwable th) {
            th.printStackTrace();
            return jSONObjectBuildDeviceInfo;
        }
    }

    /**
     * Two endpoints belong together when the first 3 bytes of their idHash match. When the
     * endpoint has no idHash, it is compared with the stored endpoint of the same discovery type.
     */
    public final boolean belongsToMe(EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.error("RemoteAppServer", "-belongsToMe- endPoint is null");
            return false;
        }
        if (this.commonInfo == null) {
            Logger2.error("RemoteAppServer", "-belongsToMe- endPointCommonInfo is null");
            return false;
        } else if (endPoint.getIdHash() != null && endPoint.getIdHash().length > 0) {
            byte[] idHash = endPoint.getIdHash();
            byte[] bArr2 = this.commonInfo.idHash;
            if (idHash == null || bArr2 == null || idHash.length < 3 || bArr2.length < 3) {
                return false;
            }
            // Only 3 bytes are compared. For example, hashes starting with the same three bytes
            // match even if the rest differs.
            for (int i = 0; i < 3; i++) {
                if (idHash[i] != bArr2[i]) {
                    return false;
                }
            }
            return true;
        } else if (endPoint.governor == null) {
            Logger2.error("RemoteAppServer", "-belongsToMe- endPoint.getGovernor() is null");
            return false;
        } else {
            EndPoint endPoint2 = (EndPoint) this.endPoints.get(AppDiscTypeEnum.valueOf(endPoint.discType.getId()));
            if (endPoint2 == null) {
                return false;
            }
            Logger2.info("RemoteAppServer", "-belongsToMe- compare by brother endPoint");
            return endPoint2.equals(endPoint);
        }
    }

    @Override
    public final void setServerStatus(AppServerStatusEnum appServerStatusEnum) {
        Logger2.verbose("RemoteAppServer", "setStatus " + appServerStatusEnum);
        // serviceType 7 never touches the connection counter, but its status is still stored at
        // the end.
        if (this.serviceType != 7) {
            AppServerStatusEnum appServerStatusEnum2 = this.status;
            Logger2.verbose("RemoteAppServer", "last status: " + appServerStatusEnum2 + " satatus: " + appServerStatusEnum);
            // Acts only on a real change. DISCONNECTED counts only when the previous status was
            // CONNECTED, so CONNECTING to DISCONNECTED leaves the counter alone.
            if (appServerStatusEnum2 != appServerStatusEnum && (appServerStatusEnum != AppServerStatusEnum.DISCONNECTED || appServerStatusEnum2 == AppServerStatusEnum.CONNECTED)) {
                int i = this.serviceType;
                if (appServerStatusEnum == AppServerStatusEnum.DISCONNECTED) {
                    MiConnectService miConnectService = (MiConnectService) this.service;
                    if (miConnectService.connectionCounter == null) {
                        Logger2.error("MiConnectService", "ConnectionCountObserver is null");
                    } else {
                        if (i == 8 && !miConnectService.isScreenOn()) {
                            miConnectService.discoveryManager.changeState(2);
                        }
                        // The counter is a plain int, so its read-modify-write is done under
                        // discoveryLock.
                        synchronized (miConnectService.discoveryLock) {
                            int i2 = miConnectService.connectionCounter.count;
                            Logger2.verbose("MiConnectService", "decreaseConnectionCount get " + i2);
                            // onConnectionCountChanged fires only when the count reaches 0. For
                            // example 2 becomes 1 silently, and 1 becomes 0 with notification. A
                            // count already at or below 0 is reset to 0 without notification.
                            if (i2 > 1) {
                                Logger2.info("MiConnectService", "count > 1, not call CountChanged");
                                miConnectService.connectionCounter.count--;
                            } else if (i2 == 1) {
                                int i3 = miConnectService.connectionCounter.count - 1;
                                miConnectService.connectionCounter.count = i3;
                                miConnectService.onConnectionCountChanged(i3);
                            } else {
                                Logger2.error("MiConnectService", "error, count < = 0 set 0");
                                miConnectService.connectionCounter.count = 0;
                            }
                        }
                    }
                } else if (appServerStatusEnum == AppServerStatusEnum.CONNECTED) {
                    MiConnectService miConnectService2 = (MiConnectService) this.service;
                    if (miConnectService2.connectionCounter == null) {
                        Logger2.error("MiConnectService", "ConnectionCountObserver is null");
                    } else {
                        if (i == 8) {
                            miConnectService2.screenOffFlag.set(true);
                        }
                        synchronized (miConnectService2.discoveryLock) {
                            CountedValue countedValue = miConnectService2.connectionCounter;
                            // Notifies only when the count reaches 1 or less. For example 0
                            // becomes 1 with notification, and 1 becomes 2 silently.
                            int i4 = countedValue.count + 1;
                            countedValue.count = i4;
                            Logger2.info("MiConnectService", "after increaseConnectionCount " + i4);
                            if (i4 > 1) {
                                Logger2.info("MiConnectService", "count > 1, not call CountChanged " + i4);
                            } else {
                                miConnectService2.onConnectionCountChanged(i4);
                            }
                        }
                    }
                }
            }
        }
        // Stored for every service type, after the counter update.
        this.status = appServerStatusEnum;
    }

}
