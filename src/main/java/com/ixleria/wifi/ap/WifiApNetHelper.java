/*
 * Static helpers that run the device's soft access point and Wi-Fi client through hidden framework
 * APIs reached by reflection. They build AP and client configurations from a WifiApConfig, read
 * the system's current AP settings back into one, start and stop tethering, join a saved network
 * and scan one channel for a given SSID. Each public entry point picks a code path by SDK level:
 * SoftApConfiguration and TetheringManager on newer releases, and WifiConfiguration fields with
 * ConnectivityManager or WifiManager calls on older ones. The static initializer resolves the
 * security-type codes once at class load, and every builder here reads them. Tethering and scan
 * callbacks come back through dynamic proxies whose InvocationHandler dispatches on the method
 * name, and most failures are logged and reported as false or null.
 */
package com.ixleria.wifi.ap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.wifi.ScanResult;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.WorkSource;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ixleria.wifi.util.Build;
import com.ixleria.wifi.util.LogHelper;
import com.ixleria.wifi.util.Utils;
import com.ixleria.wifi.util.WifiCapabilityHelper;
import com.ixleria.wifi.util.WifiNetHelper;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import executor.ScanCallbackExecutor;

/**
 * Holds only static helpers plus two nested InvocationHandler types; a RequestCallbackHandler is
 * created for each newest-path tethering start, and the caller supplies the
 * SingleChannelScanListener for each scan.
 */
final class WifiApNetHelper {

    /**
     * Values written into the legacy WifiConfiguration apBand field by set5ghzBand; when the field
     * is read back, getSystemWifiApConfig treats any nonzero apBand as 5 GHz.
     */
    public static final int AP_BAND_2GHZ = 0;
    public static final int AP_BAND_5GHZ = 1;
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;

    /**
     * One-hot band bits (1 and 2) passed to the SoftApConfiguration builder's setBand, setChannel
     * and setAllowedAcsChannels; unlike AP_BAND_2GHZ and AP_BAND_5GHZ, they can be OR-ed together
     * into a mask.
     */
    public static final int BAND_2GHZ = 1;
    public static final int BAND_5GHZ = 1 << 1;
    // 5 GHz high channels allowed for ACS
    private static final int[] BAND_5G_HIGH_CHANNELS = {100, 104, 108, 112, 116, 120, 124, 128,
            132, 136, 140, 149, 153, 157, 161, 165};

    /**
     * Fully qualified names of hidden or version-specific framework classes, resolved with
     * Class.forName only when a call needs them, so this class loads on every SDK level; a missing
     * class shows up as ClassNotFoundException inside the calling method's catch.
     */
    private static final String CLASS_CONNECTIVITY_MANAGER_ON_START_TETHERING_CALLBACK = "android.net.ConnectivityManager$OnStartTetheringCallback";
    private static final String CLASS_IWIFI_SCANNER = "android.net.wifi.IWifiScanner";
    private static final String CLASS_IWIFI_SCANNER_STUB = "android.net.wifi.IWifiScanner$Stub";
    private static final String CLASS_SCAN_SETTINGS = "android.net.wifi.ScanSettings";
    private static final String CLASS_SERVICE_MANAGER = "android.os.ServiceManager";
    private static final String CLASS_SOFTAP_CONFGURATION_BUILDER = "android.net.wifi.SoftApConfiguration$Builder";
    private static final String CLASS_TETHERING_MANAGER_START_TETHERING_CALLBACK = "android.net.TetheringManager" +
            "$StartTetheringCallback";
    private static final String CLASS_TETHERING_MANAGER_TETHERING_REQUEST = "android.net.TetheringManager" +
            "$TetheringRequest";
    private static final String CLASS_TETHERING_MANAGER_TETHERING_REQUEST_BUILDER = "android.net.TetheringManager" +
            "$TetheringRequest$Builder";
    private static final String CLASS_WIFI_CHANNEL = "android.net.wifi.WifiChannel";
    private static final String CLASS_WIFI_CONFIGURATION_NETWORK_SELECTION_STATUS = "android.net.wifi.WifiConfiguration"
            + "$NetworkSelectionStatus";
    private static final String CLASS_WIFI_MANAGER_ACTION_LISTENER = "android.net.wifi.WifiManager$ActionListener";
    private static final String CLASS_WIFI_SCANNER = "android.net.wifi.WifiScanner";
    private static final String CLASS_WIFI_SCANNER_CHANNEL_SPEC = "android.net.wifi.WifiScanner$ChannelSpec";
    private static final String CLASS_WIFI_SCANNER_SCANNER_SETTINGS = "android.net.wifi.WifiScanner$ScanSettings";
    private static final String CLASS_WIFI_SCANNER_SCAN_LISTENER = "android.net.wifi.WifiScanner$ScanListener";
    private static final String CLASS_WIFI_SCANNER_SCAN_SETTINGS_HIDDEN_NETWORK = "android.net.wifi.WifiScanner" +
            "$ScanSettings$HiddenNetwork";
    /**
     * Field names read or written through ReflectUtil or java.lang.reflect; a field that is absent
     * on the running platform throws inside the caller's try block.
     */
    private static final String FIELD_CONNECTIVITY_MANAGER_SERVICE = "mService";
    private static final String FIELD_CONTEXT_TETHERING_SERVICE = "TETHERING_SERVICE";
    private static final String FIELD_CONTEXT_WIFI_SCANNING_SERVICE = "WIFI_SCANNING_SERVICE";
    private static final String FIELD_SCAN_SETTINGS_CHANNEL_SET = "channelSet";
    private static final String FIELD_WIFI_CHANNEL_CHANNEL_NUM = "channelNum";
    private static final String FIELD_WIFI_CHANNEL_FREQ_MHZ = "freqMHz";
    private static final String FIELD_WIFI_CHANNEL_IS_DFS = "isDFS";
    private static final String FIELD_WIFI_CONFIGURATION_AP_BAND = "apBand";
    private static final String FIELD_WIFI_CONFIGURATION_AP_CHANNEL = "apChannel";
    private static final String FIELD_WIFI_CONFIGURATION_MACRANDOM_SETTING = "macRandomizationSetting";
    private static final String FIELD_WIFI_CONFIGURATION_RANDOMIZATION_NONE = "RANDOMIZATION_NONE";
    private static final String FIELD_WIFI_CONFIGURATION_NO_INTERNET_ACCESS_EXPECTED = "noInternetAccessExpected";
    private static final String FIELD_WIFI_SCANNER_SCANNER_BAND = "band";
    private static final String FIELD_WIFI_SCANNER_SCANNER_CHANNES = "channels";
    private static final String FIELD_WIFI_SCANNER_SCANNER_IS_PNOSCAN = "isPnoScan";
    private static final String FIELD_WIFI_SCANNER_SCANNER_REPORT_EVENTS = "reportEvents";
    private static final String FIELD_WIFI_SCANNER_SCANNER_SETTINGS_HIDDEN_NETWORKS = "hiddenNetworks";
    private static final String FIELD_WIFI_SCANNER_SCANNER_SETTINGS_TYPE = "type";

    /**
     * Three constants share the name startTethering but target different receivers:
     * ConnectivityManager itself, its private service object, and TetheringManager.
     */
    private static final String METHOD_CONNECTIVITY_MANAGER_IS_TETHERING_SUPPORTED = "isTetheringSupported";
    private static final String METHOD_CONNECTIVITY_MANAGER_MSERVICE_START_TETHERING = "startTethering";
    private static final String METHOD_CONNECTIVITY_MANAGER_ON_START_TETHERING_CALLBACK_START_TETHERING = "startTethering";
    private static final String METHOD_CONNECTIVITY_MANAGER_STOP_TETHERING = "stopTethering";

