package app.remote2;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Base64;
import app.ble3.ByteUtils;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.callback3.ExtendedTransport;
import app.remote.LocalAppClient;
import com.xiaomi.mi_connect_service.AbilityInfoNegotiator;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.AppSettings;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.bonjour.v3.BonjourGovernor;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.constant.ConnUuids;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import identity.DiscoverySession2;
import identity.MiIdentityManager;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONException;
import org.json.JSONObject;
import wifi.p2p.governor.P2pConfig;

public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {

    public volatile int state = 0;

    public volatile boolean busy = false;

    public volatile boolean connected;

    public volatile CommonInfo commonInfo;

    public AbilityInfoNegotiator abilityListener;
    public LocalAppClient connection2;
    /**
     * Holds at most one endpoint per discovery type. ConcurrentHashMap rejects null keys and
     * values.
     */
    public final ConcurrentHashMap<AppDiscTypeEnum, EndPoint> endPoints = new ConcurrentHashMap<>();
    /**
     * Keys are AppDiscTypeEnum values, as removeEndPoint uses them.
     */
    public final ConcurrentHashMap connectedEndPoints = new ConcurrentHashMap<>();
    public final Object endPointLock = new Object();
    public final AtomicReference<EndPoint> activeEndPoint = new AtomicReference<>();
    public final AtomicReference<EndPoint> secondaryEndPoint = new AtomicReference<>();
    public boolean hasLyra;
    public volatile String serverName;
    public final ScanResultListener service;
    public final int serviceType;
    public final int requestId;

    public static final class CommonInfo {
        public final byte[] idHash;
        public final byte[] ltk;
        public final String name;
        public boolean verified = false;

        public final String address;
        public final int flags;
        public final byte[] extraData;
        public String alias;

        public CommonInfo(byte[] idHash, byte[] ltk,
                          String name,
                          String address,
                          int flags,
                          byte[] extraData) {
            if (idHash != null) {
                // Cloned so that later changes to the caller's array do not show in this record.
                this.idHash = idHash.clone();
            } else {
                this.idHash = null;
            }
            if (name != null) {
                this.name = name;
            } else {
                this.name = null;
            }
            // Only the first 32 bytes of the key are kept.
            if (ltk != null && ltk.length >= 32) {
                this.ltk = new byte[32];
                System.arraycopy(ltk, 0, this.ltk, 0, 32);
            } else {
                // A key shorter than 32 bytes is dropped to null rather than padded.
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

    public final JSONObject buildEndPointInfo() {
        String serverName = deviceHolder.nameToReport.name;
        String ip = "";
        String wifiMac = "00:00:00:00:00:00";
        String bdAddr;
        byte[] payload = new byte[0];
        byte[] deviceIdHash = new byte[0];
        byte[] ltk = null;
        int deviceType = 0;
        int offset = 0;
        // MAX_VALUE marks a missing reading. These values go into the JSON unchanged when no
        // endpoint is elected.
        int rssi = Integer.MAX_VALUE;
        int distance = Integer.MAX_VALUE;
        float alt = Float.MAX_VALUE;
        float azimuth = Float.MAX_VALUE;

        final EndPoint endPoint = electEndPoint();
        final CommonInfo info;
        {
            if (endPoint != null) {
                rssi = endPoint.rssi;
                deviceType = endPoint.deviceType;
                distance = endPoint.distance;
                alt = endPoint.altitude;
                azimuth = endPoint.azimuth;
                // idHashOffset is read while holding the endpoint's monitor, as every reader in
                // this file does.
                synchronized (endPoint) {
                    offset = endPoint.idHashOffset;
                }
            }
            // commonInfo is volatile and read once here, so every field below comes from the same
            // record even if it is replaced concurrently.
            info = commonInfo;
            if (info != null) {
                if (info.idHash != null) {
                    payload = ByteUtils.ensureThreeBytes(info.idHash);
                    deviceIdHash = trimPayload(payload);
                }
                if (!TextUtils.isEmpty(info.address)) {
                    wifiMac = info.address;
                }
                ltk = info.ltk;
            }
            EndPoint bonjour = endPoints.get(AppDiscTypeEnum.IP_BONJOUR);
            if (bonjour != null && bonjour.bonjourService != null) {
                Logger2.info("RemoteAppServer", "-endPointInfo- bonjour hitted");
                BonjourService current = bonjour.bonjourService;
                ip = current != null ? current.ipAddress : "";
            }
        }
        // This stays NOT_VERIFIED when there is no extraData and no identity manager, or when no
        // discovery session exists.
        MiIdentityEnum.VerifyStatus verifyStatus = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
        // Non-empty extraData takes precedence over the discovery session lookup.
        if (info != null && info.extraData != null && info.extraData.length > 0) {
            verifyStatus = MiIdentityManager.SingletonHolder.instance.getVerifyStatus(info.extraData);
            Logger2.debug("RemoteAppServer", "Verify device " + new String(payload)
                    + " uidHash " + PrivacyUtils2.mask(info.extraData)
                    + " status " + verifyStatus);
        } else if (service != null && ((MiConnectService) service).identityManager != null) {
            DiscoverySession2 session = connection2.getDiscSession();
            if (session != null) {
                verifyStatus = session.verifyIdHash(getIdHash());
            }
            Logger2.debug("RemoteAppServer", "Get device %s status %s", payload, verifyStatus);
        }
        bdAddr = generateBtAddr();
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("name", serverName);
            EndPoint versionEndPoint = electEndPoint();
            // Major sits in the high 16 bits and minor in the low 16, since << binds tighter than
            // |. For example, major 1 and minor 13 give 65536 + 13 = 65549. A minor of 65536 or
            // more would spill into the major bits. The value is -1 when no endpoint is elected.
            deviceJson.put("mc_version", versionEndPoint == null ? -1 : versionEndPoint.minorVersion | versionEndPoint.majorVersion << 16);
            // In org.json, putting a null value removes the key, so "ltk" is absent rather than
            // null when no key is stored. The same holds for the other null puts in this file.
            deviceJson.put("ltk", ltk == null ? null : Base64.encodeToString(ltk, 0));
            deviceJson.put("ip", ip);
            deviceJson.put("wifiMac", wifiMac);
            deviceJson.put("bdAddr", bdAddr);
            deviceJson.put("idhash", new String(payload, StandardCharsets.UTF_8));
            deviceJson.put("deviceIdHash", new String(deviceIdHash, StandardCharsets.UTF_8));
            deviceJson.put("idHashOffset", offset);
            deviceJson.put("distance", distance);
            deviceJson.put("azimuth", azimuth);
            deviceJson.put("rssi", rssi);
            deviceJson.put("altitude", alt);
            deviceJson.put("deviceType", deviceType);
            deviceJson.put("verifyStatus", verifyStatus.getCode());
            deviceJson.put("hasLyra", hasLyra);
            // The key is left out of the logged copy.
            JSONObject loggedJson = new JSONObject(deviceJson.toString());
            loggedJson.remove("ltk");
            Logger2.verbose("RemoteAppServer", " endPointInfo :" + loggedJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceJson;
    }

    /**
     * Compares the elected endpoint's version with the given minor version.
     * Returns 0 without an endpoint, 1 when the remote version is older,
     * 2 when it is equal and 3 when it is newer.
     */
    public final int compareEndPointVersion(int minorVersion) {
        EndPoint endPoint = electEndPoint();
        if (endPoint == null) {
            Logger2.error("RemoteAppServer", "-endPointVersion- endPoint is null");
            return 0;
        }
        int major = endPoint.majorVersion;
        // Minor versions are compared only when the remote major is 1. Any other major decides
        // alone, so major 2 with minor 0 against minorVersion 20 still returns 3.
        if (major == 1) {
            int minor = endPoint.minorVersion;
            if (minor > minorVersion) {
                return 3;
            }
            if (minor < minorVersion) {
                return 1;
            }
            return 2;
        }
        if (major < 1) {
            return 1;
        }
        return 3;
    }


    public final ServerNameHelper deviceHolder;


    public final Object lock = new Object();

    public P2pUpgradeManager dataSource;

    @Override
    public final void setCallback(P2pConfig config) {
        Logger2.debug("RemoteAppServer", "bypass setCurSettingToP2p");
        // The P2P settings are written into the policy's subTypeValues map in place, before the
        // config itself is stored.
        EnumMap<AppCommSubTypeEnum, Object> commChange = getPolicy().subTypeValues;
        commChange.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, config.macAddress);
        commChange.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, config.frequency);
        commChange.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, config.localIp);
        setP2pConfig(config);
    }


    @Override
    public final AppSettingRecord getDefaultChannel() {
        Logger2.debug("RemoteAppServer", "get own currsetting.");
        AppSettingRecord currSetting = super.getPolicy();
        return currSetting;
    }

    @Override
    public final String getServerName() {
        return serverName;
    }

    @Override
    public final void removeEndPoint(final EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.warning("RemoteAppServer", "bypass endPointDisconnected > endPoint is null");
            return;
        }

        Logger2.debug("RemoteAppServer", "bypass endPointDisconnected " + AppDiscTypeEnum.valueOf(endPoint.discType.getId()));
        // connectedEndPoints is keyed by AppDiscTypeEnum, so removal goes by discovery type, not
        // by endpoint instance.
        this.connectedEndPoints.remove(AppDiscTypeEnum.valueOf(endPoint.discType.getId()));

        // The status turns DISCONNECTED only once the last connected discovery type is gone.
        if (connectedEndPoints.size() <= 0) {
            setServerStatus(AppServerStatusEnum.DISCONNECTED);
            connected = false;
        }

        final EndPoint firstEndPoint = activeEndPoint.get();
        if (firstEndPoint != null) {
            // The active endpoint is cleared when its discovery type matches, even if it is a
            // different instance.
            if (AppDiscTypeEnum.valueOf(firstEndPoint.discType.getId()) == AppDiscTypeEnum.valueOf(endPoint.discType.getId())) {
                removeLostEndPoint(firstEndPoint);
            }
        }
        // isIdle can also clear connected while other endpoints are still in connectedEndPoints.
        if (isIdle()) {
            connected = false;
        }
    }

    public final void fetchRemoteCommonInfo(EndPoint remoteEndPoint) {
        if (remoteEndPoint == null) {
            Logger2.error("RemoteAppServer", "Fetch failed cause endPoint is null");
            return;
        }
        // Remotes below version 7 return before any read, leaving ranges and commPort as they
        // were.
        if (!EndPointVersionUtils.isVersionAtLeast(7, remoteEndPoint)) {
            Logger2.error("RemoteAppServer", "Remote version is not support negotiate ability setting");
            return;
        }
        // Bonjour endpoints get more read attempts.
        int maxAttempts = 1;
        if (remoteEndPoint.governor instanceof BonjourGovernor) {
            maxAttempts = 3;
        }
        byte[] commonInfoBytes = null;
        // Retries apply only to version 9 and later and stop at the first non-null read. Older
        // remotes get a single read whatever maxAttempts is.
        if (EndPointVersionUtils.isVersionAtLeast(9, remoteEndPoint)) {
            while (commonInfoBytes == null && maxAttempts > 0) {
                maxAttempts--;
                Logger2.debug("RemoteAppServer", "fetch ENCRYPTED_COMMON_INFO");
                commonInfoBytes = ((MiConnectService) service).attributeManager.readAttributeByUuid(ConnUuids.uuidConst0A, remoteEndPoint);
            }
        } else {
            Logger2.debug("RemoteAppServer", "fetch COMMON_INFO");
            commonInfoBytes = ((MiConnectService) service).attributeManager.readAttributeByUuid(ConnUuids.uuidConst08, remoteEndPoint);
        }
        List<Integer> abilityFlags = null;
        try {
            // Any throwable from parsing onward is caught below and logged. Ability flags then
            // stay unset, so ranges is not written.
            DeviceInfoProto.CommonInfo commonInfo = DeviceInfoProto.CommonInfo.parseFrom(commonInfoBytes);
            verifyVersion(commonInfo.getMcVersion(), remoteEndPoint);
            DeviceInfoProto.RpcPort rpcPort = commonInfo.getRpcPort();

            AbilityInfoNegotiator remote = abilityListener;
            if (remote != null) {
                remote.setLocalAbility(commonInfo.getAbilityFlagsList(), rpcPort);
                // Flags are kept only when abilityListener is set, so ranges is updated only in
                // that case.
                abilityFlags = commonInfo.getAbilityFlagsList();
            }
            String name = commonInfo.getName();
            Logger2.debug("RemoteAppServer", "fetch complete name: " + name);
            this.deviceHolder.onNameFound(name, true, remoteEndPoint.getIdHash());
            int commPort = commonInfo.getCommPort();
            Logger2.debug("RemoteAppServer", "fetch comm port: " + commPort);
            // A zero or negative port leaves the endpoint's commPort as it was.
            if (commPort > 0) {
                remoteEndPoint.commPort = commPort;
                this.commonInfo.getClass();
            }
        } catch (Throwable e) {
            Logger2.error("RemoteAppServer", "Get rpc channel fail");
            e.printStackTrace();
        }

        // An empty flag list leaves ranges untouched instead of clearing it.
        if (abilityFlags != null && abilityFlags.size() != 0) {
            int[] ranges = new int[abilityFlags.size()];
            for (int i = 0; i < abilityFlags.size(); i++) {
                ranges[i] = abilityFlags.get(i);
            }
            remoteEndPoint.ranges = ranges;
        }
    }

    @Override
    public final AppSettingRecord getChannel(EndPoint endPoint) {
        Logger2.debug("RemoteAppServer", "fetchTargetSetting");
        if (endPoint == null) {
            Logger2.error("RemoteAppServer", "fetchTargetSetting return null > endPoint is null");
            return null;
        }
        // An unknown endpoint is only logged, and the read still proceeds.
        if (!hasEndPoint(endPoint)) {
            Logger2.warning("RemoteAppServer", "fetchTargetSetting > endPoint not founded or losted");
        }
        Logger2.debug("RemoteAppServer", "getSuppSetting");
        Logger2.debug("RemoteAppServer", "super.getSuppSetting() == null");
        byte[] value = ((MiConnectService) service).attributeManager.readAttribute(serviceType, 5, endPoint, createDecryptor(endPoint.majorVersion, endPoint.minorVersion));
        // A null read keeps the previously stored suppSetting, and selectComm below works with
        // that.
        if (value != null) {
            setSuppSetting(AppSettings.parse(value, EndPointVersionUtils.isVersionAfter13(endPoint)));
        } else {
            Logger2.error("RemoteAppServer", "getSuppSetting: val is null");
        }
        AppSettings suppSetting = this.suppSetting;
        AppSettingRecord currSetting = getCurrSetting(endPoint, true);
        AppSettingRecord selectComm = selectComm(suppSetting, currSetting, this.connection2.suppSetting, this.connection2.getPolicy());
        Logger2.debug("RemoteAppServer", "targetCurrSetting :" + selectComm);
        return selectComm;
    }

    public final EndPoint findP2pEndPoint() {
        // Matches on discovery type id and returns the first hit, or null when no P2P endpoint
        // exists.
        for (final EndPoint endPoint : endPoints.values()) {
            if (endPoint.discType.getId() == AppDiscTypeEnum.IP_P2P.getId()) {
                return endPoint;
            }
        }
        return null;
    }


    /**
     * endPoint must be non-null because its Bonjour service and device type are read without a
     * check.
     */
    public final String generateAppEndPointInfo(EndPoint endPoint) {
        String bdAddr;
        {
            bdAddr = generateBtAddr();
        }
        String ip;
        {
            final BonjourService service = endPoint.bonjourService;
            ip = service != null ? service.ipAddress : "";
        }
        final CommonInfo info = commonInfo;
        String deviceMac = info != null ? info.address : null;
        final byte[] idHash = getShortIdHash();
        byte[] deviceIdHash = trimPayload(idHash);
        final CommonInfo latestInfo = commonInfo;
        MiIdentityEnum.VerifyStatus verifyStatus = getVerifyStatusFromBytes(latestInfo != null ? latestInfo.extraData : null, idHash);
        byte[] ltk = null;
        JSONObject endPointInfo = new JSONObject();
        try {
            endPointInfo.put("name", deviceHolder.nameToReport.name);
            EndPoint versionEndPoint = electEndPoint();
            endPointInfo.put("mc_version", versionEndPoint == null ? -1 : versionEndPoint.minorVersion | versionEndPoint.majorVersion << 16);
            endPointInfo.put("ip", ip);
            endPointInfo.put("wifiMac", deviceMac == null ? "00:00:00:00:00:00" : deviceMac);
            endPointInfo.put("bdAddr", bdAddr == null ? "00:00:00:00:00:00" : bdAddr);
            endPointInfo.put("idhash", idHash == null ? null : new String(idHash, StandardCharsets.UTF_8));
            endPointInfo.put("deviceIdHash", deviceIdHash == null ? null : new String(deviceIdHash, StandardCharsets.UTF_8));
            endPointInfo.put("verifyStatus", verifyStatus.getCode());
            ltk = info != null ? info.ltk : null;
            endPointInfo.put("ltk", ltk != null ? Base64.encodeToString(ltk, 0) : null);
            endPointInfo.put("deviceType", endPoint.deviceType);
            String capabilitiesJson = getChannelInfo(endPoint);
            if (capabilitiesJson != null) {
                // "upgradable" is added to a parsed copy of the channel JSON, and only while an
                // upgrade is intercepted.
                if (isUpgradeIntercepted()) {
                    Logger2.info("RemoteAppServer", "Support upgrade p2p process");
                    JSONObject channelInfo = new JSONObject(capabilitiesJson);
                    channelInfo.put("upgradable", true);
                    capabilitiesJson = channelInfo.toString();
                }
                endPointInfo.put("commChannelInfo", capabilitiesJson);
            }
            if (abilityListener != null) {
                endPointInfo.put("abilityFlags", abilityListener.getSupportedChannelsJson());
                abilityListener.fillChannelInfo(capabilitiesJson, endPointInfo);
            }
            endPointInfo.put("hasLyra", hasLyra);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error("RemoteAppServer", "generateAppEndPointInfo " + e.getMessage());
        }
        // The string is taken before "ltk" is removed, so the returned JSON keeps the key and only
        // the logged object loses it. Swapping these steps would drop the key from the result.
        String endPointInfoJson = endPointInfo.toString();
        // The key is left out of the log.
        endPointInfo.remove("ltk");
        Logger2.verbose("RemoteAppServer", "validate json: " + endPointInfo);
        return endPointInfoJson;
    }


    /**
     * Order is BLE, then BT, then the all-zero address, so the shown code never returns null.
     */
    public final String generateBtAddr() {
        // Use the ble address as default.
        EndPoint ble = endPoints.get(AppDiscTypeEnum.BLE);
        if (ble != null) {
            final BluetoothDevice bleDevice = ble.bluetoothDevice;
            if (bleDevice != null) {
                String bdAddr = bleDevice.getAddress();
                Logger2.info("RemoteAppServer", "-generateBtAddr- ble hitted");
                return bdAddr;
            }
        }
        EndPoint bt = endPoints.get(AppDiscTypeEnum.BT);
        if (bt != null) {
            final BluetoothDevice btDevice = bt.bluetoothDevice;
            if (btDevice != null) {
                String bdAddr = btDevice.getAddress();
                Logger2.info("RemoteAppServer", "-generateBtAddr- bt hitted");
                return bdAddr;
            }
        }
        return "00:00:00:00:00:00";
    }


    public final String generateEndPointInfoWithExtras(EndPoint apEndPoint, Map<String, String> extras, String channelInfo) {
        EndPoint endPoint = apEndPoint;
        Map<String, String> map = extras == null ? new HashMap<>() : extras;
        if (endPoint == null) {
            endPoint = electEndPoint();
        }
        EndPoint bleEndPoint = endPoints.get(AppDiscTypeEnum.BLE);
        String bdAddr = generateBtAddr();
        EndPoint wifiEp = endPoints.get(AppDiscTypeEnum.IP_BONJOUR);
        // These removes change the caller's map. After this call, "ipv4" and "ipv6" are gone from
        // a non-null extras argument.
        String ipv4 = map.remove("ipv4");
        String ipv6 = map.remove("ipv6");
        String ip = null;
        // The Bonjour address is used only when neither ipv4 nor ipv6 was passed in. Otherwise
        // ipv4 wins over ipv6, and if no source gives an address, no "ip" key is written.
        if (ipv4 == null && ipv6 == null && wifiEp != null && wifiEp.bonjourService != null) {
            ip = wifiEp.bonjourService.ipAddress;
        }
        String deviceName = deviceHolder.nameToReport.name;
        String deviceMac = "00:00:00:00:00:00";
        final CommonInfo info = commonInfo;
        if (info != null && !TextUtils.isEmpty(info.address)) {
            deviceMac = info.address;
        }
        final byte[] idHash = getShortIdHash();
        byte[] deviceIdHash = trimPayload(idHash);
        final CommonInfo latestInfo = commonInfo;
        MiIdentityEnum.VerifyStatus verifyStatus = getVerifyStatusFromBytes(latestInfo != null ? latestInfo.extraData : null, idHash);
        byte[] ltk = null;
        JSONObject endPointInfo = new JSONObject();
        try {
            endPointInfo.put("name", deviceName);
            EndPoint versionEndPoint = electEndPoint();
            endPointInfo.put("mc_version", versionEndPoint == null ? -1 : versionEndPoint.minorVersion | versionEndPoint.majorVersion << 16);
            endPointInfo.put("idhash", idHash == null ? null : new String(idHash, StandardCharsets.UTF_8));

            int N = 0;
            int bleOffset = 0;
            if (bleEndPoint != null) {
                synchronized (bleEndPoint) {
                    bleOffset = bleEndPoint.idHashOffset;
                }
            }
            // A positive offset on the BLE endpoint takes priority. Otherwise the offset comes
            // from the given or elected endpoint. The value is read again under the lock, so it
            // can differ from the first read.
            if (bleOffset > 0) {
                synchronized (bleEndPoint) {
                    N = bleEndPoint.idHashOffset;
                }
                Logger2.debug("RemoteAppServer", "getIdHashOffset  from bleEndpoint: " + N);
            } else if (endPoint != null) {
                synchronized (endPoint) {
                    N = endPoint.idHashOffset;
                }
                Logger2.debug("RemoteAppServer", "getIdHashOffset  from Endpoint: " + N);
            }
            // "idHashOffset" is written only when positive, while buildEndPointInfo always writes
            // it, including 0.
            if (N > 0) {
                endPointInfo.put("idHashOffset", N);
            }
            endPointInfo.put("deviceIdHash", deviceIdHash == null ? null : new String(deviceIdHash, StandardCharsets.UTF_8));
            if (ip != null) {
                endPointInfo.put("ip", ip);
            } else if (ipv4 != null || ipv6 != null) {
                endPointInfo.put("ip", ipv4 != null ? ipv4 : ipv6);
            }
            endPointInfo.put("wifiMac", deviceMac);
            endPointInfo.put("bdAddr", bdAddr == null ? "00:00:00:00:00:00" : bdAddr);
            // An explicit channelInfo argument wins over the stored channel info for the endpoint.
            String channelInfo2 = channelInfo == null ? getCommChannelInfo(endPoint) : channelInfo;
            if (channelInfo2 != null) {
                if (isUpgradeIntercepted()) {
                    Logger2.info("RemoteAppServer", "Support upgrade p2p process add upgradable");
                    JSONObject channelInfo3 = new JSONObject(channelInfo2);
                    channelInfo3.put("upgradable", true);
                    channelInfo2 = channelInfo3.toString();
                }
                endPointInfo.put("commChannelInfo", channelInfo2);
            }
            endPointInfo.put("verifyStatus", verifyStatus.getCode());
            ltk = info != null ? info.ltk : null;
            endPointInfo.put("ltk", ltk != null ? Base64.encodeToString(ltk, 0) : null);
            if (ltk != null) {
                try {
                    // Logs an XOR checksum of the key bytes.
                    if (ltk.length > 0) {
                        byte result = ltk[0];
                        for (int i = 1; i < ltk.length; i++) {
                            result = (byte) (result ^ ltk[i]);
                        }
                        Logger2.info("RemoteAppServer", "generateAppEndPointInfo Lresult: " + ((int) result));
                    }
                } catch (Exception e2) {
                    Logger2.error("RemoteAppServer", "get ltkresult error: " + e2);
                }
            }
            // "deviceType" is omitted when no endpoint was given or elected.
            if (endPoint != null) {
                endPointInfo.put("deviceType", endPoint.deviceType);
            }
            if (abilityListener != null) {
                endPointInfo.put("abilityFlags", this.abilityListener.getSupportedChannelsJson());
                abilityListener.fillChannelInfo(channelInfo2, endPointInfo);
            }
            endPointInfo.put("hasLyra", hasLyra);
        } catch (JSONException e3) {
            e3.printStackTrace();
            Logger2.error("RemoteAppServer", "generateAppEndPointInfo " + e3.getMessage());
        }
        return endPointInfo.toString();
    }
}
