/*
 * Looks up MAC addresses for the Wi-Fi station and P2P interfaces and returns DEFAULT_MAC when a
 * lookup cannot complete. On newer API levels the addresses come from the NetworkInterface list,
 * and on older ones from WifiInfo or the p2p0 sysfs file. The factory address comes from a
 * reflective WifiManager call. getP2pMacByWifiMac derives a P2P address from the station address
 * by changing only the first octet, so it depends on getWifiMacAddress returning colon-separated
 * hex.
 */
package com.ixleria.wifi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.ReflectUtil;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MacUtils {

    public static final String DEFAULT_MAC = "02:00:00:00:00:00";

    private MacUtils() {
    }

    @Nullable
    public static String getFactoryMacAddresses(@NonNull Context context) {
        // Only API 29 and later try the reflective call; earlier levels and a missing WifiManager
        // give DEFAULT_MAC.
        if (Build.greater(Build.SDK_28_P)) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                String[] mac = (String[]) ReflectUtil.callObjectMethod(wifiMgr, "getFactoryMacAddresses",
                        new String[0]);
                // Only the first factory address is used, and an empty array falls through to
                // DEFAULT_MAC.
                if (mac.length > 0) {
                    return mac[0];
                }
            }
        }
        return DEFAULT_MAC;
    }

    @NonNull
    public static String getMacAddressFromHardware(@NonNull String ifaceName) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Names are matched ignoring case and the first match ends the search, so "WLAN0"
                // also finds wlan0.
                if (!nif.getName().equalsIgnoreCase(ifaceName)) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                // An interface that exists but has no hardware address yields an empty string
                // rather than DEFAULT_MAC; getP2pMacByWifiMac treats both as unknown.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder macText = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two lower-case hex digits and a colon, with negative bytes
                    // shown as their unsigned value; e.g. {0xa4, 0x5e} gives "a4:5e:" before the
                    // trailing colon is dropped.
                    macText.append(String.format("%02x:", b));
                }

                if (macText.length() > 0) {
                    macText.deleteCharAt(macText.length() - 1);
                }
                return macText.toString();
            }
        } catch (Exception ex) {
            LogHelper.e(ex);
        }

        return DEFAULT_MAC;
    }

    @Nullable
    public static String getP2pMacAddress() {
        // Below API 24 the address is read from sysfs; from API 24 on, the p2p0 interface is
        // queried by name.
        if (Build.less(Build.SDK_24_N)) {
            return getP2pMacFromFile();
        } else {
            return getMacAddressFromHardware("p2p0");
        }
    }

    @NonNull
    public static String getP2pMacByWifiMac(@NonNull Context context) {
        String wlanMac = getWifiMacAddress(context);
        if (TextUtils.isEmpty(wlanMac) || wlanMac.equals(DEFAULT_MAC)) {
            return DEFAULT_MAC;
        }

        try {
            String[] spliter = wlanMac.split(":");
            // Anything other than six colon-separated octets, such as a hyphenated address, is
            // refused rather than partly rewritten.
            if (spliter.length != 6) {
                return DEFAULT_MAC;
            }

            // 将 WLAN MAC 第一段计算出 P2P MAC 第一段
            String first = spliter[0];
            LogHelper.d("first = %s", PrivacyUtils.encryptMacAddr(first));
            // A first octet that is not hex throws NumberFormatException, and the catch turns that
            // into DEFAULT_MAC.
            int iValue = Integer.parseInt(first, 16);
            LogHelper.d("iValue = %d", iValue);
            // The first octet is parsed as hex, increased by 2 within the octet and written back as
            // two hex digits, e.g. "a4" gives 164 + 2 = 166, i.e. "a6", and "0c" gives "0e". The
            // other five octets are copied unchanged.
            String p2pFirst = String.format(Locale.US, "%02x", (iValue + 2) & 0xff);
            LogHelper.d("str = %s", p2pFirst);
            // The 0xff mask keeps the octet to two digits, so "fe" gives 254 + 2 = 256, masked to
            // 0 and written "00". The other octets are appended as they are.
            StringBuilder result = new StringBuilder(p2pFirst);
            for (int i = 1; i < spliter.length; i++) {
                result.append(":").append(spliter[i]);
            }

            return result.toString();
        } catch (Exception e) {
            LogHelper.e(e);
        }

        return DEFAULT_MAC;
    }

    @Nullable
    private static String getP2pMacFromFile() {
        // DEFAULT_MAC is kept only when the file cannot be opened or read. Otherwise the file's
        // first line is returned as read.
        String mac = DEFAULT_MAC;
        try {
            BufferedReader br = new BufferedReader(new FileReader("/sys/class/net/p2p0/address"));
            mac = br.readLine();
        } catch (IOException e) {
            LogHelper.e(e);
        }

        return mac;
    }

    @NonNull
    public static String getWifiMacAddress(@NonNull Context context) {
        String value;
        if (Build.less(Build.SDK_23_M)) {
            value = getWifiMacAddressDefault(context);
        } else {
            value = getMacAddressFromHardware("wlan0");
        }

        LogHelper.v("value : %s", value);
        // Lower-casing normalises both paths, so the upper-case form from getWifiMacAddressDefault
        // never reaches callers; DEFAULT_MAC is unchanged by it.
        return value.toLowerCase();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @NonNull
    private static String getWifiMacAddressDefault(@NonNull Context context) {
        WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mgr == null) {
            return DEFAULT_MAC;
        }

        WifiInfo info = null;
        try {
            info = mgr.getConnectionInfo();
        } catch (Exception e) {
            LogHelper.e(e);
        }

        if (info == null) {
            return DEFAULT_MAC;
        }
        String macAddress = info.getMacAddress();
        return (!TextUtils.isEmpty(macAddress)) ? macAddress.toUpperCase(Locale.ENGLISH) : macAddress;
    }
}