    private static final String METHOD_IWIFI_SCANNER_STUB_AS_INTERFACE = "asInterface";
    private static final String METHOD_IWIFI_SCANNER_STUB_AS_INTERFACE_START_SCAN = "startScan";
    private static final String METHOD_SERVICE_MANAGER_GET_SERVICE = "getService";
    private static final String METHOD_SOFTAP_CONFGURATION_BUILDER_BUILD = "build";
    private static final String METHOD_SOFTAP_CONFGURATION_BUILDER_SET_BAND = "setBand";
    private static final String METHOD_SOFTAP_CONFGURATION_BUILDER_SET_CHANNEL = "setChannel";
    private static final String METHOD_SOFTAP_CONFGURATION_BUILDER_SET_PASS_PHRASE = "setPassphrase";
    private static final String METHOD_SOFTAP_CONFGURATION_BUILDER_SET_SSID = "setSsid";
    private static final String METHOD_SOFTAP_CONFGURATION_BUILDER_SET_ALLOWED_ACS_CHANNELS = "setAllowedAcsChannels";
    private static final String METHOD_SOFTAP_CONFGURATION_GET_CHANNEL = "getChannel";
    private static final String METHOD_SOFTAP_CONFGURATION_GET_BANDS = "getBands";
    private static final String METHOD_SOFTAP_CONFGURATION_GET_SECURITY_TYPE = "getSecurityType";
    private static final String METHOD_SOFTAP_CONFGURATION_BUILDER_SET_MAC_RANDOMIZATION_SETTINGS = "setMacRandomizationSetting";
    private static final String METHOD_SOFTAP_CONFGURATION_BUILDER_SET_BSSID = "setBssid";

    private static final String METHOD_TETHERING_MANAGER_START_TETHERING = "startTethering";
    private static final String METHOD_TETHERING_MANAGER_TETHERING_REQUEST_BUILDER_BUILD = "build";
    private static final String METHOD_TETHERING_MANAGER_TETHERING_REQUEST_BUILDER_SET_SHOULD_SHOW_ENUI = "setShouldShowEntitlementUi";
    private static final String METHOD_WIFI_CONFIGURATION_GET_AUTH_TYPE = "getAuthType";
    private static final String METHOD_WIFI_CONFIGURATION_GET_NETWORK_SELECTION_STATUS = "getNetworkSelectionStatus";
    private static final String METHOD_WIFI_CONFIGURATION_GET_WIFI_AP_CONFIG = "getWifiApConfiguration";
    private static final String METHOD_WIFI_CONFIGURATION_NETWORK_SELECTION_STATUS_SET_HAS_EVER_CONNECTED = "setHasEverConnected";
    private static final String METHOD_WIFI_MANAGER_ALLOW_AUTO_JOIN_GLOBAL = "allowAutojoinGlobal";
    private static final String METHOD_WIFI_MANAGER_CONNECT = "connect";
    private static final String METHOD_WIFI_MANAGER_GET_SOFTAP_CONFIG = "getSoftApConfiguration";
    private static final String METHOD_WIFI_MANAGER_SET_SOFT_AP_CONFIGURATION = "setSoftApConfiguration";
    private static final String METHOD_WIFI_MANAGER_SET_WIFI_AP_CONFIGURATION = "setWifiApConfiguration";
    private static final String METHOD_WIFI_MANAGER_SET_WIFI_AP_ENABLED = "setWifiApEnabled";

    /**
     * Security codes filled exactly once by the static block below and read by
     * fillSoftApConfiguration and fillWifiApConfiguration; they stay non-final because the
     * initializer assigns them conditionally.
     */
    public static int SECURITY_TYPE_OPEN;
    public static int WPA2_PSK;
    public static int SECURITY_TYPE_WPA3_SAE_TRANSITION;
    public static int SECURITY_TYPE_OWE;

    static {
        // From R on, each code is read from the matching SoftApConfiguration static field and
        // parsed from its string form, with a fixed fallback when the lookup or parse throws;
        // below R only WPA2_PSK is looked up.
        if (Build.greaterOrEqual(Build.SDK_30_R)) {
            int value;
            // The one local value is reused for all four lookups, and each try or catch assigns it
            // before it is stored, so a failed lookup never carries the previous code forward.
            try {
                value = Integer.parseInt(ReflectUtil.getStaticObjectField(SoftApConfiguration.class,
                        "SECURITY_TYPE_OPEN").toString());
            } catch (Exception e) {
                value = 0;
            }
            SECURITY_TYPE_OPEN = value;

            try {
                value = Integer.parseInt(ReflectUtil.getStaticObjectField(SoftApConfiguration.class,
                        "SECURITY_TYPE_WPA2_PSK").toString());
            } catch (Exception e) {
                value = 1;
            }
            WPA2_PSK = value;

            try {
                value = Integer.parseInt(ReflectUtil.getStaticObjectField(SoftApConfiguration.class,
                        "SECURITY_TYPE_WPA3_SAE_TRANSITION").toString());
            } catch (Exception e) {
                value = 2;
            }
            SECURITY_TYPE_WPA3_SAE_TRANSITION = value;

            try {
                value = Integer.parseInt(ReflectUtil.getStaticObjectField(SoftApConfiguration.class,
                        "SECURITY_TYPE_OWE").toString());
            } catch (Exception e) {
                value = 4;
            }
            SECURITY_TYPE_OWE = value;
        } else {
            // SoftApConfiguration does not exist before R, so the three codes only it defines are
            // set to the same fallbacks the newer branch uses.
            int value;
            SECURITY_TYPE_OPEN = 0;
            SECURITY_TYPE_WPA3_SAE_TRANSITION = 2;
            SECURITY_TYPE_OWE = 4;

            // Below R, WPA2_PSK comes from WifiConfiguration.KeyMgmt and is used as a bit index
            // into allowedKeyManagement by fillWifiApConfiguration, not as a SoftApConfiguration
            // security type.
            try {
                value = Integer.parseInt(ReflectUtil.getStaticObjectField(WifiConfiguration.KeyMgmt.class,
                        "WPA2_PSK").toString());
            } catch (Exception e) {
                value = 1;
            }
            WPA2_PSK = value;
        }
    }

    public WifiApNetHelper() {}

    /**
     * Calls the hidden WifiManager.connect(int, ActionListener) with a null listener, so the
     * outcome of the connection is never observed; true only means the reflective call returned
     * without throwing.
     */
    public static boolean connectToNetworkId(@NonNull WifiManager wifiManager, int netId) {
        try {
            ReflectUtil.callObjectMethod(wifiManager, METHOD_WIFI_MANAGER_CONNECT,
                    new Class[]{int.class, Class.forName(CLASS_WIFI_MANAGER_ACTION_LISTENER)}, netId,
                    null);
            return true;
        } catch (Exception e) {
            LogHelper.e(e);
        }
        return false;
    }

