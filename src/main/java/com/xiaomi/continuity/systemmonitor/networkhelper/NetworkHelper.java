/*
 * Static helpers that describe the device's local links as NetworkDetailInfo records and query
 * Wi-Fi state. The hotspot, second-AP and wlan0 lookups walk java.net.NetworkInterface, take the
 * first IPv4 address that passes each lookup's filters on a matching interface, and ask
 * getSubnetMask for its netmask. Hotspot records also mark the device as owner and use its own
 * address as gateway. Ethernet and per-Network lookups read ConnectivityManager link properties
 * through getLinkProperties. Car mode, read through UIModeUtils, and the build product property
 * decide which interfaces count and whether a fixed ethernet record is returned.
 */
package com.xiaomi.continuity.systemmonitor.networkhelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;
import com.xiaomi.continuity.netbus.utils.UIModeUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class NetworkHelper {

    private static final String TAG = "NetBusNetworkHelper";
    /**
     * Read once when the class loads: the system property names the second AP interface, and the
     * given default applies when the property is unset.
     */
    public static final String AP2_IFACE = PropertyUtils.getSystemProperty(
        "ro.vendor.wlan.local.iface", "swlan3");

    /**
     * Separate multiple hotspot names with ","
     */
    public static final List<String> AP_IFACE_LIST = Arrays.asList(
        PropertyUtils.getSystemProperty("ro.vendor.wlan.tethered.iface.name", "ap_br_swlan1,swlan1,swlan2").split(",")
    );

    /**
     * Scans every interface for the first non-loopback IPv4 address on the interface whose display
     * name exactly equals AP2_IFACE. That address serves as both address and gateway, ownership is
     * set, and a netmask is added only when getSubnetMask finds one. Returns null when no such
     * address exists or enumeration throws SocketException.
     */
    @Nullable
    public static NetworkDetailInfo getAp2NetworkDetailInfo() {
        try {
            for (Enumeration<NetworkInterface> networkInterfaces =
                NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                for (Enumeration<InetAddress> inetAddresses =
                    networkInterface.getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!(inetAddress instanceof Inet4Address)) {
                        continue;
                    }
                    Log.d(TAG, "AP2_IFACE is:" + AP2_IFACE);
                    if (!inetAddress.isLoopbackAddress() && networkInterface.getDisplayName().equals(
                        AP2_IFACE) && inetAddress.getHostAddress() != null) {
                        NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
                        builder.setIfName(networkInterface.getDisplayName());
                        builder.setAddress(inetAddress.getHostAddress());
                        builder.setGateway(inetAddress.getHostAddress());
                        builder.setIsOwner(true);
                        String netMask = NetworkHelper.getSubnetMask(networkInterface.getDisplayName());
                        if (netMask != null) {
                            builder.setNetMask(netMask);
                        }
                        return builder.build();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first hotspot-like IPv4 address in interface enumeration order, so among several
     * candidates the earliest listed interface wins. The filters run in order: any name containing
     * wlan0 is skipped, then in car mode every wlan-prefixed name, then loopback addresses. A null
     * externalApIface never equals a name, which leaves AP_IFACE_LIST to decide the car case.
     */
    @Nullable
    public static NetworkDetailInfo getApNetworkDetailInfo(@NonNull Context context,
        @Nullable String externalApIface) {
        try {
            for (Enumeration<NetworkInterface> networkInterfaces =
                NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                for (Enumeration<InetAddress> inetAddresses =
                    networkInterface.getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!(inetAddress instanceof Inet4Address)) {
                        continue;
                    }
                    if (networkInterface.getDisplayName().contains("wlan0")) {
                        continue;
                    }
                    // In car mode this check removes every wlan name, so the wlan branch of the
                    // match below can only succeed outside car mode. For example, wlan1 matches on
                    // a non-car device but is skipped in car mode, where swlan1 matches through
                    // the default AP_IFACE_LIST.
                    if (UIModeUtils.isCar(context)) {
                        if (networkInterface.getDisplayName().startsWith("wlan")) {
                            continue;
                        }
                    }
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    // On a car, the external AP interface or a configured tethered interface also counts as a hotspot
                    if (networkInterface.getDisplayName().startsWith("wlan")
                        || networkInterface.getDisplayName().startsWith("ap")
                        || (UIModeUtils.isCar(context) && (
                            networkInterface.getDisplayName().equals(externalApIface)
                                || AP_IFACE_LIST.contains(networkInterface.getDisplayName())))) {
                        if (inetAddress.getHostAddress() != null) {
                            // Same record shape as getAp2NetworkDetailInfo: the device's own
                            // address doubles as gateway, and owner is true.
                            NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
                            builder.setIfName(networkInterface.getDisplayName());
                            builder.setAddress(inetAddress.getHostAddress());
                            builder.setGateway(inetAddress.getHostAddress());
                            builder.setIsOwner(true);
                            String netMask = NetworkHelper.getSubnetMask(networkInterface.getDisplayName());
                            if (netMask != null) {
                                builder.setNetMask(netMask);
                            }
                            return builder.build();
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads ro.build.product on every call and falls back to "unknown"; isSpecialEtherNet and
     * getSpecialNetworkDetailInfo both compare against this value.
     */
    private static String getDeviceProduct() {
        return SystemProperties.get("ro.build.product", "unknown");
    }

    /**
     * On the special product this returns the fixed record without querying ConnectivityManager.
     * Otherwise it takes Networks in getAllNetworks order, skips any whose legacy NetworkInfo type
     * is not TYPE_ETHERNET or whose link properties are null, and returns the first non-loopback
     * IPv4 link address found. The record has no gateway and owner stays false; null means nothing
     * qualified.
     */
    @Nullable
    public static NetworkDetailInfo getEthNetworkDetailInfo(
        @NonNull ConnectivityManager connectivityManager) {
        if (isSpecialEtherNet()) {
            return getSpecialNetworkDetailInfo();
        }

        Network[] networks = connectivityManager.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo info = connectivityManager.getNetworkInfo(network);
            if (info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                LinkProperties linkProperties = getLinkProperties(connectivityManager, network);
                if (linkProperties == null) {
                    continue;
                }
                List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
                for (LinkAddress linkAddress : linkAddresses) {
                    InetAddress address = linkAddress.getAddress();
                    if (address instanceof Inet4Address) {
                        if (!address.isLoopbackAddress()) {
                            NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
                            builder.setIfName(linkProperties.getInterfaceName());
                            builder.setAddress(address.getHostAddress());
                            String netMask = NetworkHelper.getSubnetMask(linkProperties.getInterfaceName());
                            if (netMask != null) {
                                builder.setNetMask(netMask);
                            }
                            return builder.build();
                        }
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    public static String getIfNameByNetwork(@NonNull ConnectivityManager connectivityManager,
        @NonNull Network network) {
        LinkProperties linkProperties = getLinkProperties(connectivityManager, network);
        if (linkProperties == null) {
            return null;
        }
        return linkProperties.getInterfaceName();
    }

    /**
     * Returns the Network's first non-loopback IPv4 address as text. It returns null if link
     * properties are unavailable or only IPv6 or loopback addresses exist.
     */
    @Nullable
    public static String getIpByNetwork(@NonNull ConnectivityManager connectivityManager,
        @NonNull Network network) {
        LinkProperties linkProperties = getLinkProperties(connectivityManager, network);
        if (linkProperties == null) {
            return null;
        }
        List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
        for (LinkAddress linkAddress : linkAddresses) {
            InetAddress inetAddress = linkAddress.getAddress();
            if (inetAddress instanceof Inet4Address) {
                if (!inetAddress.isLoopbackAddress()) {
                    return inetAddress.getHostAddress();
                }
            }
        }
        return null;
    }

    /**
     * Shared guard for the ConnectivityManager lookups. A null manager is logged and yields null,
     * and any RuntimeException from getLinkProperties, such as a SecurityException, is printed and
     * also becomes null, so callers only handle null.
     */
    @Nullable
    private static LinkProperties getLinkProperties(ConnectivityManager connectivityManager,
        @NonNull Network network) {
        if (connectivityManager == null) {
            Log.e(TAG, "connectivityManager is null ");
            return null;
        }
        try {
            return connectivityManager.getLinkProperties(network);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the WifiInfo carried as transport info in the Network's capabilities. It returns
     * null before Android Q, when capabilities are null, or when the transport info is not a
     * WifiInfo. A NullPointerException during the lookup is logged and also gives null.
     */
    private WifiInfo getNetworkWifiInfo(Network network, ConnectivityManager connectivityManager) {
        try {
            NetworkCapabilities networkCapabilities =
                connectivityManager.getNetworkCapabilities(network);

            if (networkCapabilities == null) {
                return null;
            }
            TransportInfo wifiInfo = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wifiInfo = networkCapabilities.getTransportInfo();
            }

            if (wifiInfo instanceof WifiInfo) {
                return (WifiInfo) wifiInfo;
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "getDefaultNetworkWifiInfo exception " + e);
        }
        return null;
    }

    /**
     * Called only from getEthNetworkDetailInfo after isSpecialEtherNet has passed, so there the
     * product check succeeds and the fixed interface, address and mask are filled in. On any other
     * product it returns a record with every field unset.
     */
    private static NetworkDetailInfo getSpecialNetworkDetailInfo() {
        NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
        String productName = getDeviceProduct();
        if (productName.equals("ampere")) {
            builder.setIfName("vlan33");
            builder.setAddress("172.16.33.130");
            builder.setNetMask("255.255.255.0");
        }
        return builder.build();
    }

    /**
     * Looks up the interface by name and turns the prefix length of its first IPv4
     * InterfaceAddress into dotted form. A null name, an unknown interface, no IPv4 address or any
     * exception gives null, and callers then leave the netmask unset.
     */
    public static String getSubnetMask(String ifName) {
        if (ifName == null) {
            return null;
        }
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(ifName);
            if (networkInterface != null) {
                for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                    if (interfaceAddress.getAddress() instanceof Inet4Address) {
                        return getSubnetMaskFromPrefixLength(interfaceAddress.getNetworkPrefixLength());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getSubnetMaskFromPrefixLength(short prefixLength) {
        // Shifting all ones left by 32 minus the prefix leaves the top prefix bits set. Example:
        // prefix 24 gives 0xffffffff << 8 = 0xffffff00, so the bytes are 255,255,255,0 and the
        // text is 255.255.255.0.
        int mask = 0xffffffff << (32 - prefixLength);
        // Bytes are taken most significant first, the network order InetAddress.getByAddress
        // expects for a 4-byte IPv4 address.
        byte[] maskBytes = new byte[]{
            (byte) (mask >>> 24 & 0xff),
            (byte) (mask >>> 16 & 0xff),
            (byte) (mask >>> 8 & 0xff),
            (byte) (mask & 0xff)
        };
        try {
            return InetAddress.getByAddress(maskBytes).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the IPv4 text from getWlanNetworkDetailInfo, or null when wlan0 is absent or has no
     * IPv4 address.
     */
    public static String getWifiIpAddress(@NonNull WifiManager wifiManager) {
        String ipAddress = null;
        // get wlan0 device IP.
        NetworkDetailInfo networkDetailInfo = NetworkHelper.getWlanNetworkDetailInfo();
        if (networkDetailInfo != null) {
            ipAddress = networkDetailInfo.getIpAddress();
        }
        return ipAddress;
    }

    /**
     * Looks only at the interface named wlan0 and builds a record from its first IPv4 address,
     * with no gateway or owner flag set. Returns null if the interface is missing or has no IPv4
     * address, or if the lookup throws SocketException.
     */
    @Nullable
    public static NetworkDetailInfo getWlanNetworkDetailInfo() {
        try {
            NetworkInterface wlan0NetworkInterface = NetworkInterface.getByName("wlan0");
            Enumeration<InetAddress> inetAddresses;
            if (wlan0NetworkInterface == null) {
                return null;
            } else {
                inetAddresses = wlan0NetworkInterface.getInetAddresses();
            }
            for (; inetAddresses.hasMoreElements(); ) {
                InetAddress inetAddress = inetAddresses.nextElement();
                if (!(inetAddress instanceof Inet4Address)) {
                    continue;
                }
                if (inetAddress.getHostAddress() == null) {
                    continue;
                }
                NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
                builder.setIfName(wlan0NetworkInterface.getDisplayName());
                builder.setAddress(inetAddress.getHostAddress());
                String netMask = NetworkHelper.getSubnetMask(wlan0NetworkInterface.getDisplayName());
                if (netMask != null) {
                    builder.setNetMask(netMask);
                }
                return builder.build();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Additional check if ethernet is available.
     */
    public static boolean isEthernetAvailable(@NonNull Context context) {
        // Without a context, and outside car mode, ethernet is assumed available; in car mode it
        // counts only on the special product.
        if (context == null) {
            return true;
        }
        if (!UIModeUtils.isCar(context)) {
            return true;
        }
        return isSpecialEtherNet();
    }

    /**
     * Whether the device is the "ampere" product, which uses a fixed ethernet configuration.
     */
    public static boolean isSpecialEtherNet() {
        return getDeviceProduct().equals("ampere");
    }

    public static boolean isWifiApEnable(@NonNull WifiManager wifiManager) {
        try {
            // getDeclaredMethod finds only methods declared on the runtime class of wifiManager
            // itself, not inherited ones. A missing method, a failing call or denied access is
            // printed and reported as false.
            Method method = wifiManager.getClass().getDeclaredMethod("getWifiApState");
            int state = (int) method.invoke(wifiManager);
            // The raw value is in the AP code range, so it is first mapped onto the common scale.
            // Example: raw 13 becomes WIFI_STATE_ENABLED (3) and returns true, while 12, enabling,
            // returns false.
            int wifiApState = NetworkState.ConvertWifiApState(state);
            return (wifiApState == NetworkState.WIFI_STATE_ENABLED);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isWifiEnable(@NonNull WifiManager wifiManager) {
        return wifiManager.isWifiEnabled();
    }

    public static boolean supportCarWifiManager(@NonNull Context context) {
        // True only when the context is non-null and the device is in car mode.
        return context != null && UIModeUtils.isCar(context);
    }

}
