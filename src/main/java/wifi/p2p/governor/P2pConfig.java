/*
 * Holds the parameters of one Wi-Fi P2P link and converts them to and from JSON. ConfigBuilder
 * validates ssid, password, frequency and timeout as they are set, and build copies its fields
 * into a new P2pConfig. fromJson drives the builder from JSON keys and returns null when parsing
 * or validation fails, while toJson writes the same keys back. toString masks the ssid, password,
 * MAC and IP values for logging.
 */
package wifi.p2p.governor;

import android.net.wifi.p2p.WifiP2pDevice;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * p2p连接参数集合
 */
public final class P2pConfig {

    /** p2p SSID */
    public String ssid;

    /** p2p password */
    public String password;

    /** 是否使用5G频点 */
    public boolean use5GBand;

    /** 频点 */
    public int frequency;

    /** p2p MAC address */
    public String macAddress;

    /** 连接角色 */
    public WifiGovernorConstant.WifiLinkRole linkRole;

    /** 是否保持GO常开 */
    public boolean goAlwaysOn;

    /** 本端IP */
    public String localIp;
    /**
     * Connection timeout; the builder accepts values from 0 to 20000 and defaults to 20000.
     */
    public long connectTimeout;
    public String remoteIp;
    /**
     * build leaves tag, remoteGcInfo and remoteDeviceType at their defaults, and none of the three
     * is in the JSON form; only remoteGcInfo and remoteDeviceType appear in toString.
     */
    public String tag;
    public ArrayMap<WifiP2pDevice, String> remoteGcInfo;
    public int remoteDeviceType;

    /**
     * Setters throw IllegalArgumentException on bad values. use5GBand, macAddress, linkRole,
     * goAlwaysOn, localIp and remoteIp have no setter and are assigned directly.
     */
    public static final class ConfigBuilder {
        public String ssid;

        public String password;

        public boolean use5GBand;

        public int frequency;

        public String macAddress;

        public WifiGovernorConstant.WifiLinkRole linkRole;

        public boolean goAlwaysOn = false;

        public String localIp;

        /**
         * Used when setConnectTimeout is never called; it equals the largest allowed value.
         */
        public long connectTimeout = 20000L;

        public String remoteIp;

        /**
         * Copies each builder field into a fresh P2pConfig, so changing the builder afterwards
         * does not alter configs already built.
         */
        public P2pConfig build() {
            P2pConfig wifiP2pConfig = new P2pConfig();
            wifiP2pConfig.ssid = this.ssid;
            wifiP2pConfig.password = this.password;
            wifiP2pConfig.use5GBand = this.use5GBand;
            wifiP2pConfig.frequency = this.frequency;
            wifiP2pConfig.macAddress = this.macAddress;
            wifiP2pConfig.linkRole = this.linkRole;
            wifiP2pConfig.goAlwaysOn = this.goAlwaysOn;
            wifiP2pConfig.localIp = this.localIp;
            wifiP2pConfig.remoteIp = this.remoteIp;
            wifiP2pConfig.connectTimeout = this.connectTimeout;
            return wifiP2pConfig;

        }

        /**
         * Set the P2P connect timeout timer.
         *
         * @param connectTimeout timeout value
         */
        public void setConnectTimeout(long connectTimeout) {
            // Both bounds are inclusive: 0 and 20000 pass, while -1 and 20001 throw.
            if (connectTimeout < 0 || connectTimeout > 20000) {
                throw new IllegalArgumentException("connectTimeout should between 0 and 20000");
            }
            this.connectTimeout = connectTimeout;
        }

        public void setFrequency(int frequency) {
            if (frequency < 0) {
                throw new IllegalArgumentException("freq less than zero");
            }
            this.frequency = frequency;
        }

        public void setPassword(String password) {
            // Null and zero-length strings are both rejected.
            if (TextUtils.isEmpty(password)) {
                throw new IllegalArgumentException("pwd empty");
            }
            this.password = password;
        }

        public void setSsid(String ssid) {
            if (TextUtils.isEmpty(ssid)) {
                throw new IllegalArgumentException("ssid empty");
            }
            this.ssid = ssid;
        }

    }