    /**
     * Builds the client-side configuration used to join a peer's AP. The SSID and passphrase are
     * wrapped in double quotes, the form WifiConfiguration uses for plain strings, so an SSID of
     * abc becomes "abc" with the quotes included. A non-empty MAC pins the BSSID, and an empty
     * password makes the network open with KeyMgmt.NONE.
     */
    @NonNull
    public static WifiConfiguration fillConnectApConfiguration(@NonNull final WifiApConfig apConfig) {
        LogHelper.i("fill connect ap configuration");
        final WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = "\"" + apConfig.getSsid() + "\"";
        if (!TextUtils.isEmpty(apConfig.getMacAddr())) {
            wc.BSSID = apConfig.getMacAddr();
        }
        if (!TextUtils.isEmpty(apConfig.getPwd())) {
            wc.preSharedKey = "\"" + apConfig.getPwd() + "\"";
        } else {
            wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        // All four reflective tweaks share one try block, so if one throws, the ones after it are
        // skipped. The configuration is still returned with its SSID, BSSID and key already set.
        try {
            setHasEverConnected(wc);
            setMacRandomizationDisable(wc);
            setNoInternetAccessExpected(wc, true);
            // Only a positive channel is written; zero or a negative value leaves apChannel at
            // whatever the new WifiConfiguration starts with.
            if (apConfig.getChannel() > 0) {
                setSoftApChannel(wc, apConfig.getChannel());
            } else {
                LogHelper.i("invalid channel, skip setting");
            }
        } catch (Exception e) {
            LogHelper.e(e);
        }

        return wc;
    }

    /**
     * Starts a builder from a copy of the given system configuration when there is one, so
     * settings this method does not touch are kept; otherwise it starts from a blank builder. It
     * then overrides the SSID, security, channel or band, and optionally the BSSID. Any reflective
     * or parsing failure is logged and yields null.
     */
    @RequiresApi(api = VERSION_CODES.R)
    @Nullable
    private static SoftApConfiguration fillSoftApConfiguration(SoftApConfiguration sac,
                                                               @NonNull WifiApConfig config) {
        try {
            final Object builderInstance;
            final Class<?> cls = Class.forName(CLASS_SOFTAP_CONFGURATION_BUILDER);
            if (sac == null) {
                final Constructor<?> constructor = cls.getConstructor();
                builderInstance = constructor.newInstance();
            } else {
                final Constructor<?> constructor = cls.getConstructor(SoftApConfiguration.class);
                builderInstance = constructor.newInstance(sac);
            }
            ReflectUtil.callObjectMethod(builderInstance, METHOD_SOFTAP_CONFGURATION_BUILDER_SET_SSID, new Class[]{String.class}, config.getSsid());
            // An empty or null password gives a null passphrase with SECURITY_TYPE_OPEN, so the AP
            // comes up open.
            if (TextUtils.isEmpty(config.getPwd())) {
                ReflectUtil.callObjectMethod(builderInstance, METHOD_SOFTAP_CONFGURATION_BUILDER_SET_PASS_PHRASE,
                        new Class[]{String.class, int.class}, null, SECURITY_TYPE_OPEN);
            } else {
                // A password defaults to WPA2_PSK and is switched to
                // SECURITY_TYPE_WPA3_SAE_TRANSITION only when the SoftApCapability feature check
                // passes.
                int securityType = WPA2_PSK;
                if (SoftApCapability.areFeaturesSupported(4L)) {
                    securityType = SECURITY_TYPE_WPA3_SAE_TRANSITION;
                }
                ReflectUtil.callObjectMethod(builderInstance, METHOD_SOFTAP_CONFGURATION_BUILDER_SET_PASS_PHRASE,
                        new Class[]{String.class, int.class}, config.getPwd(), securityType);
            }
            // A nonzero channel pins the exact channel together with its band bit; for example
            // channel 36 with use5GBand gives setChannel(36, 2). A zero channel sets only the
            // band, and the platform picks the channel itself.
            if (config.getChannel() != 0) {
                ReflectUtil.callObjectMethod(builderInstance, METHOD_SOFTAP_CONFGURATION_BUILDER_SET_CHANNEL,
                        new Class[]{int.class, int.class}, config.getChannel(),
                        (config.isUse5GBand() ? BAND_5GHZ : BAND_2GHZ));
            } else {
                ReflectUtil.callObjectMethod(builderInstance, METHOD_SOFTAP_CONFGURATION_BUILDER_SET_BAND,
                        new Class[]{int.class}, (config.isUse5GBand() ? BAND_5GHZ : BAND_2GHZ));
                // allow 5G high channels when hotspot as softAp
                if (Build.greaterOrEqual(VERSION_CODES.TIRAMISU)
                        && WifiCapabilityHelper.isSupportBand5GHighChannelsOnly(config.mRemoteCapabilities)) {
                    // On TIRAMISU and later, when the remote side's capabilities allow only high 5
                    // GHz channels, automatic channel selection within BAND_5GHZ is limited to the
                    // BAND_5G_HIGH_CHANNELS list.
                    ReflectUtil.callObjectMethod(builderInstance, METHOD_SOFTAP_CONFGURATION_BUILDER_SET_ALLOWED_ACS_CHANNELS,
                            new Class[]{int.class, int[].class}, BAND_5GHZ, BAND_5G_HIGH_CHANNELS);
                }
            }
            // if a bssid is specified, disable mac randomization
            if (!TextUtils.isEmpty(config.getMacAddr())) {
                // Disabling randomization is requested only on TIRAMISU and later; on R and S the
                // BSSID is set without it. A malformed MAC string makes MacAddress.fromString
                // throw, and then the whole method returns null.
                if (Build.greaterOrEqual(VERSION_CODES.TIRAMISU)) {
                    ReflectUtil.callObjectMethod(builderInstance, METHOD_SOFTAP_CONFGURATION_BUILDER_SET_MAC_RANDOMIZATION_SETTINGS,
                            new Class[]{int.class}, SoftApConfiguration.RANDOMIZATION_NONE);
                }
                ReflectUtil.callObjectMethod(builderInstance, METHOD_SOFTAP_CONFGURATION_BUILDER_SET_BSSID,
                        new Class[]{MacAddress.class}, MacAddress.fromString(config.getMacAddr()));
            }
            // The null parameter-type array selects the no-argument build method, which produces
            // the immutable SoftApConfiguration.
            return (SoftApConfiguration) ReflectUtil.callObjectMethod(builderInstance, METHOD_SOFTAP_CONFGURATION_BUILDER_BUILD, (Class<?>[]) null);
        } catch (Exception e) {
            LogHelper.e(e);
        }
        return null;
    }

    /**
     * Returns a SoftApConfiguration on R and later, which may be null, and a WifiConfiguration
     * before R, where systemConfig is ignored. setSystemSoftApConfiguration casts with the same
     * SDK test, so a result built here can be passed straight to it on the same device.
     */
    public static Object fillTargetSoftApConfiguration(final Object systemConfig, final WifiApConfig config) {
        if (Build.greaterOrEqual(VERSION_CODES.R)) {
            return fillSoftApConfiguration((SoftApConfiguration) systemConfig, config);
        } else {
            return fillWifiApConfiguration(config);
        }
    }

    @NonNull
    public static WifiConfiguration fillWifiApConfiguration(@NonNull WifiApConfig config) {
        final WifiConfiguration wc = new WifiConfiguration();
        try {
            wc.SSID = config.getSsid();
            if (!TextUtils.isEmpty(config.getPwd())) {
                wc.preSharedKey = config.getPwd();
                wc.allowedKeyManagement.set(WPA2_PSK);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            } else {
                wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            // These reflective setters share one try block, so an exception skips the ones after
            // it. Unlike fillConnectApConfiguration, the channel is written even when it is zero.
            setHasEverConnected(wc);
            setNoInternetAccessExpected(wc, true);
            set5ghzBand(wc, config.isUse5GBand());
            setSoftApChannel(wc, config.getChannel());
        } catch (Exception e) {
            LogHelper.e(e);
        }
        LogHelper.d("fill wifi configuration.");
        return wc;
    }

    @Nullable
    public static String getGatewayIP(@NonNull WifiManager wifiManager) {
        // The wlan0 address is read with retries inside WifiNetHelper, because the interface may
        // not have an address yet right after connecting.
        String selfIp = WifiNetHelper.getIpByInterfaceNameWithRetry("wlan0");
        if (selfIp == null) {
            LogHelper.e("Can't get IP address of wlan0.");
            return null;
        }

        // DhcpInfo holds the gateway as a packed int, and 0 means DHCP supplied no gateway.
        int gateway = wifiManager.getDhcpInfo().gateway;
        if (gateway == 0) {
            LogHelper.e("Invalid gateway.");
            return null;
        }
        final String gatewayIP = Objects.requireNonNull(WifiNetHelper.convertIntToInetAddress(gateway)).getHostAddress();
        if (gatewayIP == null) {
            LogHelper.e("Not a softap connection for gatewayIP is null");
            return null;
        }

        // Compares the first three octets of the two dotted addresses, which tells whether both
        // are on the same network as the AP.
        if (!gatewayIP.substring(0, gatewayIP.lastIndexOf(".")).equals(selfIp.substring(0, selfIp.lastIndexOf(".")))) {
            LogHelper.e("Not a softap connection");
            return null;
        }

        LogHelper.v("Gateway IP is %s", gatewayIP);
        return gatewayIP;
    }

    /**
     * Calls the hidden getNetworkSelectionStatus through getDeclaredMethod on the object's runtime
     * class; reflective exceptions propagate to setHasEverConnected and from there to the caller's
     * try block.
     */
    private static Object getNetworkSelectionStatus(@NonNull WifiConfiguration wifiConfiguration)
            throws NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException {
        return wifiConfiguration.getClass().getDeclaredMethod(METHOD_WIFI_CONFIGURATION_GET_NETWORK_SELECTION_STATUS).invoke(wifiConfiguration);
    }

    /**
     * Reads the current tethering configuration through WifiManager's system-level
     * getSoftApConfiguration by reflection; null means ReflectUtil returned nothing.
     */
    @RequiresApi(api = VERSION_CODES.R)
    @Nullable
    private static SoftApConfiguration getSoftApConfiguration(@NonNull WifiManager wifiManager) {
        return (SoftApConfiguration) ReflectUtil.callObjectMethod(wifiManager, METHOD_WIFI_MANAGER_GET_SOFTAP_CONFIG, (Class<?>[]) null);
    }

    /**
     * Polls the softap_reported_frequency setting until it holds a positive value. The loop reads
     * up to 120 times with a 10 ms sleep after each miss, so it waits about 1.2 s at most before
     * giving up and returning 0.
     */
    public static int getSoftapFreq(@NonNull Context context) {
        int retry = 0;
        do {
            int freq = PropertyUtils.getSettingsInt(context, "softap_reported_frequency", 0);
            if (freq > 0) {
                LogHelper.i("freq = %d, retry count = %d", freq, retry);
                return freq;
            }
            Utils.sleep(10, "getSoftapFreq");
        } while (++retry < 120);
        LogHelper.d("retry max and return");
        return 0;
    }

    /**
     * Converts the local-only hotspot configuration held by the AP manager singleton into a
     * WifiApConfig, and returns null below R, when no configuration exists, or on any failure.
     * use5GBand is always set to true whatever band the hotspot actually uses. Timeout,
     * exclusivity and lingering are not set here, so they keep the builder's defaults.
     */
    public static WifiApConfig getSystemLocalOnlyHotspotConfig(Context context) {
        if (Build.less(VERSION_CODES.R)) {
            LogHelper.e("get system LocalOnly Hotspot config null before androidR");
            return null;
        }

        SoftApConfiguration softApConfiguration = MiCarApManager.getInstance(context).getLocalOnlyHotspotConfiguration();
        if (softApConfiguration == null) {
            LogHelper.e("failed to getWifiApConfiguration");
            return null;
        }
        WifiApConfig apConfig;
        try {
            WifiApConfig.Builder builder = new WifiApConfig.Builder();
            builder.setSsid(softApConfiguration.getSsid());
            builder.setPwd(softApConfiguration.getPassphrase());
            // getChannel is called by reflection and unboxed straight to int; a null return
            // throws, which the catch below turns into a null result.
            builder.setChannel((int) ReflectUtil.callObjectMethod(softApConfiguration, "getChannel", (Class<?>[]) null));
            builder.setUse5GBand(true);
            // The BSSID is copied only when the system configuration has one; otherwise the MAC
            // address stays unset.
            if (softApConfiguration.getBssid() != null) {
                builder.setMacAddr(softApConfiguration.getBssid().toString());
            }
            builder.setIpAddr("");
            apConfig = builder.build();
            // SSID and password go through PrivacyUtils before logging, so they are not written to
            // the log in plain form.
            LogHelper.v("ssid = %s, pwd = %s, use5GBand = %s, channel = %d",
                    PrivacyUtils.encryptPwdOrSsid(apConfig.getSsid()),
                    PrivacyUtils.encryptPwdOrSsid(apConfig.getPwd()),
                    String.valueOf(apConfig.isUse5GBand()),
                    apConfig.getChannel());
            return apConfig;
        } catch (Exception e) {
            LogHelper.e(e);
        }
        return null;

    }

    /**
     * Returns an untyped object so that callers can pass it back unchanged to
     * fillTargetSoftApConfiguration or setSystemSoftApConfiguration, which both split on the same
     * SDK check.
     */
    public static Object getSystemSoftApConfiguration(@NonNull WifiManager wifiManager) {
        if (Build.greaterOrEqual(VERSION_CODES.R)) {
            return getSoftApConfiguration(wifiManager);
        } else {
            return getWifiApConfiguration(wifiManager);
        }
    }

    @Nullable
    public static WifiApConfig getSystemWifiApConfig(@NonNull WifiManager wifiManager) {
        int apBand = 0;
        int securityType;
        WifiApConfig apConfig;
        try {
            WifiApConfig.Builder builder = new WifiApConfig.Builder();
            if (Build.greaterOrEqual(VERSION_CODES.R)) {
                final SoftApConfiguration softApConfiguration = getSoftApConfiguration(wifiManager);
                if (softApConfiguration == null) {
                    LogHelper.e("failed to getWifiApConfiguration");
                    return null;
                }
                builder.setSsid(softApConfiguration.getSsid());
                builder.setPwd(softApConfiguration.getPassphrase());
                builder.setChannel((int) ReflectUtil.callObjectMethod(softApConfiguration, METHOD_SOFTAP_CONFGURATION_GET_CHANNEL, (Class<?>[]) null));
                int[] bands = (int[]) ReflectUtil.callObjectMethod(softApConfiguration, METHOD_SOFTAP_CONFGURATION_GET_BANDS, (Class<?>[]) null);
                // Counts as 5 GHz if more than one band is configured or the first band's mask
                // includes BAND_5GHZ. For example, a single entry of 3 (2.4 and 5 GHz) gives 3 & 2
                // = 2, so true; a single entry of 1 gives false.
                if (bands != null && (bands.length > 1 || (bands[0] & SoftApConfiguration.BAND_5GHZ) != 0)) {
                    builder.setUse5GBand(true);
                }
                // The security type is read only for the log line below; it is not stored in the
                // returned config.
                securityType = (int) ReflectUtil.callObjectMethod(softApConfiguration, METHOD_SOFTAP_CONFGURATION_GET_SECURITY_TYPE, (Class<?>[]) null);
            } else {
                final WifiConfiguration wc = getWifiApConfiguration(wifiManager);
                if (wc == null) {
                    LogHelper.e("failed to getWifiApConfiguration");
                    return null;
                }
                builder.setSsid(wc.SSID);
                builder.setPwd(wc.preSharedKey);
                // Legacy apChannel and apBand are read by field name and unboxed; apBand is read
                // twice, once to decide the 5 GHz flag and once to keep its raw value for the log.
                builder.setChannel((int) ReflectUtil.getObjectField(wc, FIELD_WIFI_CONFIGURATION_AP_CHANNEL));
                builder.setUse5GBand(((int) ReflectUtil.getObjectField(wc, FIELD_WIFI_CONFIGURATION_AP_BAND)) != 0);
                apBand = (int) ReflectUtil.getObjectField(wc, FIELD_WIFI_CONFIGURATION_AP_BAND);
                securityType = (int) ReflectUtil.callObjectMethod(wc, METHOD_WIFI_CONFIGURATION_GET_AUTH_TYPE, (Class<?>[]) null);
            }
            // The system configuration carries none of these settings, so fixed values are filled
            // in: a 20 * 1000 = 20000 ms timeout, non-exclusive, no lingering time, and empty MAC
            // and IP.
            builder.setTimeout(20 * 1000);
            builder.setExclusive(false);
            builder.setLingeringTime(0);
            builder.setMacAddr("");
            builder.setIpAddr("");
            apConfig = builder.build();
            LogHelper.v("ssid = %s, pwd = %s, use5GBand = %s, apBand = %d, channel = %d, authType = %d",
                    PrivacyUtils.encryptPwdOrSsid(apConfig.getSsid()),
                    PrivacyUtils.encryptPwdOrSsid(apConfig.getPwd()),
                    String.valueOf(apConfig.isUse5GBand()),
                    apBand,
                    apConfig.getChannel(),
                    securityType);
            return apConfig;
        } catch (Exception e) {
            LogHelper.e(e);
        }
        return null;
    }

    /**
     * Calls the hidden legacy WifiManager getter for the AP configuration; this path is used only
     * before R.
     */
    private static WifiConfiguration getWifiApConfiguration(@NonNull WifiManager wifiManager) {
        return (WifiConfiguration) ReflectUtil.callObjectMethod(wifiManager, METHOD_WIFI_CONFIGURATION_GET_WIFI_AP_CONFIG, (Class<?>[]) null);
    }

    public static boolean isApEnabled(@NonNull Context context) {
        return WifiNetHelper.isWifiApEnabled(context);
    }

    public static boolean isApSupported(@NonNull Context context) {
        // Unlike most helpers here, this has no try block; the value ReflectUtil returns for
        // ConnectivityManager.isTetheringSupported is cast to boolean directly.
        return (boolean) ReflectUtil.callObjectMethod((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE),
                METHOD_CONNECTIVITY_MANAGER_IS_TETHERING_SUPPORTED, Boolean.FALSE);
    }

    /**
     * Writes AP_BAND_5GHZ (1) or AP_BAND_2GHZ (0) into the legacy apBand field; exceptions go to
     * the caller.
     */
    private static void set5ghzBand(@NonNull WifiConfiguration wifiConfiguration, boolean use5gBand)
            throws IllegalAccessException, NoSuchFieldException {
        ReflectUtil.setObjectField(wifiConfiguration, FIELD_WIFI_CONFIGURATION_AP_BAND, use5gBand ? AP_BAND_5GHZ : AP_BAND_2GHZ);
    }

    /**
     * Switches the global auto-join setting through the hidden WifiManager.allowAutojoinGlobal.
     * Below R it returns false without calling anything, and true means only that the call did not
     * throw.
     */
    public static boolean setAllowAutojoinEnabled(@NonNull WifiManager wifiManager, boolean enable) {
        if (Build.less(VERSION_CODES.R)) {
            return false;
        }
        try {
            ReflectUtil.callObjectMethod(wifiManager, METHOD_WIFI_MANAGER_ALLOW_AUTO_JOIN_GLOBAL,
                    new Class[]{boolean.class}, enable);
            return true;
        } catch (Exception e) {
            LogHelper.e(e);
        }
        return false;
    }

    /**
     * Marks the configuration as having connected before by calling setHasEverConnected(true) on
     * its NetworkSelectionStatus. Below N (API 24) it only logs, and reflective exceptions
     * propagate to the caller.
     */
    private static void setHasEverConnected(@NonNull WifiConfiguration wifiConfiguration)
            throws ClassNotFoundException,
            NoSuchMethodException,
            InvocationTargetException,
            IllegalAccessException {
        if (Build.less(VERSION_CODES.N)) {
            LogHelper.i("not supported at sdk version lower than 24.");
            return;
        }

        Class.forName(CLASS_WIFI_CONFIGURATION_NETWORK_SELECTION_STATUS)
                .getDeclaredMethod(METHOD_WIFI_CONFIGURATION_NETWORK_SELECTION_STATUS_SET_HAS_EVER_CONNECTED,
                        boolean.class)
                .invoke(getNetworkSelectionStatus(wifiConfiguration),
                        true);
    }

    /**
     * Copies WifiConfiguration.RANDOMIZATION_NONE into macRandomizationSetting so the client keeps
     * its real MAC when it connects. Below Q it only logs and returns.
     */
    private static void setMacRandomizationDisable(@NonNull WifiConfiguration wifiConfiguration)
            throws NoSuchFieldException, IllegalAccessException {
        if (Build.less(VERSION_CODES.Q)) {
            LogHelper.i("not supported before Q.");
            return;
        }

        // Random MAC address is not supported before Q.
        ReflectUtil.setObjectField(wifiConfiguration, FIELD_WIFI_CONFIGURATION_MACRANDOM_SETTING,
                ReflectUtil.getStaticObjectField(WifiConfiguration.class, FIELD_WIFI_CONFIGURATION_RANDOMIZATION_NONE));
    }

    /**
     * Sets the hidden noInternetAccessExpected flag; both callers here pass true.
     */
    private static void setNoInternetAccessExpected(@NonNull WifiConfiguration wifiConfiguration,
                                                    boolean expected) throws NoSuchFieldException, IllegalAccessException {
        ReflectUtil.setObjectField(wifiConfiguration, FIELD_WIFI_CONFIGURATION_NO_INTERNET_ACCESS_EXPECTED, expected);
    }

    /**
     * Writes the legacy apChannel field; 0 is written as is, with no range check.
     */
    private static void setSoftApChannel(@NonNull WifiConfiguration wifiConfiguration, int channel)
            throws NoSuchFieldException, IllegalAccessException {
        ReflectUtil.setObjectField(wifiConfiguration, FIELD_WIFI_CONFIGURATION_AP_CHANNEL, channel);
    }

    @RequiresApi(api = VERSION_CODES.R)
    private static boolean setSoftApConfiguration(@NonNull WifiManager wifiManager, @Nullable SoftApConfiguration softApConfiguration) {
        try {
            if (softApConfiguration != null) {
                final Object result = ReflectUtil.callObjectMethod(wifiManager,
                        METHOD_WIFI_MANAGER_SET_SOFT_AP_CONFIGURATION,
                        new Class[]{SoftApConfiguration.class},
                        softApConfiguration);
                if (result != null) {
                    return (boolean) result;
                }
            }
        } catch (Exception e) {
            LogHelper.e(e);
        }
        return false;
    }

    /**
     * The argument must be the type this SDK level produces, SoftApConfiguration on R and later
     * and WifiConfiguration before, because the cast is made here, outside the callees' try
     * blocks.
     */
    public static boolean setSystemSoftApConfiguration(@NonNull WifiManager wifiManager, Object systemSoftApConfig) {
        if (Build.greaterOrEqual(VERSION_CODES.R)) {
            return setSoftApConfiguration(wifiManager, (SoftApConfiguration) systemSoftApConfig);
        } else {
            return setWifiApConfiguration(wifiManager, (WifiConfiguration) systemSoftApConfig);
        }
    }

    /**
     * Applies a legacy AP configuration through the hidden WifiManager.setWifiApConfiguration and
     * returns its boolean result, or false when the call throws or returns null.
     */
    private static boolean setWifiApConfiguration(@NonNull WifiManager wifiManager,
                                                  @NonNull WifiConfiguration wifiConfiguration) {
        try {
            final Object result = ReflectUtil.callObjectMethod(wifiManager,
                    METHOD_WIFI_MANAGER_SET_WIFI_AP_CONFIGURATION,
                    new Class[]{WifiConfiguration.class},
                    wifiConfiguration);
            if (result != null) {
                return (boolean) result;
            }
        } catch (Exception e) {
            LogHelper.e(e);
        }
        return false;
    }

    /**
     * Picks one tethering start path, testing the newest SDK first: TetheringManager, then
     * ConnectivityManager's internal service, then ConnectivityManager.startTethering, then
     * WifiManager.setWifiApEnabled on the oldest devices.
     */
    public static boolean startAp(@NonNull Context context) {
        LogHelper.v("start ap");
        if (Build.greater(VERSION_CODES.Q)) {
            return startApApi30(context);
        } else if (Build.greaterOrEqual(VERSION_CODES.O)) {
            return startApApi26(context);
        } else if (Build.greaterOrEqual(VERSION_CODES.N)) {
            return startApApi24(context);
        } else {
            return startApApi23(context);
        }
    }

    /**
     * Calls the hidden setWifiApEnabled with a null configuration and true, so no new
     * configuration is supplied; the platform's boolean answer is returned, and an absent service
     * or null result gives false.
     */
    private static boolean startApApi23(@NonNull Context context) {
        try {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                final Object result = ReflectUtil.callObjectMethod(wifiManager,
                        METHOD_WIFI_MANAGER_SET_WIFI_AP_ENABLED,
                        new Class[]{WifiConfiguration.class, boolean.class},
                        null,
                        true);
                if (result != null) {
                    return (boolean) result;
                }
            }
        } catch (Exception e) {
            LogHelper.e(e);
        }
        LogHelper.e("start ap api23 failed");
        return false;
    }

    /**
     * Calls the hidden ConnectivityManager.startTethering with ConnectivityManager.TYPE_MOBILE as
     * the type argument, true for the UI flag and a null callback. The outcome is never reported
     * back, so true means only that the call did not throw.
     */
    private static boolean startApApi24(@NonNull Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class<?> onStartTetheringCallbackClass = Class.forName(CLASS_CONNECTIVITY_MANAGER_ON_START_TETHERING_CALLBACK);
            ReflectUtil.callObjectMethod(connMgr,
                    METHOD_CONNECTIVITY_MANAGER_ON_START_TETHERING_CALLBACK_START_TETHERING,
                    new Class[]{int.class, boolean.class, onStartTetheringCallbackClass},
                    ConnectivityManager.TYPE_MOBILE,
                    Boolean.TRUE,
                    null);
            return true;
        } catch (Exception e) {
            LogHelper.e(e);
        }
        LogHelper.e("start ap api24 failed");
        return false;
    }

