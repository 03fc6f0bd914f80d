/*
 * Probes the device for Wi-Fi and P2P features and packs the results into an int bitmask, one bit
 * per feature. getInstance hands out a single lazily built helper. Its getCapabilities captures
 * the application context and WifiManager on first use, clears the mask, and has checkCapability
 * run the checks, each of which ORs in only its own bit. Cache keeps the last mask in a static
 * field so most callers reuse it, and the static isSupport methods that take an int only test bits
 * of the mask they are given. The probe methods run single checks on a helper, adding bits to its
 * current mask without clearing it; like the checks, they need the context captured by an earlier
 * getCapabilities call.
 */
package com.ixleria.wifi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixleria.wifi.p2p.WifiP2pNetHelper;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;
import app.interconnect.InterconnectionManager;

public class WifiCapabilityHelper {
    /**
     * Each SUPPORT_ constant is a distinct single bit; together they cover bits 0 through 27 with
     * no overlap, so a mask can hold every feature at once and the decoders test one bit each.
     */
    private static final int SUPPORT_AP = 1 << 10;
    private static final int SUPPORT_AP_CHANNEL_NETLINK = 1 << 1;
    private static final int SUPPORT_BAND_5G = 1 << 12;
    private static final int SUPPORT_BAND_5G_HIGH_CH_ONLY = 1 << 18;
    private static final int SUPPORT_BAND_6G = 1 << 13;
    private static final int SUPPORT_BEACON_80_MODE = 1;
    private static final int SUPPORT_DBS = 1 << 20;
    private static final int SUPPORT_GC = 1 << 22;
    private static final int SUPPORT_GC_STATION = 1 << 3;
    private static final int SUPPORT_GO = 1 << 21;
    private static final int SUPPORT_GO_AP = 1 << 4;
    private static final int SUPPORT_HBS = 1 << 9;
    private static final int SUPPORT_P2P = 1 << 11;
    private static final int SUPPORT_P2P_160_MODE = 1 << 8;
    private static final int SUPPORT_P2P_AWARE_COEXIST = 1 << 24;
    private static final int SUPPORT_P2P_BANDWIDTH_INFO = 1 << 7;
    private static final int SUPPORT_P2P_CHANNEL_165 = 1 << 2;
    private static final int SUPPORT_P2P_CHANNEL_DFS = 1 << 25;
    private static final int SUPPORT_P2P_CSA = 1 << 26;
    private static final int SUPPORT_P2P_EAPOL_IP = 1 << 14;
    private static final int SUPPORT_P2P_MLO = 1 << 17;
    private static final int SUPPORT_P2P_NOA = 1 << 19;
    private static final int SUPPORT_P2P_STATIC_ARP = 1 << 27;
    private static final int SUPPORT_P2P_STATIC_IP = 1 << 5;
    private static final int SUPPORT_P2P_STATION_COEXIST = 1 << 6;
    private static final int SUPPORT_SLAVE_P2P = 1 << 16;
    private static final int SUPPORT_TDLS = 1 << 15;
    private static final int SUPPORT_WIFI_AWARE = 1 << 23;
    /**
     * Compared by exact, case-sensitive equality against WifiNetHelper.PRODUCT_NAME in
     * isP2pSupportsChannel165, and consulted there only when Build.greaterOrEqual(Build.SDK_31_S)
     * holds.
     */
    private static final String[] P2P_165_WHITELIST_PRODUCTS = new String[]{
            "nabu", "enuma", "elish",
            "dagu", "pipa", "daumier",
            "xaga", "xagapro", "rubens", "matisse", "plato", "corot",
    };
    /**
     * Application context captured on the first getCapabilities call with a non-null context;
     * checks and hasSystemFeature dereference it, so they depend on that call having happened.
     */
    private Context mContext;
    /**
     * Evaluated once when the class is initialised, from system properties, and never refreshed;
     * checkSupportDbs and isSofApSameBandAsWifi both read this fixed value.
     */
    public static final boolean IS_LOCAL_SUPPORT_DBS = isSupportDualBandWork();
    /**
     * Rebuilt from 0 on each getCapabilities call that has a WifiManager; the probe methods OR
     * extra bits into whatever value it holds.
     */
    private int mCapabilities = 0;
    /**
     * Also serves as the first-use flag: while it is null, getCapabilities (re)acquires the
     * context and service and registers the country-code callback.
     */
    private WifiManager mWifiManager;