    /**
     * Returns null for null input, malformed JSON, or any value a builder setter rejects; the
     * exception is printed, not thrown.
     */
    public static P2pConfig fromJson(String jsonString) {
        P2pConfig config = null;
        if (jsonString != null) {
            try {
                JSONObject json = new JSONObject(jsonString);
                ConfigBuilder builder = new ConfigBuilder();
                // optString yields an empty string for a missing key, so a missing ssid or pwd
                // makes the setter throw and the whole parse return null; a missing freq reads as
                // 0, which passes.
                builder.setSsid(json.optString("ssid"));
                builder.setPassword(json.optString("pwd"));
                builder.setFrequency(json.optInt("freq"));
                builder.use5GBand = json.optBoolean("use5GBand");
                builder.macAddress = json.optString("macAddr");
                String gcMacAddr = json.optString("gcMacAddr");
                builder.goAlwaysOn = json.optBoolean("goAlwaysOn");
                // A missing timeout falls back to 20000, while a negative value or one above 20000
                // fails the whole parse.
                builder.setConnectTimeout(json.optLong("timeout", 20000L));
                boolean isGO = json.optBoolean("isGO");
                String gcConnectType = json.optString("gcConnectType");
                // isGO takes precedence. With isGO true the role is GO; otherwise "gc_station"
                // gives GC_STATION, and any other value, including a missing one, gives GC.
                builder.linkRole =
                        isGO ? WifiGovernorConstant.WifiLinkRole.GO :
                                gcConnectType.equals("gc_station") ? WifiGovernorConstant.WifiLinkRole.GC_STATION : WifiGovernorConstant.WifiLinkRole.GC;
                builder.localIp = json.optString("localIp");
                builder.remoteIp = json.optString("remoteIp");
                config = builder.build();
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so unset string fields are left out and read back as empty
            // strings by fromJson.
            json.putOpt("ssid", this.ssid);
            json.putOpt("pwd", this.password);
            json.putOpt("freq", this.frequency);
            json.putOpt("use5GBand", this.use5GBand);
            json.putOpt("macAddr", this.macAddress);
            json.putOpt("goAlwaysOn", this.goAlwaysOn);
            // GO and GC are both written as "gc_default"; fromJson still restores GO from isGO and
            // maps "gc_default" back to GC, so the role survives a round trip.
            json.putOpt("gcConnectType", this.linkRole == WifiGovernorConstant.WifiLinkRole.GC_STATION ? "gc_station" : "gc_default");
            json.putOpt("isGO", this.linkRole == WifiGovernorConstant.WifiLinkRole.GO);
            json.putOpt("localIp", this.localIp);
            json.putOpt("timeout", this.connectTimeout);
            json.putOpt("remoteIp", this.remoteIp);
        } catch (JSONException e) {
            // On JSONException the method returns null instead of a partial string.
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }

    public boolean isGroupOwner() {
        return linkRole == WifiGovernorConstant.WifiLinkRole.GO;
    }

    /**
     * Same check as the builder's setter, for changing the frequency after build.
     */
    public void setFrequency(int frequency) {
        if (frequency < 0) {
            throw new IllegalArgumentException("freq less than zero");
        }
        this.frequency = frequency;
    }

    /**
     * This setter rejects a null or empty value, whereas fromJson assigns macAddr to the builder
     * field without a check.
     */
    public void setMacAddress(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new IllegalArgumentException("macAddr empty");
        }
        this.macAddress = macAddress;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("WifiP2pConfig{ssid='").append(PrivacyUtils2.maskShortString(this.ssid));
        stringBuilder.append("', pwd='").append(PrivacyUtils2.maskToken(this.password));
        stringBuilder.append("', role=").append(this.linkRole);
        stringBuilder.append(", use5GBand=").append(this.use5GBand);
        stringBuilder.append(", freq=").append(this.frequency);
        stringBuilder.append(", macAddr='").append(PrivacyUtils2.maskMacString(this.macAddress));
        stringBuilder.append("', goAlwaysOn=").append(this.goAlwaysOn);
        stringBuilder.append(", localIp='").append(PrivacyUtils2.maskIpAddress(this.localIp));
        stringBuilder.append("', remoteIp='").append(PrivacyUtils2.maskIpAddress(this.remoteIp));
        stringBuilder.append("', remoteGcInfo='");
        // Prints only the map's entry count, or <empty> when the map is null.
        stringBuilder.append((this.remoteGcInfo == null) ? "<empty>" : Integer.valueOf(this.remoteGcInfo.size()));
        stringBuilder.append("', connectTimeout=").append(this.connectTimeout);
        stringBuilder.append(", mRemoteDeviceType=");
        return stringBuilder.append(this.remoteDeviceType).append("}").toString();

    }
}
