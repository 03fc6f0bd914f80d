/*
 * Reads MAC addresses of the device's network interfaces, either as lowercase colon-separated hex
 * strings or as raw bytes, and formats six-byte arrays the same way. The string lookups fall back
 * to "02:00:00:00:00:00" when nothing suitable is found, while the byte lookups return null
 * instead. getEthernetMac reads eth0 when an Ethernet network is connected and wlan0 otherwise.
 * getFactoryMacAddress asks the shared WifiManager for its factory addresses through
 * Reflect.invoke, but only on Android versions after P.
 */
package app.ble3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public final class MacUtils2 {

    public static String getMacAddressOf(String interfaceName) {
        try {
            // A null interface enumeration makes Collections.list throw, and the catch below turns
            // that into the fallback address.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        // A matching interface with no hardware address gives an empty string, not
                        // the fallback.
                        return "";
                    }
                    StringBuilder macAddress = new StringBuilder();
                    for (byte b : macBytes) {
                        macAddress.append(String.format("%02x:", b));
                    }
                    // Guards the trim for a zero-length address, where no separator was appended.
                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1);
                    }
                    return macAddress.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static String formatMacBytes(byte[] macBytes) {
        if (macBytes == null || macBytes.length != 6) {
            return "02:00:00:00:00:00";
        }
        // Each byte prints as two unsigned lowercase hex digits, matching the output of
        // getMacAddressOf.
        return String.format("%02x:%02x:%02x:%02x:%02x:%02x", macBytes[0], macBytes[1], macBytes[2], macBytes[3], macBytes[4], macBytes[5]);
    }

    public static String getFactoryMacAddress() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            WifiManager localWifiManager = WifiGovernorCommon.wifiManager;
            if (localWifiManager != null) {
                String[] arrayOfString = (String[])Reflect.invoke(localWifiManager, "getFactoryMacAddresses", new String[0]);
                // When several factory addresses come back, only the first is used.
                if (arrayOfString.length > 0) {
                    return arrayOfString[0];
                }
            }
        }
        return "02:00:00:00:00:00";
    }

    public static byte[] getEthernetMac(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo ethernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        boolean hasEthernet = false;
        // A null NetworkInfo means the device has no Ethernet network, which counts as not
        // connected.
        if (ethernetInfo != null) {
            hasEthernet = ethernetInfo.isConnected();
        }
        if (hasEthernet) {
            return getHardwareAddressOf("eth0");
        }
        return getHardwareAddressOf("wlan0");
    }

    public static byte[] getHardwareAddressOf(String interfaceName) {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return null;
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                // The name is compared case-insensitively, and unnamed interfaces are skipped.
                if (!TextUtils.isEmpty(networkInterface.getName()) && networkInterface.getName().equalsIgnoreCase(interfaceName)) {
                    // This can be null for an interface without a hardware address, so callers
                    // must handle null as well as the not-found case.
                    return networkInterface.getHardwareAddress();
                }
            }
        } catch (Exception exc) {
            Logger2.error("MacUtils", "Exception caught", exc);
        }
        return null;
    }
}
