/*
 * Converts between a Base64 string and the InviteLetter protobuf used for out-of-band connection
 * setup. buildOobInfoStr takes WiFi link details from the app's current setting for P2P, or from
 * the system hotspot configuration. It adds the device name, type and identity hash, the app's
 * advertising data and a two-byte flags field, then serializes the letter and Base64-encodes it
 * without line wrapping. parseInvite reverses this: it decodes, parses the proto and logs a copy
 * with the password cleared. Most failures are logged and reported through an empty or null return
 * value.
 */
package app.ble3;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto.App;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto.InviteLetter;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto.SecurityMode;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import account.cert.AccountModule2;
import account.cert.AccountTracker;
import app.remote2.LocalAppServer;
import wifi.governor.WifiApConfig;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Builds OOB-info strings and parses invitation letters.
 */
public final class InviteCodec {

    /**
     * Builds the OOB-info string for a WiFi P2P or hotspot connection.
     *
     * @param appId target app id
     * @param server owning local-app server (for app-specific link info and adv data)
     * @param commType communication type (4: WiFi P2P, 8: hotspot)
     * @return Base64 OOB-info string; empty if the app settings are missing or building fails,
     *         null if the hotspot MAC address is missing
     */
    public static String buildOobInfoStr(int appId, LocalAppServer server, int commType) {
        final String TAG = "f0";
        String logMessage = "getGoOOBInfoStr appId = " + appId + ";commType = " + commType;
        Logger2.verbose(TAG, logMessage);
        // A missing setting or sub-type map yields an empty string, distinct from the null
        // returned for a hotspot without a MAC address.
        AppSettingRecord currSetting = server.getPolicy();
        if (currSetting == null) {
            logMessage = "getGoOOBInfoStr appCurrSetting null";
            Logger2.error(TAG, logMessage);
            return "";
        }

        EnumMap<AppCommSubTypeEnum, Object> linkInfoMap = currSetting.subTypeValues;
        if (linkInfoMap == null) {
            logMessage = "getGoOOBInfoStr linkInfoMap null";
            Logger2.error(TAG, logMessage);
            return "";
        }

        // flags[0] gets the value 2 only when hasAccount reports true and always the value 8;
        // flags[1] always gets 1. With an account the pair is {10, 1}, otherwise {8, 1}.
        byte[] flags = new byte[2];
        if (AccountModule2.getInstance(MyApplication.getContext()).hasAccount()) {
            flags[0] = (byte) (flags[0] | 2);
        }
        flags[0] = (byte) (flags[0] | 8);
        flags[1] = (byte) (flags[1] | 1);

        String macAddress = "";
        String ssid = "";
        String pwd = "";
        int channel = 0;
        int connType = 0;
        // For P2P (commType 4), each of the four link values is copied only when its key is
        // present; an absent key keeps the empty string or channel 0.
        if (commType == 4) {
            connType = 256;
            if (linkInfoMap.containsKey(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL)) {
                channel = ((Integer) linkInfoMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL)).intValue();
            }
            if (linkInfoMap.containsKey(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD)) {
                pwd = (String) linkInfoMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD);
            }
            if (linkInfoMap.containsKey(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR)) {
                macAddress = (String) linkInfoMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR);
            }
            if (linkInfoMap.containsKey(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID)) {
                ssid = (String) linkInfoMap.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID);
            }
        }
        // For hotspot (commType 8), connType is 512 with the system AP config, but device type 5
        // switches to the local-only hotspot config and connType 1024. Any other commType leaves
        // connType 0 and all link fields empty.
        if (commType == 8) {
            WifiApConfig ssidInfo = WifiGovernorCommon.getSystemWifiApConfig();
            connType = 512;
            if (DeviceConstants.deviceType == 5) {
                ssidInfo = WifiGovernorCommon.getSystemLocalOnlyHotspotConfig();
                connType = 1024;
            }
            // A null config keeps the empty defaults and a letter is still built; only a config
            // whose MAC is empty aborts with null.
            if (ssidInfo != null) {
                channel = ssidInfo.channel;
                pwd = ssidInfo.pwd;
                ssid = ssidInfo.ssid;
                macAddress = ssidInfo.apMacAddress;
                if (TextUtils.isEmpty(macAddress)) {
                    logMessage = "getServerOOBInfoStr failed! mac == null";
                    Logger2.error(TAG, logMessage);
                    return null;
                }
            }
        }

        String oobInfoStr = "";
        try {
            ArrayList<App> appList = new ArrayList<>();
            appList.add(App.newBuilder()
                    .setAppId(appId)
                    .setAdvData(ByteString.copyFrom(server.advData))
                    .build());
            // Version fields are fixed constants. Protobuf builders reject null strings, so a null
            // password, SSID or MAC from the hotspot config ends in the catch below with an empty
            // result.
            InviteLetter inviteLetter = InviteLetter.newBuilder()
                    .setPbVersion(1)
                    .setSwVersion(ByteString.copyFrom(new byte[]{0, 0, 5, 0}))
                    .setMcVersion(0x30000)
                    .setChannel(channel)
                    .setPwd(pwd)
                    .setMacAddr(macAddress)
                    .setSsid(ssid)
                    .setSecurityMode(SecurityMode.MC_MI_SEC_COMM_TRANS)
                    .setName(MiConnectService.instance.deviceName)
                    .setDeviceType(DeviceConstants.deviceType)
                    .setIdHash(new String(MiConnectService.instance.identityManager.getIdHash()))
                    .setConnType(connType)
                    .setDiscType(16)
                    .addAllApps(appList)
                    .setFlags(ByteString.copyFrom(flags))
                    .build();
            byte[] letterSerialized = inviteLetter.toByteArray();
            oobInfoStr = Base64.encodeToString(letterSerialized, Base64.NO_WRAP);
            // The encoded letter carries the WiFi password, so only its length is logged
            logMessage = "oobInfoStr data length : " + oobInfoStr.length();
            Logger2.verbose(TAG, logMessage);
        } catch (Exception e) {
            logMessage = "getOObInfoStr e : ";
            Logger2.errorWithException(TAG, logMessage, e);
        }

        return oobInfoStr;
    }

    /**
     * Parses a Base64 invitation letter into an InviteLetter proto.
     *
     * @param inviteStr Base64-encoded invite letter
     * @return parsed InviteLetter, or null on failure
     */
    public static InviteLetter parseInvite(String inviteStr) {
        final String TAG = "f0";
        // Null or empty input is rejected before any decoding.
        if (TextUtils.isEmpty(inviteStr)) {
            String message = "acceptInvitation inviteStr is null.";
            Logger2.error(TAG, message);
            return null;
        }
        byte[] inviteStrDecoded;
        try {
            // DEFAULT decoding accepts the unwrapped output of buildOobInfoStr as well as wrapped
            // text; malformed Base64 throws IllegalArgumentException, which is caught here.
            inviteStrDecoded = Base64.decode(inviteStr, Base64.DEFAULT);
        } catch (Exception e) {
            String message = "acceptInfoDecoded illegal parameter, Exception: " + e.getMessage();
            Logger2.error(TAG, message);
            return null;
        }

        InviteLetter connInfo;
        try {
            // Bytes that do not form a valid InviteLetter return null.
            connInfo = InviteLetter.parseFrom(inviteStrDecoded);
        } catch (InvalidProtocolBufferException e) {
            String message = "accecptConnection InvalidProtocolBufferException error:" + e.getMessage();
            Logger2.error(TAG, message);
            return null;
        }

        // Logging is best effort: if the JSON conversion fails, that is noted and the parsed
        // letter is still returned.
        try {
            Gson gson = new Gson();
            // The password is left out of the log
            Logger2.info("invite", "QR info :" + gson.toJson(connInfo.toBuilder().clearPwd().build()));
        } catch (Exception e) {
            Logger2.error(TAG, "error: not to print qrCode information.");
        }
        return connInfo;
    }
}
