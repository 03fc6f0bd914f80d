/*
 * Static Wi-Fi helpers that convert between channel numbers and frequencies, cache the usable 2.4
 * GHz and 5 GHz frequency lists for the current country, look up IP and MAC addresses for
 * interfaces and neighbours, and probe platform and vendor capabilities, often by reflection. The
 * three frequency lists and the country are volatile statics written only by
 * updateCountryAndAvailableChannels, which the country-code callback proxy calls again when the
 * active country changes. Until that first fill, the derived getters return 0 or an empty list and
 * the raw list getters return null. Class loading reads system properties and, above API 33, asks
 * the interconnection service for its version, which fixes the public constants. Several lookups
 * block the caller: the IP retries sleep up to 100 times 50 ms, and the P2P MAC fetch waits up to
 * one second for an asynchronous callback.
 */
package com.ixleria.wifi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiScanner;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.xiaomi.continuity.netbus.utils.ExecutorHelper;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;
import com.xiaomi.continuity.util.PrivacyUtils;

import app.interconnect.InterconnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class WifiNetHelper {

    /**
     * Class name resolved by reflection in callMiuiWifiManager below API 30, where
     * getInstance(Context) is called statically on it.
     */
    public static final String CLASS_MIUI_WIFI_MANAGER = "android.net.wifi.MiuiWifiManager";
    private static final String CLASS_NAME_ACTIVE_COUNTRY_CODE_CHANGED_CALLBACK =
        "android.net.wifi.WifiManager$ActiveCountryCodeChangedCallback";
    private static final String CLASS_WIFI_P2P_CONFIG_BUILDER = "android.net.wifi.p2p.WifiP2pConfig$Builder";

    private static final String METHOD_MIUI_WIFI_MANAGER_GET_INSTANCE = "getInstance";
    private static final String METHOD_MIUI_WIFI_MANAGER_INTERFACE_CAN_CONCURRENCY = "interfaceCanConcurrency";
    private static final String METHOD_NAME_ACTIVE_COUNTRY_CODE_CHANGED = "onActiveCountryCodeChanged";
    private static final String METHOD_NAME_REGISTER_COUNTRY_CODE_CHANGED_CALLBACK =
        "registerActiveCountryCodeChangedCallback";
    private static final String METHOD_WIFI_MANAGER_IS_WIFI_AP_ENABLED = "isWifiApEnabled";
    private static final String METHOD_WIFI_P2P_CONFIG_BUILDER_SET_STATIC_IP_INFO = "setStaticIpInfo";

    /**
     * Interface-type codes passed as int arguments to interfaceCanConcurrency; only the P2P and
     * NAN codes are used, in isSupportP2pAwareCoexist.
     */
    private static final int HDM_CREATE_IFACE_STA = 0;
    private static final int HDM_CREATE_IFACE_AP = 1;
    private static final int HDM_CREATE_IFACE_AP_BRIDGE = 2;
    private static final int HDM_CREATE_IFACE_P2P = 3;
    private static final int HDM_CREATE_IFACE_NAN = 4;

    /**
     * Frequency of channel 1, used as the base of the 2.4 GHz channel formulas and of bit 0 in
     * getFreqBitMask.
     */
    private static final int FREQ_2DOT4_MIN = 2412;

    /**
     * The literal 0 is passed as the fallback for when the property can't be read as an int.
     */
    public static final int DEVICE_INITIAL_SDK = PropertyUtils.getSystemPropertyInt("ro.product.first_api_level", 0);
    public static final String PRODUCT_NAME = PropertyUtils.getSystemProperty("ro.product.name");
    /**
     * Static fields initialise in textual order, so this must stay above IS_MTK_PLATFORM, which
     * calls startsWith on it.
     */
    public static final String HARDWARE_VENDOR = getHardwareVendor();
    /**
     * Because of the short-circuit ||, getWifiVendor is called only when the boot hardware name
     * doesn't start with "mt".
     */
    public static final boolean IS_MTK_PLATFORM =
         HARDWARE_VENDOR.startsWith("mt") || TextUtils.equals(getWifiVendor(), "mediatek");
    public static final boolean IS_INTERNATIONAL_BUILD_VERSION = isInternationalBuildVersion();
    /**
     * Blank final, assigned exactly once at the end of the static block below.
     */
    public static final boolean INTER_SDK_SUPPORTED;

    static {
        boolean supported = false;
        // The service is queried only above API 33, not on it; on every other level support stays
        // false.
        if (Build.greater(Build.SDK_33_T)) {
            InterconnectionManager manager = InterconnectionManager.InterconnectionManagerHolder.INSTANCE;
            Log.d("InterconnectionManager", "manager version: 11");
            if (manager.service != null && manager.messenger != null) {
                // query the version of the interconnection service
                manager.sendRequestMessageAndAwait(4097);
                // The version is read from the manager's field after the blocking request returns;
                // a value of 0 leaves support off.
                int serviceVersion = manager.version;
                Log.d("InterconnectionManager", "service version: " + serviceVersion);
                if (serviceVersion != 0) {
                    supported = true;
                }
            } else {
                Log.d("InterconnectionManager", "service or messenger is null");
            }
        }
        INTER_SDK_SUPPORTED = supported;
    }

    public static final String MAC_ADDRESS_DEFAULT = "00:00:00:00:00:00";
    public static final String IP_ADDRESS_DEFAULT = "0.0.0.0";
    /**
     * These equal the literal 50 ms sleep and 100-attempt count used by both retry loops, so a
     * retry lookup can block for about five seconds.
     */
    public static final int GET_IP_TIMEOUT = 50;
    public static final int GET_IP_RETRY = 100;

    /**
     * Settings.System key read by calculateWlanCcaLevel; an absent key yields -1 there.
     */
    private static final String WIFI_CHANNEL_UTILIZATION_KEY = "wifi_channel_utilization";

    /**
     * 5500 MHz is channel 100, the split point: frequencies at or above it form the higher 5 GHz
     * group and those below it the lower group.
     */
    private static final int CHANNEL_100_FREQ = 5500;
    /**
     * 5180 MHz is channel 36, which getFreqBitMask maps to bit 14.
     */
    private static final int FREQ_5GHZ_MIN = 5180;

    /**
     * The country and the three lists are written together by updateCountryAndAvailableChannels;
     * volatile lets readers on other threads see each new list reference, and each list is
     * replaced whole rather than edited.
     */
    private static volatile String mCountry;
    private static volatile List<Integer> m5GHzAvailableFreqList;
    private static volatile List<Integer> m5GHzDfsFreqList;

    private static volatile List<Integer> m2Dot4GHzAvailableFreqList;

    /**
     * Last P2P device MAC fetched, shared across calls; it is cleared when a fetch can't be
     * started and overwritten by each completed wait.
     */
    private static volatile String mP2pDevMac = null;

    /**
     * Location state is queried only on API 31 and 32; every other level reports true without
     * touching the LocationManager.
     */
    public static boolean isLocationEnabled(Context context) {
        boolean locationEnabled = true;
        if (Build.greaterOrEqual(Build.SDK_31_S) && Build.less(Build.SDK_33_T)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            locationEnabled = lm.isLocationEnabled();
        }
        return locationEnabled;
    }

    /**
     * Returns the setting scaled to 0..100, or -1 when the setting is absent; for example a stored
     * 128 gives 12800 / 255 = 50.
     */
    public static int calculateWlanCcaLevel(Context context) {
        int wifiScanCcaLevel = android.provider.Settings.System.getInt(
            context.getContentResolver(),
            WIFI_CHANNEL_UTILIZATION_KEY,
            -1);
        int ccaLevel = -1;
        if (wifiScanCcaLevel != -1) {
            // scale the 0-255 value to a percentage
            ccaLevel = wifiScanCcaLevel * 100 / 255;
        }
        LogHelper.i("ccaLevel: " + ccaLevel);
        return ccaLevel;
    }

    /**
     * On API 30 and above it looks up the named system service, trying a second name above API 33
     * when the first is missing; below API 30 it calls the static getInstance(Context) by
     * reflection. It then invokes methodName on that object and returns the result, or null when a
     * reflection step throws.
     */
    @SuppressLint("WrongConstant")
    public static Object callMiuiWifiManager(Context context, String methodName, Class<?>[] parameterTypes,
                                             Object... args) {
        try {
            Object miuiWifiManager;
            if (Build.greaterOrEqual(Build.SDK_30_R)) {
                miuiWifiManager = context.getSystemService("MiuiWifiService");
                if (miuiWifiManager == null && Build.greater(Build.SDK_33_T)) {
                    LogHelper.d("MiuiWifiService not found, try AmlMiuiWifiService");
                    miuiWifiManager = context.getSystemService("AmlMiuiWifiService");
                }
            } else {
                miuiWifiManager = ReflectUtil.callStaticObjectMethod(Class.forName(CLASS_MIUI_WIFI_MANAGER),
                                                                     METHOD_MIUI_WIFI_MANAGER_GET_INSTANCE,
                                                                     new Class[]{Context.class}, context);
            }
            return ReflectUtil.callObjectMethod(miuiWifiManager, methodName, parameterTypes, args);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                 | ClassNotFoundException e) {
            LogHelper.e(e);
        }
        return null;
    }

    /**
     * Channels 1 to 13 step 5 MHz from 2412 (6 gives 2437), channel 14 is 2484, and 36 to 173 give
     * channel * 5 + 5000 (149 gives 5745); any other channel gives 0.
     */
    public static int channelToFreq(int channel) {
        int freq = 0;
        if (channel >= 1 && channel <= 13) {
            freq = (channel - 1) * 5 + 2412;
        } else if (channel == 14) {
            freq = 2484;
        } else if (channel >= 36 && channel <= 173) {
            freq = channel * 5 + 5000;
        }
        return freq;
    }

    /**
     * The int holds the first octet in its lowest byte, so 0x0101A8C0 becomes 192.168.1.1. As a
     * static synchronized method, it shares the class lock with isNetworkReachable and waits while
     * that method runs on another thread.
     */
    @Nullable
    public static synchronized InetAddress convertIntToInetAddress(int ipAddress) {
        InetAddress inetAddress = null;
        // InetAddress.getByAddress throws only for an array of illegal length, so with these four
        // bytes the catch below isn't expected to run.
        byte[] bytes =  new byte[] { (byte) ipAddress, (byte) (ipAddress >> 8), (byte) (ipAddress >> 16), (byte) (ipAddress >> 24) };
        try {
            inetAddress = InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            LogHelper.e(e);
        }
        return inetAddress;
    }

    /**
     * Opens a P2P channel on the main looper and asks for device info asynchronously;
     * onP2pDeviceInfo puts the address into the queue and closes the channel. It returns true once
     * the request is sent, and false, clearing the cached MAC, when the service or channel is
     * unavailable.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    private static boolean fetchP2pMacAddress(Context context, BlockingQueue<String> queue) {
        WifiP2pManager wifiP2pManager = (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (wifiP2pManager != null) {
            WifiP2pManager.Channel channel = wifiP2pManager.initialize(context, context.getMainLooper(), null);
            if (channel != null) {
                wifiP2pManager.requestDeviceInfo(channel,
                    wifiP2pDevice -> onP2pDeviceInfo(queue, channel, wifiP2pDevice));
                return true;
            }
        }
        mP2pDevMac = null;
        LogHelper.i("P2P AsyncChannel is null");
        return false;
    }

    /**
     * 2437 gives (2437-2407)/5 = 6, 2484 gives 14, and 5745 gives (5745-5000)/5 = 149. The 60 GHz
     * range steps 2160 MHz from 58320, so 58320 gives 1 and 60480 gives 2. Anything outside these
     * ranges gives 0.
     */
    public static int freqToChannel(int freq) {
        int channel = 0;
        if (freq >= FREQ_2DOT4_MIN && freq <= 2472) {
            channel = (freq - 2407) / 5;
        } else if (freq == 2484) {
            channel = 14;
        } else if (freq >= 5180 && freq <= 5865) {
            channel = (freq - 5000) / 5;
        } else if (freq >= 58320 && freq <= 64800) {
            // Each 60 GHz channel spans 2160 MHz and integer division floors, so 59000 gives 680 /
            // 2160 + 1 = 1.
            channel = (freq - 58320) / 2160 + 1;
        }
        return channel;
    }

    /**
     * A result of 0 doubles as the "lists not loaded" signal checked by
     * updateCountryAndAvailableChannels and by the callback proxy.
     */
    public static int get2Dot4GHzDefaultFreq() {
        int freq = 0;
        if (m2Dot4GHzAvailableFreqList != null && !m2Dot4GHzAvailableFreqList.isEmpty()) {
            freq = m2Dot4GHzAvailableFreqList.get(0);
        }
        return freq;
    }

    /**
     * Returns the cached list reference itself, which is null before the first update.
     */
    public static List<Integer> get2Dot4GhzAvailableFreqList() {
        return m2Dot4GHzAvailableFreqList;
    }

    public static int get5GHzDefaultFreq() {
        int freq = 0;
        if (m5GHzAvailableFreqList != null && !m5GHzAvailableFreqList.isEmpty()) {
            freq = m5GHzAvailableFreqList.get(0);
        }
        return freq;
    }

    /**
     * Returns the first entry at or above 5500 MHz in the list's own order, or 0 when there is
     * none.
     */
    public static int get5GHzDefaultHigherFreq() {
        int freq = 0;
        if (m5GHzAvailableFreqList != null && !m5GHzAvailableFreqList.isEmpty()) {
            for (int tempFreq : m5GHzAvailableFreqList) {
                if (tempFreq >= CHANNEL_100_FREQ) {
                    freq = tempFreq;
                    break;
                }
            }
        }
        return freq;
    }

    /**
     * Only the first entry is checked: for [5180, 5500] it returns 5180, while for [5500, 5180] it
     * returns 0 without looking further.
     */
    public static int get5GHzDefaultLowerFreq() {
        int freq = 0;
        if (m5GHzAvailableFreqList != null && !m5GHzAvailableFreqList.isEmpty() && m5GHzAvailableFreqList
            .get(0) < CHANNEL_100_FREQ) {
            freq = m5GHzAvailableFreqList.get(0);
        }
        return freq;
    }

    /**
     * Builds a new list each call, keeping the cache's order; it is empty, never null, when
     * nothing is cached.
     */
    public static List<Integer> get5GHzHigherFreqList() {
        List<Integer> freqList = new ArrayList<>();
        if (m5GHzAvailableFreqList != null && !m5GHzAvailableFreqList.isEmpty()) {
            for (int freq : m5GHzAvailableFreqList) {
                if (freq >= CHANNEL_100_FREQ) {
                    freqList.add(freq);
                }
            }
        }
        return freqList;
    }

    /**
     * Same as the higher list but keeps entries below 5500 MHz; for [5180, 5500, 5745] it returns
     * [5180].
     */
    public static List<Integer> get5GHzLowerFreqList() {
        List<Integer> freqList = new ArrayList<>();
        if (m5GHzAvailableFreqList != null && !m5GHzAvailableFreqList.isEmpty()) {
            for (int freq : m5GHzAvailableFreqList) {
                if (freq < CHANNEL_100_FREQ) {
                    freqList.add(freq);
                }
            }
        }
        return freqList;
    }

    /**
     * true selects the DFS-only list, not a union with the non-DFS list; either may be null before
     * the first update.
     */
    public static List<Integer> get5GhzAvailableFreqList(boolean isDfsSupported) {
        return isDfsSupported ? m5GHzDfsFreqList : m5GHzAvailableFreqList;
    }

    /**
     * 5 GHz frequencies take bit 14 + (freq - 5180) / 20, so 5180 is bit 14 and 5745 is bit 14 +
     * 28 = 42. 2.4 GHz frequencies take bit (freq - 2412) / 5, so 2437 is bit 5; anything below
     * 2412 gives 0.
     */
    public static long getFreqBitMask(int freq) {
        long mask = 0;
        if (freq >= FREQ_5GHZ_MIN) {
            int index = (freq - FREQ_5GHZ_MIN) / 20;
            // 5GHz bits start at bit 14
            mask = (1L << 14) << index;
        } else if (freq >= FREQ_2DOT4_MIN) {
            int index =  (freq - FREQ_2DOT4_MIN) / 5;
            mask = 1L << index;
        }
        return mask;
    }

    /**
     * Unlike freqToChannel, any multiple of 5 at or above 5000 MHz is accepted with no upper
     * bound, and 2.4 GHz needs freq % 5 == 2, so 2437 gives 6 and 5745 gives 149, while 2484 gives
     * 0.
     */
    public static int getChannelOfFrequency(int freq) {
        LogHelper.v("freq = %d", freq);
        if (freq >= 5000 && freq % 5 == 0) {
            return (freq - 5000) / 5;
        }
        if (freq >= 2412 && freq <= 2472 && freq % 5 == 2) {
            return (freq - 2407) / 5;
        }
        return 0;
    }

    /**
     * Returns the raw Settings.System string, which is null when the key is absent.
     */
    public static String getCloudControl(Context context, String key) {
        String value = android.provider.Settings.System.getString(context.getContentResolver(), key);
        LogHelper.i("cloudControl: %s %s", key, value);
        return value;
    }

    public static String getCountryCode() {
        return mCountry;
    }

    /**
     * Unlike channelToFreq, channel 0 gives 0, channel 14 and any other unmapped channel give -1,
     * and 36 to 173 give channel * 5 + 5000.
     */
    public static int getFrequencyOfChannel(int channel) {
        int frequency;
        LogHelper.v("channel = %d", channel);
        if (channel >= 1 && channel <= 13) {
            frequency = (channel - 1) * 5 + FREQ_2DOT4_MIN;
        } else if (channel < 36 || channel > 173) {
            if (channel != 0) {
                frequency = -1;
            } else {
                frequency = 0;
            }
        } else {
            frequency = (channel * 5) + 5000;
        }
        return frequency;
    }

    /**
     * ORs the bit of every cached 5 GHz, DFS and 2.4 GHz frequency and returns the mask in
     * decimal; for [2412, 5180] that is 1 | 16384 = "16385". With nothing cached it returns "0",
     * and duplicate frequencies don't change the result.
     */
    public static String getGcSupportFreqList() {
        long channelsBitMask = 0;
        List<Integer> freqList = new ArrayList<>();
        if (m5GHzAvailableFreqList != null) {
            freqList.addAll(m5GHzAvailableFreqList);
        }
        if (m5GHzDfsFreqList != null) {
            freqList.addAll(m5GHzDfsFreqList);
        }
        if (m2Dot4GHzAvailableFreqList != null) {
            freqList.addAll(m2Dot4GHzAvailableFreqList);
        }
        if (!freqList.isEmpty()) {
            for (int freq : freqList) {
                channelsBitMask |= getFreqBitMask(freq);
            }
        }
        LogHelper.i("freqList=" + freqList + ", channelsBitMask=" + channelsBitMask);
        return String.valueOf(channelsBitMask);
    }

    @NonNull
    private static String getHardwareVendor() {
        String vendorName = PropertyUtils.getSystemProperty("ro.boot.hardware");
        LogHelper.i("vendor name: %s", vendorName);
        return vendorName;
    }

    /**
     * Uses the usual "IP dev IFACE lladdr MAC STATE" layout of ip neigh lines: token 0 is the
     * address and token 4 the MAC. Lines with fewer than six tokens, such as FAILED entries
     * without a MAC, are skipped.
     */
    private static String getIpAddressFromIpNeigh(@NonNull String macAddr, @NonNull String iface) {
        String ipInfo = getIpNeighInfo();
        if (TextUtils.isEmpty(ipInfo)) {
            return null;
        }
        String[] lineInfo = ipInfo.split("\n");
        for (String line : lineInfo) {
            // This substring filter is case-sensitive, so macAddr must use the same letter case
            // that ip prints before the case-insensitive token check is reached.
            if (line.contains(macAddr) && line.contains(iface)) {
                String[] table = line.split("\\s+");
                if (table.length < 6) {
                    continue;
                }
                LogHelper.v(table[0] + "," + table[1] + "," + table[2] + "," + table[3] + "," + table[4] + "," + table[5]);
                if (macAddr.equalsIgnoreCase(table[4])) {
                    return table[0];
                }
            }
        }
        return null;
    }

    @Nullable
    public static String getIpAddressWithRetry(@Nullable String macAddr, @Nullable String iface) {
        String ipAddr;
        if (TextUtils.isEmpty(macAddr) || TextUtils.isEmpty(iface)) {
            LogHelper.e("param can't be null");
            return null;
        }
        LogHelper.v("macAddr = %s, iface = %s",
            PrivacyUtils.encryptMacAddr(macAddr), iface);
        int count = 0;
        // Start time is kept only to log how long the lookup took.
        long startTime = System.currentTimeMillis();
        do {
            ipAddr = getIpAddressFromIpNeigh(Objects.requireNonNull(macAddr), Objects.requireNonNull(iface));
            if (ipAddr != null) {
                long endTime = System.currentTimeMillis();
                long time = endTime - startTime;
                LogHelper.v("get ip address with retry return %s, cost %s ms",
                    PrivacyUtils.encryptIpAddr(ipAddr), String.valueOf(time));
                return ipAddr;
            }
            Utils.sleep(50L, "getIpAddressWithRetry");
            count++;
        } while (count < 100);
        long endTime2 = System.currentTimeMillis() - startTime;
        LogHelper.e("return null, took = %s ms", String.valueOf(endTime2));
        return null;
    }

    @Nullable
    public static String getIpByInterfaceName(@Nullable String iface) {
        if (TextUtils.isEmpty(iface)) {
            LogHelper.e("iface name can't be null");
            return null;
        }
        try {
            NetworkInterface intf = NetworkInterface.getByName(iface);
            if (intf == null) {
                LogHelper.e("return null, network interface not found");
                return null;
            }
            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
            for (InetAddress addr : addrs) {
                if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                    String ipAddr = addr.getHostAddress();
                    LogHelper.v("iface = %s, ip = %s",
                        iface, PrivacyUtils.encryptIpAddr(addr.getHostAddress()));
                    return ipAddr;
                }
            }
        } catch (Exception e) {
            LogHelper.e(e);
        }
        LogHelper.e("return null, iface = %s", iface);
        return null;
    }

    @Nullable
    public static String getIpByInterfaceNameWithRetry(@Nullable String iface) {
        if (TextUtils.isEmpty(iface)) {
            LogHelper.e("iface name can't be null");
            return null;
        }
        int count = 0;
        do {
            String ipAddr = getIpByInterfaceName(iface);
            if (ipAddr != null) {
                LogHelper.i("retry %d", count);
                return ipAddr;
            }
            Utils.sleep(50L, "getIpByInterfaceNameWithRetry");
            count++;
        } while (count < 100);
        LogHelper.e("return null, iface = %s", iface);
        return null;
    }

    /**
     * Returns the whole stdout of ip neigh, or null when the process can't be started or read.
     */
    public static String getIpNeighInfo() {
        String neighInfo = null;
        try {
            final Process p = Runtime.getRuntime().exec("ip neigh");
            try {
                // The output is read to end of stream before destroy, so the full table is
                // captured; finally destroys the process even when the read throws.
                neighInfo = readAndCloseStream(p.getInputStream());
            } finally {
                p.destroy();
            }
        } catch (IOException e) {
            LogHelper.e(e);
        }
        return neighInfo;
    }

    @NonNull
    public static String getMacByInterfaceName(@Nullable String iface) {
        String mac = "02:00:00:00:00:00";
        if (TextUtils.isEmpty(iface)) {
            LogHelper.e("iface name can't be null");
            return mac;
        }
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(iface);
            if (networkInterface == null) {
                LogHelper.e("network interface not found");
                return mac;
            }
            StringBuilder builder = new StringBuilder();
            byte[] addressValue = networkInterface.getHardwareAddress();
            for (byte b : addressValue) {
                // Formatter prints a negative byte as its unsigned value, so 0xBC prints "bc";
                // each octet gets a trailing colon, which the substring below drops.
                builder.append(String.format("%02x:", b));
            }
            mac = builder.substring(0, builder.length() - 1);
        } catch (Exception e) {
            LogHelper.e(e);
        }
        LogHelper.i("iface=%s, mac=%s", iface, PrivacyUtils.encryptMacAddr(mac));
        return mac;
    }

    /**
     * Fetches only on API 33 or later, with a non-null context, static-IP P2P support, no soft AP
     * and no secondary Wi-Fi, and then only on the glasses device type or while Wi-Fi is on. Every
     * other path returns null. If the wait is interrupted, the previously cached value is
     * returned.
     */
    public static String getP2pDeviceMacAddress(Context context) {
        String p2pMac = null;
        if (!Build.less(Build.SDK_33_T) && context != null && isP2pStaticIpSupported(context) && !isWifiApEnabled(context)
                && !isSlaveWifiEnabled(context)) {
            if (DeviceUtil.isMiGlasses() || (!Build.less(Build.SDK_33_T) && isWifiEnabled(context))) {
                // The capacity-one queue hands the address from the main-looper callback to this
                // thread. If this runs on the main thread, the callback can't run during the wait,
                // so the poll times out.
                ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<>(1);
                if (fetchP2pMacAddress(context, queue)) {
                    try {
                        // poll returns null on the one-second timeout, which clears the cached
                        // MAC.
                        mP2pDevMac = queue.poll(1000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException | NullPointerException e) {
                        LogHelper.e(e.getMessage());
                        if (e instanceof InterruptedException) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                LogHelper.d(PrivacyUtils.encryptMacAddr(mP2pDevMac));
                p2pMac = mP2pDevMac;
            } else {
                LogHelper.i("Before AndroidT or other conditions that should not fetch p2p mac");
                return null;
            }
        } else {
            LogHelper.i("not support static ip or other conditions that should not fetch p2p mac");
        }
        return p2pMac;
    }

    @NonNull
    public static String getWifiChip() {
        String chipName;
        if (INTER_SDK_SUPPORTED) {
            InterconnectionManager manager = InterconnectionManager.InterconnectionManagerHolder.INSTANCE;
            manager.sendRequestMessageAndAwait(4098);
            chipName = manager.wifiChipModel;
            LogHelper.i("chip is ret: %s", chipName);
            return chipName;
        }
        chipName = PropertyUtils.getSystemProperty("ro.hardware.wlan.chip");
        if (TextUtils.isEmpty(chipName)) {
            chipName = PropertyUtils.getSystemProperty("ro.wlan.chip");
        }
        LogHelper.i("chip is ret: %s", chipName);
        return chipName;
    }

    @NonNull
    public static String getWifiVendor() {
        String vendor = PropertyUtils.getSystemProperty("ro.hardware.wlan.vendor");
        if (TextUtils.isEmpty(vendor)) {
            vendor = PropertyUtils.getSystemProperty("ro.wlan.vendor");
        }
        LogHelper.i("vendor ret: %s", vendor);
        return vendor;
    }

    /**
     * Accepts either a frequency in MHz or a channel number, since the two ranges don't overlap:
     * 2437 and 6 are both true.
     */
    public static boolean is2Dot4GBand(int freq) {
        // band index : 1 -- 2.4GHZ
        // freq : (2412, 2484)
        return (freq >= 2412 && freq <= 2484) || (freq >= 1 && freq <= 14);
    }

    /**
     * As for 2.4 GHz, both 5180 to 5865 MHz and channels 36 to 173 count.
     */
    public static boolean is5GBand(int freq) {
        // band index : 2 -- 5GHZ
        // freq : (5180, 5865)
        return (freq >= 5180 && freq <= 5865) || (freq >= 36 && freq <= 173);
    }

    /**
     * The boundary belongs to the high band, so 5500 MHz and channel 100 are both high.
     */
    public static boolean is5GHighBand(int freq) {
        // band index : 2 -- 5GHZ
        // freq : (5500, 5865)
        return (freq >= 5500 && freq <= 5865) || (freq >= 100 && freq <= 173);
    }

    /**
     * The low band stops just below the boundary, so 5480 MHz and channel 96 are low but 5500 and
     * 100 aren't.
     */
    public static boolean is5GLowBand(int freq) {
        // band index : 2 -- 5GHZ
        // freq : (5180, 5500)
        return (freq >= 5180 && freq < 5500) || (freq >= 36 && freq < 100);
    }

    /**
     * True only when a system service with this name is registered.
     */
    public static boolean isDeviceSupportSlaveP2p(Context context) {
        return context.getSystemService("SlaveWifiP2pService") != null;
    }

    private static boolean isInternationalBuildVersion() {
        LogHelper.d("BuildConfig.FLAVOR_region: global");
        return TextUtils.equals("global", "global");
    }

    /**
     * True only above API 33, and only when the named system service exists.
     */
    public static boolean isMainLineBuildVersion(Context context) {
        boolean isSupport = false;
        if (Build.greater(Build.SDK_33_T)) {
            final Object service = context.getSystemService("AmlMiuiWifiService");
            LogHelper.d("AmlMiuiWifiService: " + service);
            if (service != null) {
                isSupport = true;
            }
        }
        return isSupport;
    }

    public static synchronized boolean isNetworkReachable(@Nullable String ip) {
        if (TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip)) {
            LogHelper.e("ping ip error: %s", PrivacyUtils.encryptIpAddr(ip));
            return false;
        }
        boolean reach = false;
        int tryCount = 2;
        LogHelper.d("isReachable begin");
        while (true) {
            int tryCount2 = tryCount - 1;
            if (tryCount <= 0) {
                break;
            }
            try {
                reach = InetAddress.getByName(ip).isReachable(500);
            } catch (Exception e) {
                LogHelper.e(e);
            }
            if (reach) {
                LogHelper.d("reach");
                break;
            }
            tryCount = tryCount2;
        }
        LogHelper.d("isReachable end");
        return reach;
    }

    /**
     * Support is shown either by the system feature flag or by WifiP2pConfig.Builder exposing
     * setStaticIpInfo(String, int, String). A missing class or method is logged and gives false.
     */
    private static boolean isP2pStaticIpSupported(Context context) {
        if (context.getPackageManager().hasSystemFeature("xiaomi.hardware.p2p_staticip")) {
            return true;
        }
        try {
            Class.forName(CLASS_WIFI_P2P_CONFIG_BUILDER)
                 .getMethod(METHOD_WIFI_P2P_CONFIG_BUILDER_SET_STATIC_IP_INFO,
                            String.class, int.class, String.class);
            return true;
        } catch (Exception e) {
            LogHelper.e(e);
            return false;
        }
    }

    /**
     * Collects the frequency of each scan result whose SSID and security type match. It returns
     * true when more than one result matched and one of them is on scanFrequency, so APs on 2437
     * and 5180 with scanFrequency 5180 give true, and a single match gives false. currentSsid must
     * be non-null.
     */
    @RequiresApi(api = 33)
    public static boolean isRoamingNetworkAndHasSccAp(WifiManager wifiManager, String currentSsid,
                                                      int securityType, int scanFrequency) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null) {
            LogHelper.d("scanResults is null");
            return false;
        }
        ArrayList<Integer> freqList = new ArrayList<>();
        LogHelper.i("currentSsid: %s, SecurityType: %d",
            PrivacyUtils.encryptPwdOrSsid(currentSsid), securityType);
        for (ScanResult scan : scanResults) {
            if (scan == null) {
                continue;
            }
            // All double quotes are stripped from currentSsid, since ScanResult.SSID carries none.
            if (TextUtils.equals(scan.SSID, currentSsid.replaceAll("\"", ""))) {
                int[] securityTypes = scan.getSecurityTypes();
                LogHelper.i("scan SSID: %s, BSSID: %s, Freq: %d, Security: %s",
                    PrivacyUtils.encryptPwdOrSsid(scan.SSID), PrivacyUtils.encryptMacAddr(scan.BSSID),
                    scan.frequency, Arrays.toString(securityTypes));
                for (int type : securityTypes) {
                    if (type == securityType) {
                        freqList.add(scan.frequency);
                        break;
                    }
                }
            }
        }
        // The count is of matching results, not distinct frequencies, so two matching APs on the
        // same channel also pass the size check.
        return freqList.size() > 1 && freqList.contains(scanFrequency);
    }

    /**
     * Needs both the device service and a cloud setting exactly equal to "on"; a missing setting
     * is null and gives false.
     */
    public static boolean isSlaveP2pSupported(Context context) {
        String cloud_dual_p2p_support = getCloudControl(context, "cloud_dual_p2p_support");
        return isDeviceSupportSlaveP2p(context) && TextUtils.equals(cloud_dual_p2p_support, "on");
    }

    @SuppressLint("WrongConstant")
    public static boolean isSlaveWifiEnabled(Context context) {
        boolean result;
        try {
            Object service = context.getSystemService("SlaveWifiService");
            if (service == null && Build.greater(Build.SDK_33_T)) {
                LogHelper.d("SlaveWifiService not found, try AmlSlaveWifiService");
                service = context.getSystemService("AmlSlaveWifiService");
            }
            result = (boolean) ReflectUtil.callObjectMethod(service, "isSlaveWifiEnabled", (Class<?>[]) null, (Object) null);
        } catch (Exception e) {
            LogHelper.e("not support dual wifi, return " + e);
            result = false;
        }
        LogHelper.d(String.valueOf(result));
        return result;
    }

    /**
     * Asks the vendor manager whether P2P and NAN interfaces can run at the same time; a null
     * reflection result gives false.
     */
    public static boolean isSupportP2pAwareCoexist(Context context) {
        Object result = callMiuiWifiManager(context,
                                            METHOD_MIUI_WIFI_MANAGER_INTERFACE_CAN_CONCURRENCY,
                                            new Class[]{int.class, int.class},
                                            HDM_CREATE_IFACE_P2P, HDM_CREATE_IFACE_NAN);
        return result != null && (boolean) result;
    }

    public static boolean isSupportWifiAware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_AWARE);
    }

    public static boolean isWifiApEnabled(@NonNull Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Object result = ReflectUtil.callObjectMethod(wifiManager, METHOD_WIFI_MANAGER_IS_WIFI_AP_ENABLED, Boolean.FALSE);
        return (boolean) result;
    }

    /**
     * Returns false when the WifiManager is missing or the call throws.
     */
    public static boolean isWifiEnabled(@NonNull Context context) {
        boolean result = false;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            try {
                result = wifiManager.isWifiEnabled();
            } catch (Exception e) {
                LogHelper.e(e);
            }
        }
        return result;
    }

    /**
     * Runs on the main looper. It puts the address into the capacity-one queue for the waiting
     * thread, skips the put when the device or address is null, and closes the channel on every
     * path.
     */
    static void onP2pDeviceInfo(BlockingQueue<String> queue, WifiP2pManager.Channel channel,
                                        WifiP2pDevice wifiP2pDevice) {
        if ((wifiP2pDevice == null || wifiP2pDevice.deviceAddress == null)) {
            LogHelper.e("wifiP2pDevice or deviceAddress is null");
        } else {
            try {
                queue.put(wifiP2pDevice.deviceAddress);
                LogHelper.d(PrivacyUtils.encryptMacAddr(wifiP2pDevice.deviceAddress));
            } catch (InterruptedException e) {
                LogHelper.e(e.getMessage());
                Thread.currentThread().interrupt();
            }
        }
        channel.close();
    }

    /**
     * Runs ping five times in a row, one packet with a 5-second deadline each, whatever the
     * outcome; it only logs each exit status, so it can take about 25 seconds. It is meant to run
     * on the executor used by reach.
     */
    static void pingHost(String host) {
        LogHelper.d("isReachable begin");
        int tryCount = 5;
        while (tryCount > 0) {
            tryCount--;
            Process p = null;
            try {
                p = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "5", host});
                int status = p.waitFor();
                LogHelper.d("isReachable ret=" + status);
            } catch (Exception e) {
                LogHelper.e(e);
            } finally {
                if (p != null) {
                    p.destroy();
                }
            }
        }
        LogHelper.d("isReachable end");
    }

    /**
     * Ping 指定的IP地址, 检验网络是否可用.
     *
     * @param ip IP地址，e.g. 192.168.1.1.
     */
    public static void reach(@Nullable String ip) {
        if (ip == null) {
            LogHelper.e("ping ip error!");
            return;
        }
        ExecutorHelper.post(() -> pingHost(ip));
    }

    /**
     * Reads one byte at a time and casts each to char, so the output isn't decoded as UTF-8. The
     * stream is closed only after a normal end of stream.
     */
    private static String readAndCloseStream(InputStream is) throws IOException {
        final StringBuffer sb = new StringBuffer();
        for (; ; ) {
            int ch = is.read();
            if (ch == -1) {
                break;
            }
            sb.append((char) ch);
        }
        is.close();
        return sb.toString();
    }

    /**
     * Does nothing below API 33. Otherwise it builds a dynamic proxy for the callback interface
     * and registers it with a new single-thread executor; each call registers another proxy and
     * another executor. Failures are logged.
     */
    public static void registerActiveCountryCodeChangedCallback(WifiManager wifiManager, Context context) {
        if (Build.less(Build.SDK_33_T)) {
            LogHelper.i("Sdk less than T");
            return;
        }
        try {
            Class<?> activeCountryCodeChangedCallbackClass = Class.forName(CLASS_NAME_ACTIVE_COUNTRY_CODE_CHANGED_CALLBACK);
            // Proxy requires the interface to be visible from the given class loader; the
            // context's loader can see framework classes.
            Object proxyObject = Proxy.newProxyInstance(context.getClass().getClassLoader(),
                                                        new Class[]{activeCountryCodeChangedCallbackClass},
                                                        new CountryCodeChangedCallbackProxy(context));
            ReflectUtil.callObjectMethod(wifiManager,
                                         METHOD_NAME_REGISTER_COUNTRY_CODE_CHANGED_CALLBACK,
                                         new Class[]{Executor.class, activeCountryCodeChangedCallbackClass},
                                         Executors.newSingleThreadExecutor(), proxyObject);
        } catch (Exception e) {
            LogHelper.e(e);
        }
    }

    /**
     * Calls setWifiEnabled only when the current state differs from the requested one; exceptions
     * are logged and the call returns normally.
     */
    public static void setWifiEnabled(@NonNull Context context, boolean enabled) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && isWifiEnabled(context) != enabled) {
            try {
                wifiManager.setWifiEnabled(enabled);
            } catch (Exception e) {
                LogHelper.e(e);
            }
        }
    }

    /**
     * Assumes the WifiManager service exists.
     */
    public static boolean support5gBand(@NonNull Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.is5GHzBandSupported();
    }

    /**
     * Below API 30 nothing is done while Wi-Fi is off. A nonempty country equal to the cached one,
     * compared case-sensitively, is a no-op once a 2.4 GHz default is known.
     */
    public static void updateCountryAndAvailableChannels(Context context, String country) {
        if (Build.less(Build.SDK_30_R) && !isWifiEnabled(context)) {
            return;
        }
        // A 2.4 GHz default of 0 means the lists aren't loaded, so an empty 2.4 GHz list makes
        // every call reload, even for an unchanged country.
        if (!TextUtils.isEmpty(mCountry) && TextUtils.equals(mCountry, country)
            && get2Dot4GHzDefaultFreq() != 0) {
            return;
        }
        // The country is published before the lists, so a reader on another thread can briefly see
        // the new country with the previous lists.
        mCountry = country;
        // Each getAvailableChannels call replaces one cached list reference in turn.
        WifiScanner scanner = (WifiScanner) context.getSystemService("wifiscanner");
        m5GHzAvailableFreqList = scanner.getAvailableChannels(WifiScanner.WIFI_BAND_5_GHZ);
        m5GHzDfsFreqList = scanner.getAvailableChannels(WifiScanner.WIFI_BAND_5_GHZ_DFS_ONLY);
        m2Dot4GHzAvailableFreqList = scanner.getAvailableChannels(WifiScanner.WIFI_BAND_24_GHZ);
        LogHelper.i(new StringBuilder().append(country).append(" availableFreqList:").append(m5GHzAvailableFreqList)
            .append(", dfsFreqList:").append(m5GHzDfsFreqList)
            .append(", 2GHzFreqList: ").append(m2Dot4GHzAvailableFreqList)
            .toString());
    }

    /**
     * InvocationHandler behind the dynamic proxy registered in
     * registerActiveCountryCodeChangedCallback. It acts only on onActiveCountryCodeChanged, and
     * every call it handles returns null.
     */
    public static class CountryCodeChangedCallbackProxy implements InvocationHandler {

        /**
         * Kept for the life of the registration and passed to updateCountryAndAvailableChannels.
         */
        private Context context;

        private CountryCodeChangedCallbackProxy(Context context) {
            this.context = context;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (METHOD_NAME_ACTIVE_COUNTRY_CODE_CHANGED.equals(method.getName())) {
                // A null argument array or a null first argument becomes "", which the empty check
                // below ignores.
                String country = (args == null || args[0] == null) ? "" : (String) args[0];
                LogHelper.i("onActiveCountryCodeChanged " + country);
                if (!TextUtils.isEmpty(country)) {
                    // Reloads when the country differs from the cached one, ignoring case, or when
                    // the 2.4 GHz list isn't loaded yet.
                    if (!country.equalsIgnoreCase(mCountry)
                        || WifiNetHelper.get2Dot4GHzDefaultFreq() == 0) {
                        try {
                            // Pauses the registration's executor thread for 50 ms before querying
                            // the scanner.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            LogHelper.e(e);
                            Thread.currentThread().interrupt();
                        }
                        // Passes the raw argument, which is non-empty here; the update then
                        // compares it with the cached country case-sensitively.
                        WifiNetHelper.updateCountryAndAvailableChannels(context, (String) args[0]);
                    }
                }
            }
            return null;
        }
    }
}