    private WifiCapabilityHelper() {
    }

    /**
     * A cached value of 0 is read as "not yet computed", so if the real mask is 0 (for example
     * when no WifiManager was obtained) every getWifiCapabilities call runs a full probe again.
     */
    public static class Cache {
        private static int mWifiCapabilities;

        public static int getWifiCapabilities(Context context) {
            int result = mWifiCapabilities;
            if (result == 0) {
                // For example, the first call sees 0, probes, and stores something like 0x40b019;
                // later calls return that stored value without probing.
                result = updateWifiCapabilities(context);
            }
            return result;
        }

        /**
         * Always re-probes, even when a value is cached, so callers can refresh after a change;
         * the lock keeps two refreshes from interleaving their writes. If getCapabilities throws,
         * the previous cached value is kept and returned.
         */
        public static int updateWifiCapabilities(Context context) {
            synchronized (WifiCapabilityHelper.Cache.class) {
                try {
                    mWifiCapabilities = WifiCapabilityHelper.getInstance().getCapabilities(context);
                } catch (Exception e) {
                    LogHelper.d("isSupportBroadlyDefinedP2p fail", e);
                }
            }
            LogHelper.i("updateWifiCapabilities: " + Integer.toHexString(mWifiCapabilities));
            return mWifiCapabilities;
        }
    }

    public static class WifiCapabilityHelperHolder {
        /**
         * Created when WifiCapabilityHelperHolder is first loaded, which the JVM does lazily and
         * once, on the first getInstance call.
         */
        private static final WifiCapabilityHelper instance = new WifiCapabilityHelper();

        private WifiCapabilityHelperHolder() {
        }
    }

    public static WifiCapabilityHelper getInstance() {
        return WifiCapabilityHelperHolder.instance;
    }

    /**
     * A null context skips probing and returns the last mask as is, which is 0 before any
     * successful probe.
     */
    public int getCapabilities(Context context) {
        if (context == null) {
            return mCapabilities;
        }

        // Runs the setup once in the normal case; if getSystemService yields null the block
        // repeats on the next call, registering the callback again.
        if (mWifiManager == null) {
            mContext = context.getApplicationContext();
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiNetHelper.registerActiveCountryCodeChangedCallback(mWifiManager, mContext);
        }
        int origin = mCapabilities;
        // Clearing first lets features that have gone away drop out; without it, a bit set by an
        // earlier probe would stay forever.
        mCapabilities = 0;

        // With no WifiManager no check runs, so the mask stays 0.
        if (mWifiManager != null) {
            checkCapability();
        }
        // Logs only on a change, showing new then old value in hex, e.g. "0x40b019 <-- 0x0"; the
        // bracket lists just the two Wi-Fi Aware related flags.
        if (origin != mCapabilities) {
            StringBuilder buffer = new StringBuilder(64);
            buffer.append("wifi capabilities: ").append(Integer.toHexString(mCapabilities))
                    .append(" <-- ").append(Integer.toHexString(origin)).append(" [");
            if (isSupportP2pAwareCoexist(mCapabilities)) {
                buffer.append("WifiAware-Coexist, ");
            }
            if (isSupportWifiAware(mCapabilities)) {
                buffer.append("WifiAware");
            }
            LogHelper.i(buffer.toString());
        }
        return mCapabilities;
    }