    /**
     * Reads ConnectivityManager's private mService field and calls its startTethering directly,
     * passing the package name as the last argument. The ResultReceiver has no Handler and only
     * logs the result code, so true means the request was sent, not that the AP came up.
     */
    private static boolean startApApi26(@NonNull Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            final Object mService = ReflectUtil.getObjectField(connMgr, FIELD_CONNECTIVITY_MANAGER_SERVICE);
            final ResultReceiver receiver = new ResultReceiver(null) {
                @Override
                public void onReceiveResult(int resultCode, Bundle resultData) {
                    LogHelper.v("resultCode = %d, resultData = %s", resultCode, resultData);
                }
            };
            ReflectUtil.callObjectMethod(mService, METHOD_CONNECTIVITY_MANAGER_MSERVICE_START_TETHERING,
                    new Class[]{int.class, ResultReceiver.class, boolean.class, String.class},
                    ConnectivityManager.TYPE_MOBILE,
                    receiver,
                    Boolean.TRUE,
                    context.getPackageName());
            return true;
        } catch (Exception e) {
            LogHelper.e(e);
        }
        LogHelper.e("start ap api26 failed");
        return false;
    }

    /**
     * On the newest path the tethering service name is read from a Context static field rather
     * than a compile-time constant, so this code still builds and loads where that field is
     * absent.
     */
    private static boolean startApApi30(@NonNull Context context) {
        try {
            // build a TetheringRequest of type 0 and start tethering with a proxied callback
            final Object tetheringManager = context.getSystemService((String) ReflectUtil.getStaticObjectField(Context.class, FIELD_CONTEXT_TETHERING_SERVICE));
            // The callback class is loaded here so it can be named both in the startTethering
            // signature and in the proxy interface list below.
            final Class<?> startTetheringCallbackClass = Class.forName(CLASS_TETHERING_MANAGER_START_TETHERING_CALLBACK);
            final Class<?> builderClass = Class.forName(CLASS_TETHERING_MANAGER_TETHERING_REQUEST_BUILDER);
            final Constructor<?> constructor = builderClass.getConstructor(int.class);
            // The request builder is constructed with type 0 and then asked to show the
            // entitlement UI before build.
            final Object builder = constructor.newInstance(0);
            ReflectUtil.callObjectMethod(builder, METHOD_TETHERING_MANAGER_TETHERING_REQUEST_BUILDER_SET_SHOULD_SHOW_ENUI,
                    new Class[]{boolean.class}, Boolean.TRUE);
            final Object tetheringRequest = ReflectUtil.callObjectMethod(builder, METHOD_TETHERING_MANAGER_TETHERING_REQUEST_BUILDER_BUILD, (Class<?>[]) null);
            // Callbacks run on a ScanCallbackExecutor; the proxy's handler only logs
            // onTetheringStarted and onTetheringFailed, so true again means the request was
            // submitted.
            final Executor executor = new ScanCallbackExecutor();
            ReflectUtil.callObjectMethod(tetheringManager, METHOD_TETHERING_MANAGER_START_TETHERING,
                    new Class[]{Class.forName(CLASS_TETHERING_MANAGER_TETHERING_REQUEST), Executor.class,
                            startTetheringCallbackClass},
                    tetheringRequest, executor, Proxy.newProxyInstance(startTetheringCallbackClass.getClassLoader(),
                            new Class[]{startTetheringCallbackClass}, new RequestCallbackHandler()));
            return true;
        } catch (Exception e) {
            LogHelper.e(e);
        }
        LogHelper.e("start ap api30 failed");
        return false;
    }

    /**
     * Converts the channel to a frequency and scans only that frequency. After M the scanner path
     * needs a non-null looper and listener: requireNonNull throws here, outside any try, if either
     * is null. On M and earlier the legacy customized scan is used, and the looper and listener
     * are ignored.
     */
    public static boolean startSingleChannelScan(@NonNull Context context, @NonNull WifiManager wifiManager, int channel,
                                                 @Nullable Looper looper, @Nullable SingleChannelScanListener listener) {
        LogHelper.i("start single channel scan: channel = %d", channel);
        if (Build.greater(VERSION_CODES.M)) {
            return startSingleChannelScanP(context, WifiNetHelper.getFrequencyOfChannel(channel),
                    Objects.requireNonNull(looper), Objects.requireNonNull(listener));
        } else {
            return startSingleChannelScanM(wifiManager, WifiNetHelper.getFrequencyOfChannel(channel));
        }
    }

    /**
     * Runs a legacy customized scan on one frequency. The frequency is converted back to a channel
     * first: 0 means it maps to no known channel, so the scan is aborted with false. Results are
     * not delivered to any listener from here.
     */
    private static boolean startSingleChannelScanM(@NonNull WifiManager wifiManager, int freq) {
        LogHelper.i("start single channel scanM: freq = %d", freq);
        boolean result = false;
        try {
            int chan = WifiNetHelper.getChannelOfFrequency(freq);
            if (chan == 0) {
                LogHelper.e("Invalid freq %d ! Abort.", freq);
                return false;
            }

            final Class<?> wifiChannelClass = Class.forName(CLASS_WIFI_CHANNEL);
            final Class<?> scanSettingsClass = Class.forName(CLASS_SCAN_SETTINGS);

            final Constructor<?> wifiChannelConstructor = wifiChannelClass.getConstructor();
            final Constructor<?> scanSettingsConstructor = scanSettingsClass.getConstructor();

            final Object wifiChannelInstance = wifiChannelConstructor.newInstance();
            final Object scanSettingsInstance = scanSettingsConstructor.newInstance();


            // The single WifiChannel describes the target frequency, its channel number and a
            // non-DFS flag, and becomes the only entry of ScanSettings.channelSet.
            ReflectUtil.setObjectField(wifiChannelInstance, FIELD_WIFI_CHANNEL_FREQ_MHZ, freq);
            ReflectUtil.setObjectField(wifiChannelInstance, FIELD_WIFI_CHANNEL_CHANNEL_NUM, chan);
            ReflectUtil.setObjectField(wifiChannelInstance, FIELD_WIFI_CHANNEL_IS_DFS, false);

            //ArrayList<android.net.wifi.WifiChannel>
            final ArrayList<Object> wifiChannelArrayList = new ArrayList<>();
            wifiChannelArrayList.add(wifiChannelInstance);

            ReflectUtil.setObjectField(scanSettingsInstance, FIELD_SCAN_SETTINGS_CHANNEL_SET, wifiChannelArrayList);
            // An empty WorkSource is passed for the scan; the method returns true only when
            // startCustomizedScan itself returns true.
            final Object retVal = ReflectUtil.callObjectMethod(wifiManager,
                    "startCustomizedScan",
                    new Class[]{scanSettingsClass, WorkSource.class},
                    scanSettingsInstance,
                    new WorkSource());
            if (retVal != null) {
                result = (boolean) retVal;
            }
            LogHelper.d("result = %s", String.valueOf(result));
        } catch (final Exception e) {
            LogHelper.e(e);
        }
        return result;
    }

    /**
     * Builds a private WifiScanner bound to the given looper and starts a one-frequency scan whose
     * callbacks reach the listener through a ScanListener proxy. The scanner is created from the
     * scanning service's binder, obtained through ServiceManager.getService and
     * IWifiScanner.Stub.asInterface. Any reflective failure is logged and gives false.
     */
    private static boolean startSingleChannelScanP(@NonNull Context context, int freq,
                                                   @NonNull Looper looper,
                                                   @NonNull SingleChannelScanListener listener) {
        LogHelper.i("start single channel scanP: freq = %d", freq);
        try {
            final Class<?> serviceManagerClass = Class.forName(CLASS_SERVICE_MANAGER);

            final Class<?> iWifiScannerClass = Class.forName(CLASS_IWIFI_SCANNER);
            final Class<?> iWifiScannerStubClass = Class.forName(CLASS_IWIFI_SCANNER_STUB);
            final Class<?> wifiScannerClass = Class.forName(CLASS_WIFI_SCANNER);
            final Class<?> channelSpecClass = Class.forName(CLASS_WIFI_SCANNER_CHANNEL_SPEC);
            final Class<?> scanSettingsClass = Class.forName(CLASS_WIFI_SCANNER_SCANNER_SETTINGS);
            final Class<?> hiddenNetworkClass = Class.forName(CLASS_WIFI_SCANNER_SCAN_SETTINGS_HIDDEN_NETWORK);
            final Class<?> scanListenerClass = Class.forName(CLASS_WIFI_SCANNER_SCAN_LISTENER);

            final Class<?>[] arg0Class = {Context.class, iWifiScannerClass, Looper.class};
            final Constructor<?> wifiScannerConstructor = wifiScannerClass.getConstructor(arg0Class);
            final Constructor<?> channelSpecConstructor = channelSpecClass.getConstructor(int.class);
            final Constructor<?> scanSettingsConstructor = scanSettingsClass.getConstructor();
            final Constructor<?> hiddenNetworkConstructor = hiddenNetworkClass.getConstructor(String.class);

            // The scanning service name comes from a Context static field and is passed as the
            // sole argument to ServiceManager.getService.
            final Object[] getServiceArgs0 = {(String) ReflectUtil.getStaticObjectField(Context.class, FIELD_CONTEXT_WIFI_SCANNING_SERVICE)};
            final Object[] asInterfaceArgs0 = {ReflectUtil.callStaticObjectMethod(serviceManagerClass, METHOD_SERVICE_MANAGER_GET_SERVICE,
                    new Class[]{String.class}, getServiceArgs0)};
            final Object iWifiScannerStubAsInterface = ReflectUtil.callStaticObjectMethod(iWifiScannerStubClass,
                    METHOD_IWIFI_SCANNER_STUB_AS_INTERFACE,
                    new Class[]{IBinder.class},
                    asInterfaceArgs0);

            final Object[] args0 = {context, iWifiScannerStubAsInterface, looper};
            final Object wifiScannerInstance = wifiScannerConstructor.newInstance(args0);

            final Object scanSettingsInstance = scanSettingsConstructor.newInstance();

            // listener.mSsid must be set before this call; it is quoted here only for the
            // hidden-network entry, while the listener compares the unquoted value against scan
            // results.
            final String ssid = "\"" + listener.mSsid + "\"";
            final Object hiddenNetworkInstance = hiddenNetworkConstructor.newInstance(ssid);


            final Field hiddenNetworksField = scanSettingsClass.getDeclaredField(FIELD_WIFI_SCANNER_SCANNER_SETTINGS_HIDDEN_NETWORKS);
            // A one-element ChannelSpec array holding the target frequency, which becomes the
            // scan's only channel.
            final Object channelSpecArray = Array.newInstance(channelSpecClass, 1);
            Array.set(channelSpecArray, 0, channelSpecConstructor.newInstance(freq));

            // The low-latency constant has a different name on newer and older SDKs, so its name
            // is chosen first and then read from WifiScanner by reflection.
            String scanType = Build.greater(VERSION_CODES.Q) ? "SCAN_TYPE_LOW_LATENCY" : "TYPE_LOW_LATENCY";
            ReflectUtil.setObjectField(scanSettingsInstance, FIELD_WIFI_SCANNER_SCANNER_SETTINGS_TYPE,
                    ReflectUtil.getStaticObjectField(wifiScannerClass, scanType));
            ReflectUtil.setObjectField(scanSettingsInstance, FIELD_WIFI_SCANNER_SCANNER_REPORT_EVENTS,
                    ReflectUtil.getStaticObjectField(wifiScannerClass, "REPORT_EVENT_AFTER_EACH_SCAN"));
            // Setting the band to unspecified makes the scanner use the explicit channels array
            // instead of a whole band.
            ReflectUtil.setObjectField(scanSettingsInstance, FIELD_WIFI_SCANNER_SCANNER_BAND,
                    ReflectUtil.getStaticObjectField(wifiScannerClass, "WIFI_BAND_UNSPECIFIED"));
            ReflectUtil.setObjectField(scanSettingsInstance, FIELD_WIFI_SCANNER_SCANNER_CHANNES, channelSpecArray);

            // The hidden-networks field is accessed directly through Field rather than through
            // ReflectUtil, so it has to be made accessible first.
            hiddenNetworksField.setAccessible(true);

            // On newer SDKs hiddenNetworks is a list, so it is cleared and refilled with only this
            // SSID; if the list is null, nothing is set and the scan runs without a hidden-network
            // entry. Older SDKs take a one-element HiddenNetwork array instead.
            if (Build.greater(VERSION_CODES.Q)) {
                final List<Object> hiddenNetworks = (ArrayList<Object>) hiddenNetworksField.get(scanSettingsInstance);
                if (hiddenNetworks != null) {
                    hiddenNetworks.clear();
                    hiddenNetworks.add(hiddenNetworkInstance);
                    hiddenNetworksField.set(scanSettingsInstance, hiddenNetworks);
                }
            } else {
                final Object hiddenNetworks = Array.newInstance(hiddenNetworkClass, 1);
                Array.set(hiddenNetworks, 0, hiddenNetworkInstance);
                hiddenNetworksField.set(scanSettingsInstance, hiddenNetworks);
            }
            // The isPnoScan flag is also set to true on these scan settings before the scan
            // starts.
            ReflectUtil.setObjectField(scanSettingsInstance, FIELD_WIFI_SCANNER_SCANNER_IS_PNOSCAN, Boolean.TRUE);

            // The proxy needs the listener interface's class loader; if that loader is null, the
            // scan is never started and the method returns false.
            final ClassLoader classLoader = scanListenerClass.getClassLoader();
            if (classLoader != null) {
                ReflectUtil.callObjectMethod(wifiScannerInstance,
                        METHOD_IWIFI_SCANNER_STUB_AS_INTERFACE_START_SCAN,
                        new Class[]{scanSettingsClass, scanListenerClass},
                        scanSettingsInstance, Proxy.newProxyInstance(classLoader, new Class[]{scanListenerClass},
                                listener));
                return true;
            }
        } catch (final Exception e) {
            LogHelper.e(e);
        }
        return false;
    }

    /**
     * Stops tethering through ConnectivityManager.stopTethering from N onward, and through
     * setWifiApEnabled(null, false) before N.
     */
    public static boolean stopAp(@NonNull Context context) {
        LogHelper.v("stop ap");
        if (Build.greaterOrEqual(VERSION_CODES.N)) {
            return stopApApi24(context);
        } else {
            return stopApApi23(context);
        }
    }

    /**
     * Passes a null configuration and false to the hidden setWifiApEnabled; the platform's boolean
     * is returned, and a missing service or null result gives false.
     */
    private static boolean stopApApi23(@NonNull Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            if (wifiManager != null) {
                final Object result = ReflectUtil.callObjectMethod(wifiManager,
                        METHOD_WIFI_MANAGER_SET_WIFI_AP_ENABLED,
                        new Class[]{WifiConfiguration.class, boolean.class},
                        null,
                        false);
                if (result != null) {
                    return (boolean) result;
                }
            }
        } catch (Exception e) {
            LogHelper.e(e);
        }
        LogHelper.e("stop ap api23 failed");
        return false;
    }

    /**
     * Passes ConnectivityManager.TYPE_MOBILE to the hidden stopTethering; true means only that the
     * reflective call did not throw.
     */
    private static boolean stopApApi24(@NonNull Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            ReflectUtil.callObjectMethod(connMgr, METHOD_CONNECTIVITY_MANAGER_STOP_TETHERING,
                    new Class[]{int.class},
                    ConnectivityManager.TYPE_MOBILE);
            return true;
        } catch (Exception e) {
            LogHelper.e(e);
        }
        LogHelper.e("stop ap api24 failed");
        return false;
    }

    /**
     * Backs the StartTetheringCallback proxy used by startApApi30: it logs the started and failed
     * callbacks and returns null for every method invoked on the proxy.
     */
    public static class RequestCallbackHandler implements InvocationHandler {

        private static final String METHOD_ON_TETHERING_FAILED = "onTetheringFailed";
        private static final String METHOD_ON_TETHERING_STARTED = "onTetheringStarted";

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            if (METHOD_ON_TETHERING_STARTED.equals(methodName)) {
                LogHelper.v("onTetheringStarted is called");
            } else if (METHOD_ON_TETHERING_FAILED.equals(methodName)) {
                LogHelper.v("onTetheringFailedis called");
            }
            return null;
        }
    }

    /**
     * Backs the ScanListener proxy used by startSingleChannelScanP and routes each callback by
     * name to a public hook method, so callers can subclass it and override onSsidFound and the
     * others. mSsid and mChannel describe the network whose presence onResults checks.
     */
    public static class SingleChannelScanListener implements InvocationHandler {

        private static final String METHOD_CB_ON_FAILURE = "onFailure";
        private static final String METHOD_CB_ON_FULL_RESULT = "onFullResult";
        private static final String METHOD_CB_ON_PERIOD_CHANGED = "onPeriodChanged";
        private static final String METHOD_CB_ON_RESULTES = "onResults";
        private static final String METHOD_CB_ON_SUCCESS = "onSuccess";
        private static final String METHOD_GET_RESULTS = "getResults";
        // set this when start scan
        public String mSsid = null;
        /**
         * Compared with the channel derived from each result's frequency; with the default 0, only
         * a result whose frequency maps to no channel could match.
         */
        public int mChannel = 0;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            // Callbacks with any other name fall through the switch, and every call returns null.
            switch (methodName) {
                case METHOD_CB_ON_FAILURE:
                    // onFailure carries a reason code and a description, which are logged before
                    // the hook runs.
                    LogHelper.v(METHOD_CB_ON_FAILURE + ": " + args[0] + ", " + args[1]);
                    onFailure();
                    break;
                case METHOD_CB_ON_PERIOD_CHANGED:
                    onPeriodChanged();
                    break;
                case METHOD_CB_ON_RESULTES:
                    onResults(args);
                    break;
                case METHOD_CB_ON_FULL_RESULT:
                    // onFullResult delivers a single ScanResult; only its masked SSID and its
                    // frequency are logged.
                    ScanResult result = (ScanResult) args[0];
                    LogHelper.d(METHOD_CB_ON_FULL_RESULT + ": SSID = %s, freq = %d",
                            PrivacyUtils.encryptPwdOrSsid(result.SSID), result.frequency);
                    onFullResult();
                    break;
                case METHOD_CB_ON_SUCCESS:
                    onSuccess();
                    break;
            }
            return null;
        }

        public void onFailure() {
            LogHelper.d("onFailure");
        }

        public void onFullResult() {
            LogHelper.d("onFullResult");
        }

        public void onPeriodChanged() {
            LogHelper.d("onPeriodChanged");
        }

        /**
         * Each element of args[0] is copied through the ScanData copy constructor, and its results
         * are scanned for one whose SSID equals mSsid and whose frequency maps to mChannel.
         * onSsidFound is called once for each onResults call with the overall answer, including
         * false; if anything throws, it is not called.
         */
        public void onResults(Object[] args) {
            LogHelper.d("onResults");
            try {
                final Class<?> scanDataClass = Class.forName("android.net.wifi.WifiScanner$ScanData");
                final Class<?>[] paramClass = {scanDataClass};
                final Constructor<?> scanDataCtor = scanDataClass.getConstructor(paramClass);
                LogHelper.v("onResults args.length = %d", args.length);
                boolean found = false;
                // The inner break ends only the current ScanData's loop; the outer loop keeps
                // going over the remaining batches, but found stays true once it has been set.
                for (Object obj : (Object[]) args[0]) {
                    LogHelper.v("onResults obj = " + obj);
                    final Object scanData = scanDataCtor.newInstance(obj);
                    ScanResult[] results = (ScanResult[]) ReflectUtil.callObjectMethod(scanData, METHOD_GET_RESULTS, new ScanResult[0]);
                    for (ScanResult result : results) {
                        LogHelper.v("onResults: SSID = %s, freq = %d",
                                PrivacyUtils.encryptPwdOrSsid(result.SSID), result.frequency);
                        // ScanResult.SSID is compared with the unquoted mSsid, so mSsid must hold
                        // the bare name rather than the quoted form used for the hidden-network
                        // entry.
                        if (mSsid.equals(result.SSID) &&
                                mChannel == WifiNetHelper.getChannelOfFrequency(result.frequency)) {
                            found = true;
                            break;
                        }
                    }
                }
                onSsidFound(found);
            } catch (final Exception e) {
                LogHelper.e(e);
            }
        }

        /**
         * Default hook that only logs; subclasses override it to act on whether the target SSID
         * was seen on the target channel.
         */
        public void onSsidFound(boolean result) {
            LogHelper.d("result: %s", String.valueOf(result));
        }

        public void onSuccess() {
            LogHelper.d("onSuccess");
        }
    }
}