    private void checkCapability() {
        // One check per capability bit, in bit order; a failing check does not stop the others.
        Runnable[] runnables = new Runnable[]{
                this::checkSupportBeacon80Mode,
                this::checkSupportApChannelNetlink,
                this::checkSupportP2pChannel165,
                this::checkSupportGcStation,
                this::checkSupportGoAp,
                this::checkSupportP2pStaticIp,
                this::checkSupportP2pStationCoexist,
                this::checkSupportP2pBandwidthInfo,
                this::checkSupportP2p160Mode,
                this::checkSupportHbs,
                this::checkSupportAp,
                this::checkSupportP2p,
                this::checkSupport5GBand,
                this::checkSupport6GBand,
                this::checkSupportP2pEapolIp,
                this::checkSupportTdls,
                this::checkSupportSlaveP2p,
                this::checkSupportP2pMLO,
                this::checkSupportBand5GHighChannelsOnly,
                this::checkSupportP2pNoa,
                this::checkSupportDbs,
                this::checkSupportGo,
                this::checkSupportGc,
                this::checkSupportWifiAware,
                this::checkSupportP2pAwareCoexist,
                this::checkSupportP2pChannelDfs,
                this::checkSupportP2pCsa,
                this::checkSupportP2pStaticArp
        };
        // Index i checks bit i, and the log shows i + 1, so "[1]" is the beacon check for bit 0
        // and "[28]" the static ARP check for bit 27. Only Exception is caught; an Error still
        // ends the loop.
        for (int i = 0; i < runnables.length; i++) {
            try {
                runnables[i].run();
            } catch (Exception e) {
                LogHelper.e("Check [" + (i + 1) + "]" + runnables[i].getClass().getSimpleName() + " failed.", e);
            }
        }
    }

    private void checkSupport5GBand() {
        if (mWifiManager.is5GHzBandSupported()) {
            mCapabilities |= SUPPORT_BAND_5G;
        }
    }

    private void checkSupport6GBand() {
        // is6GHzBandSupported exists from API level 30 (R); the SDK test comes first and
        // short-circuits, so older devices never make the call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && mWifiManager.is6GHzBandSupported()) {
            mCapabilities |= SUPPORT_BAND_6G;
        }
    }

    private void checkSupportAp() {
        // Set on automotive or MIUI platform devices, independent of the P2P rule in isSupportP2p.
        if (DeviceUtil.isMiAutomotive(mContext) || DeviceUtil.isMIUIPlatform()) {
            mCapabilities |= SUPPORT_AP;
        }
    }

    private void checkSupportApChannelNetlink() {
        // Exact, case-sensitive comparison with the vendor string.
        if (WifiNetHelper.HARDWARE_VENDOR.equals("qcom")) {
            mCapabilities |= SUPPORT_AP_CHANNEL_NETLINK;
        }
    }

    /**
     * Automotive devices get this bit together with SUPPORT_GO_AP, and without SUPPORT_GC_STATION.
     */
    private void checkSupportBand5GHighChannelsOnly() {
        if (DeviceUtil.isMiAutomotive(mContext)) {
            mCapabilities |= SUPPORT_BAND_5G_HIGH_CH_ONLY;
        }
    }

    private void checkSupportBeacon80Mode() {
        // Unconditional, so any mask built while a WifiManager is present has bit 0 set.
        mCapabilities |= SUPPORT_BEACON_80_MODE;
    }

    private void checkSupportDbs() {
        if (IS_LOCAL_SUPPORT_DBS) {
            mCapabilities |= SUPPORT_DBS;
        }
    }

    /**
     * Uses the same rule as checkSupportP2p, so bit 22 is set exactly when bit 11 is.
     */
    private void checkSupportGc() {
        if (!isSupportP2p(mContext)) {
            return;
        }
        mCapabilities |= SUPPORT_GC;
    }

    /**
     * Mirror of checkSupportGoAp: on automotive only GO_AP is set, elsewhere only GC_STATION, so
     * one of bits 3 and 4 ends up set.
     */
    private void checkSupportGcStation() {
        if (!DeviceUtil.isMiAutomotive(mContext)) {
            mCapabilities |= SUPPORT_GC_STATION;
        }
    }

    /**
     * Same P2P rule as checkSupportGc, but glasses are excluded, so there bit 22 can be set while
     * bit 21 is not.
     */
    private void checkSupportGo() {
        if (!isSupportP2p(mContext)) {
            return;
        }
        if (DeviceUtil.isMiGlasses()) {
            return;
        }
        mCapabilities |= SUPPORT_GO;
    }

    private void checkSupportGoAp() {
        if (DeviceUtil.isMiAutomotive(mContext)) {
            mCapabilities |= SUPPORT_GO_AP;
        }
    }

    private void checkSupportHbs() {
        String cloudControl = Settings.System.getString(mContext.getContentResolver(), "cloud_wifi_hbs_support");
        // Only the exact value "off" vetoes the feature; null or any other string falls through to
        // the resource lookup.
        if ("off".equals(cloudControl)) {
            LogHelper.d("wifi hbs support cloud config: " + cloudControl);
            return;
        }

        boolean supportHbs;
        try {
            Resources wifiRes = mContext.getResources();
            // getIdentifier returns 0 when the resource is absent and getBoolean(0) then throws
            // Resources.NotFoundException, which the catch turns into false.
            int supportId = wifiRes.getIdentifier("config_wifi_hbs_support", "bool", "android.miui");
            supportHbs = wifiRes.getBoolean(supportId);
        } catch (Exception e) {
            LogHelper.e("config for wifi hbs support not found");
            supportHbs = false;
        }

        LogHelper.d("wifi hbs support: " + supportHbs);
        if (supportHbs) {
            mCapabilities |= SUPPORT_HBS;
        }
    }

    private void checkSupportP2p() {
        if (isSupportP2p(mContext)) {
            mCapabilities |= SUPPORT_P2P;
        }
    }

    /**
     * Both paths require the cloud string to contain "p2p_160m=true"; example: with that string
     * and the interconnection answer false, the system feature check below still decides.
     */
    private void checkSupportP2p160Mode() {
        String cloudControl = WifiNetHelper.getCloudControl(mContext, "cloud_p2p_feature_enabled");

        if (WifiNetHelper.INTER_SDK_SUPPORTED) {
            SparseArray<InterconnectionManager.SoftApCallback> softApCallbacks = InterconnectionManager.softApCallbacks;
            InterconnectionManager manager = InterconnectionManager.InterconnectionManagerHolder.INSTANCE;
            // The request is sent before the p2p160Mode flag is read, so the flag reflects this
            // query.
            manager.sendRequestMessageAndAwait(4100);
            if (manager.p2p160Mode && cloudControl != null && cloudControl.contains("p2p_160m=true")) {
                mCapabilities |= SUPPORT_P2P_160_MODE;
                return;
            }
        }
        // Also reached when the interconnection path exists but did not grant the bit.
        if (hasSystemFeature("xiaomi.hardware.p2p_160m")
                && cloudControl != null && cloudControl.contains("p2p_160m=true")) {
            mCapabilities |= SUPPORT_P2P_160_MODE;
        }
    }

    private void checkSupportP2pAwareCoexist() {
        if (WifiNetHelper.isSupportP2pAwareCoexist(mContext)) {
            mCapabilities |= SUPPORT_P2P_AWARE_COEXIST;
        }
    }

    private void checkSupportP2pBandwidthInfo() {
        if (hasSystemFeature("xiaomi.hardware.p2p_getlinklayer")) {
            mCapabilities |= SUPPORT_P2P_BANDWIDTH_INFO;
        }
    }

    private void checkSupportP2pChannel165() {
        if (isP2pSupportsChannel165()) {
            mCapabilities |= SUPPORT_P2P_CHANNEL_165;
        }
    }

    private void checkSupportP2pChannelDfs() {
        if (WifiP2pNetHelper.isP2pSupportWlanUsingDFSFreq()) {
            mCapabilities |= SUPPORT_P2P_CHANNEL_DFS;
        }
    }

    /**
     * Either an exact SoC model match or an exact Wi-Fi chip match is enough.
     */
    private void checkSupportP2pCsa() {
        String socModel = PropertyUtils.getSystemProperty("ro.soc.model");
        String wifiChip = WifiNetHelper.getWifiChip();
        if (TextUtils.equals(socModel, "SM8750") || TextUtils.equals(wifiChip, "qca_cld3_peach_v2")) {
            mCapabilities |= SUPPORT_P2P_CSA;
        }
    }

    private void checkSupportP2pEapolIp() {
        if (isP2pEapolIpSupported()) {
            mCapabilities |= SUPPORT_P2P_EAPOL_IP;
        }
    }

    private void checkSupportP2pMLO() {
        String cloudControl = WifiNetHelper.getCloudControl(mContext, "cloud_p2p_feature_enabled");
        // Needs both the hardware feature and "p2p_mlo=true" in the cloud string; a null cloud
        // string means no bit.
        if (hasSystemFeature("xiaomi.hardware.p2p_mlo") && cloudControl != null && cloudControl.contains("p2p_mlo=true")) {
            mCapabilities |= SUPPORT_P2P_MLO;
        }
    }

    private void checkSupportP2pNoa() {
        if (isP2pNoaSupported()) {
            mCapabilities |= SUPPORT_P2P_NOA;
        }
    }

    private void checkSupportP2pStaticArp() {
        boolean isMiuiWifiManagerSupported = false;
        Object result = WifiNetHelper.callMiuiWifiManager(mContext, "isP2pStaticArpSupported", new Class[0]);
        // The MIUI manager answer counts only together with Build.greater(Build.SDK_35_V) and the
        // MIUI platform test; glasses get the bit regardless of that answer.
        if (result != null && (boolean) result && Build.greater(Build.SDK_35_V) && DeviceUtil.isMIUIPlatform()) {
            isMiuiWifiManagerSupported = true;
        } else if (DeviceUtil.isMiGlasses()) {
            isMiuiWifiManagerSupported = true;
        }
        if (isMiuiWifiManagerSupported) {
            mCapabilities |= SUPPORT_P2P_STATIC_ARP;
        }
        LogHelper.d("checkSupportP2pStaticArp: " + isMiuiWifiManagerSupported);
    }

    private void checkSupportP2pStaticIp() {
        if (isP2pStaticIpSupported()) {
            mCapabilities |= SUPPORT_P2P_STATIC_IP;
        }
    }

    private void checkSupportP2pStationCoexist() {
        // Every device except TVs gets this bit.
        if (!DeviceUtil.isMiTv()) {
            mCapabilities |= SUPPORT_P2P_STATION_COEXIST;
        }
    }

    private void checkSupportSlaveP2p() {
        if (WifiNetHelper.isSlaveP2pSupported(mContext)) {
            mCapabilities |= SUPPORT_SLAVE_P2P;
        }
    }

    private void checkSupportTdls() {
        boolean is_tdls_supported = mWifiManager.isTdlsSupported();
        LogHelper.d("is tdls supported: " + is_tdls_supported);
        if (is_tdls_supported) {
            mCapabilities |= SUPPORT_TDLS;
        }
    }

    private void checkSupportWifiAware() {
        // International builds never get the Wi-Fi Aware bit, and the reflective call is skipped
        // there.
        if (WifiNetHelper.IS_INTERNATIONAL_BUILD_VERSION) {
            return;
        }
        // Exceptions are logged here, so checkCapability's loop never sees a failure from this
        // check.
        try {
            Object result = ReflectUtil.callObjectMethod(mWifiManager, "isWifiAwareSupported", (Class<?>[]) null, new Object[0]);
            if (result != null && (boolean) result) {
                mCapabilities |= SUPPORT_WIFI_AWARE;
            }
        } catch (Exception e) {
            LogHelper.e(e);
        }
    }

    /**
     * Decoders taking an int only test a bit of the mask passed in and do no probing.
     */
    public static boolean isSupportWifiAware(int capabilities) {
        return (capabilities & SUPPORT_WIFI_AWARE) != 0;
    }

    public static boolean isSupportWifiAware(Context context) {
        // Reads the cached mask, which may trigger a full probe on first use.
        return isSupportWifiAware(Cache.getWifiCapabilities(context));
    }

    /**
     * Runs every check again without clearing mMask first, so bits can only be added; it needs
     * mContext and mWifiManager from an earlier getCapabilities call.
     */
    public static void probeCapability(WifiCapabilityHelper helper) {
        helper.checkCapability();
    }

    public static void probeApChannelNetlink(WifiCapabilityHelper helper) {
        helper.checkSupportApChannelNetlink();
    }

    public static void probeGoAp(WifiCapabilityHelper helper) {
        helper.checkSupportGoAp();
    }

    public static void probeGcStation(WifiCapabilityHelper helper) {
        helper.checkSupportGcStation();
    }

    public static void probeP2pAwareCoexist(WifiCapabilityHelper helper) {
        helper.checkSupportP2pAwareCoexist();
    }

    public static void probeP2pChannelDfs(WifiCapabilityHelper helper) {
        helper.checkSupportP2pChannelDfs();
    }

    public static void probeP2pChannel165(WifiCapabilityHelper helper) {
        helper.checkSupportP2pChannel165();
    }

    public static void probeP2pCsa(WifiCapabilityHelper helper) {
        helper.checkSupportP2pCsa();
    }

    public static void probeP2pStaticArp(WifiCapabilityHelper helper) {
        helper.checkSupportP2pStaticArp();
    }

    public static void probeP2pStaticIp(WifiCapabilityHelper helper) {
        helper.checkSupportP2pStaticIp();
    }

    public static void probeP2pEapolIp(WifiCapabilityHelper helper) {
        helper.checkSupportP2pEapolIp();
    }

    public static void probeP2pStationCoexist(WifiCapabilityHelper helper) {
        helper.checkSupportP2pStationCoexist();
    }

    public static void probeP2pBandwidthInfo(WifiCapabilityHelper helper) {
        helper.checkSupportP2pBandwidthInfo();
    }

    public static void probeP2pNoa(WifiCapabilityHelper helper) {
        helper.checkSupportP2pNoa();
    }

    public static void probeP2p160Mode(WifiCapabilityHelper helper) {
        helper.checkSupportP2p160Mode();
    }

    /**
     * The first rule that matches decides. When the interconnection SDK is present its answer is
     * final and no fallback runs; example: a device without that SDK, without the feature, on a
     * qcom "kiwi_v2" chip returns true at the vendor/chip test.
     */
    public boolean isP2pSupportsChannel165() {
        if (WifiNetHelper.INTER_SDK_SUPPORTED) {
            SparseArray<InterconnectionManager.SoftApCallback> softApCallbacks = InterconnectionManager.softApCallbacks;
            InterconnectionManager manager = InterconnectionManager.InterconnectionManagerHolder.INSTANCE;
            // The flag is read only after sending the request, so it reflects this query.
            manager.sendRequestMessageAndAwait(4099);
            return manager.p2pChannel165;
        }
        if (hasSystemFeature("xiaomi.hardware.p2p_165chan")) {
            return true;
        }
        if (TextUtils.equals(WifiNetHelper.getWifiVendor(), "qcom") &&
                (TextUtils.equals(WifiNetHelper.getWifiChip(), "qca6490") || TextUtils.equals(WifiNetHelper.getWifiChip(), "kiwi_v2"))) {
            return true;
        }
        if (DeviceUtil.isMiTv() || DeviceUtil.isMiGlasses()) {
            return true;
        }
        // These are vendor-prefixed qti properties, compared exactly as strings, model "SM8550" or
        // one of four soc ids.
        String socModel = PropertyUtils.getSystemProperty("ro.vendor.qti.soc_model");
        String socId = PropertyUtils.getSystemProperty("ro.vendor.qti.soc_id");
        LogHelper.v("is p2p supports channel165 socModel=" + socModel + ", socId=" + socId);
        if (TextUtils.equals("SM8550", socModel) || TextUtils.equals("519", socId)
                || TextUtils.equals("536", socId) || TextUtils.equals("600", socId)
                || TextUtils.equals("601", socId)) {
            return true;
        }

        if (Build.greaterOrEqual(Build.SDK_31_S)) {
            for (String product : P2P_165_WHITELIST_PRODUCTS) {
                if (WifiNetHelper.PRODUCT_NAME.equals(product)) {
                    LogHelper.v("is p2p supports channel165: in white list");
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the interconnection SDK can report this; without it the answer is always false.
     */
    @SuppressLint("DiscouragedApi")
    private boolean isP2pEapolIpSupported() {
        if (WifiNetHelper.INTER_SDK_SUPPORTED) {
            SparseArray<InterconnectionManager.SoftApCallback> softApCallbacks = InterconnectionManager.softApCallbacks;
            InterconnectionManager manager = InterconnectionManager.InterconnectionManagerHolder.INSTANCE;
            manager.sendRequestMessageAndAwait(4107);
            return manager.p2pEapolIpAlloc;
        }
        return false;
    }

    private boolean isP2pNoaSupported() {
        // Passes a one-element argument array holding null to the MIUI manager call.
        Object result = WifiNetHelper.callMiuiWifiManager(mContext, "isP2pNoaSupported", null, new Object[]{null});
        if (result != null) {
            // Compared by string form, so any result whose toString is "true" counts.
            return result.toString().equals("true");
        }
        return false;
    }

    /**
     * The method is looked up but never called; its presence with a (String, int, String)
     * signature is treated as support. A missing class or method throws, is logged, and gives
     * false.
     */
    private boolean isP2pStaticIpSupported() {
        if (hasSystemFeature("xiaomi.hardware.p2p_staticip")) {
            return true;
        }
        try {
            Class<?> wifiP2pConfigBuild = Class.forName("android.net.wifi.p2p.WifiP2pConfig$Builder");
            wifiP2pConfigBuild.getMethod("setStaticIpInfo", String.class, Integer.TYPE, String.class);
            return true;
        } catch (Exception e) {
            LogHelper.e(e.getMessage());
        }
        return false;
    }

    /**
     * Without DBS the two always share a band, so the answer is true; with DBS it comes from an
     * android.miui bool resource, and a missing resource gives false.
     */
    public static boolean isSofApSameBandAsWifi(Context context) {
        if (!IS_LOCAL_SUPPORT_DBS) {
            return true;
        }

        boolean sameBand;
        try {
            Resources wifiRes = context.getResources();
            int sameBandId = wifiRes.getIdentifier("config_sap_same_band_as_wifi", "bool", "android.miui");
            sameBand = wifiRes.getBoolean(sameBandId);
        } catch (Exception e) {
            LogHelper.e("SAP same band as wifi config not found");
            sameBand = false;
        }

        return sameBand;
    }

    public static boolean isBeacon80Supported(int capabilities) {
        return (capabilities & SUPPORT_BEACON_80_MODE) != 0;
    }

    public static boolean isSupport160Mhz(int capabilities) {
        return (capabilities & SUPPORT_P2P_160_MODE) != 0;
    }

    public static boolean isSupportBand5GHighChannelsOnly(int capabilities) {
        return (capabilities & SUPPORT_BAND_5G_HIGH_CH_ONLY) != 0;
    }

    /**
     * Reads the cached mask and is true if any of four bits is set. Since GC_STATION and GO_AP
     * split on isMiAutomotive, a mask built with a WifiManager present normally makes this true,
     * while a mask of 0 makes it false.
     */
    public static boolean isSupportBroadlyDefinedP2p(Context context) {
        int capabilities = Cache.getWifiCapabilities(context);
        return (capabilities & SUPPORT_P2P) != 0 || (capabilities & SUPPORT_GC_STATION) != 0
                || (capabilities & SUPPORT_GO_AP) != 0 || (capabilities & SUPPORT_AP) != 0;
    }

    public static boolean isSupportDbs(int capabilities) {
        return (capabilities & SUPPORT_DBS) != 0;
    }

    /**
     * ro.hardware.wlan.dbs, when non-empty, decides alone as an integer greater than 0 ("1" gives
     * true, "0" false). Only when it is empty does the chip id decide, matching either of two
     * substrings; with both empty the answer is false.
     */
    private static boolean isSupportDualBandWork() {
        String dFs = PropertyUtils.getSystemProperty("ro.hardware.wlan.dbs");
        LogHelper.i("is support dual band work: " + dFs);
        if (!TextUtils.isEmpty(dFs)) {
            int value = Integer.parseInt(dFs);
            LogHelper.i("is support dual band work: value = " + value);
            return value > 0;
        }
        String chipId = PropertyUtils.getSystemProperty("vendor.connsys.adie.chipid");
        if (!TextUtils.isEmpty(chipId)) {
            LogHelper.i("is support dual band work: chipid=" + chipId);
            return chipId.contains("0x6635") || chipId.contains("0x6637");
        }
        return false;
    }

    public static boolean isSupportHbs(int capabilities) {
        return (capabilities & SUPPORT_HBS) != 0;
    }

    public static boolean isSupportP2pAwareCoexist(int capabilities) {
        return (capabilities & SUPPORT_P2P_AWARE_COEXIST) != 0;
    }

    public static boolean isSupportP2pChannel165(int capabilities) {
        return (capabilities & SUPPORT_P2P_CHANNEL_165) != 0;
    }

    public static boolean isSupportP2pChannelDfs(int capabilities) {
        return (capabilities & SUPPORT_P2P_CHANNEL_DFS) != 0;
    }

    public static boolean isSupportP2pCsa(int capabilities) {
        return (capabilities & SUPPORT_P2P_CSA) != 0;
    }

    public static boolean isSupportP2pEapolIp(int capabilities) {
        return (capabilities & SUPPORT_P2P_EAPOL_IP) != 0;
    }

    public static boolean isSupportP2pMLO(int capabilities) {
        return (capabilities & SUPPORT_P2P_MLO) != 0;
    }

    public static boolean isSupportP2pStaticArp(int capabilities) {
        return (capabilities & SUPPORT_P2P_STATIC_ARP) != 0;
    }

    public static boolean isSupportSlaveP2p(int capabilities) {
        return (capabilities & SUPPORT_SLAVE_P2P) != 0;
    }

    public static boolean isSupportTdls(int capabilities) {
        return (capabilities & SUPPORT_TDLS) != 0;
    }

    /**
     * Uses only its argument, never instance state: automotive never qualifies, otherwise MIUI
     * platform, TV or glasses does.
     */
    public boolean isSupportP2p(Context context) {
        return !DeviceUtil.isMiAutomotive(context)
                && (DeviceUtil.isMIUIPlatform() || DeviceUtil.isMiTv() || DeviceUtil.isMiGlasses());
    }

    public static void probeBand5GHighChannelsOnly(WifiCapabilityHelper wifiCapabilityHelper) {
        wifiCapabilityHelper.checkSupportBand5GHighChannelsOnly();
    }

    public static void probeBeacon80Mode(WifiCapabilityHelper wifiCapabilityHelper) {
        wifiCapabilityHelper.checkSupportBeacon80Mode();
    }

    public static void probeDbs(WifiCapabilityHelper wifiCapabilityHelper) {
        wifiCapabilityHelper.checkSupportDbs();
    }

    public static void probeGc(WifiCapabilityHelper wifiCapabilityHelper) {
        wifiCapabilityHelper.checkSupportGc();
    }

    public static void probeGo(WifiCapabilityHelper wifiCapabilityHelper) {
        wifiCapabilityHelper.checkSupportGo();
    }

    public static void probeHbs(WifiCapabilityHelper wifiCapabilityHelper) {
        wifiCapabilityHelper.checkSupportHbs();
    }

    public static void probeSupport5GBand(WifiCapabilityHelper wifiCapabilityHelper) {
        wifiCapabilityHelper.checkSupport5GBand();
    }

    public static void probeSupport6GBand(WifiCapabilityHelper wifiCapabilityHelper) {
        wifiCapabilityHelper.checkSupport6GBand();
    }

    public static void probeSlaveP2p(WifiCapabilityHelper wifiCapabilityHelper) {
        wifiCapabilityHelper.checkSupportSlaveP2p();
    }

    public static void probeTdls(WifiCapabilityHelper wifiCapabilityHelper) {
        wifiCapabilityHelper.checkSupportTdls();
    }

    public static void probeWifiAware(WifiCapabilityHelper wifiCapabilityHelper) {
        wifiCapabilityHelper.checkSupportWifiAware();
    }

    /**
     * Uses mContext, so it needs the context captured by getCapabilities.
     */
    private boolean hasSystemFeature(String feature) {
        return mContext.getPackageManager().hasSystemFeature(feature);
    }
}
