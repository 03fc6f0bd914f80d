/*
 * Wraps two platform calls: one makes a window's decor fit the system windows, and one asks
 * WifiManager whether the 802.11ax standard is supported.
 */
package com.ixleria.wifi.p2p;

import android.net.wifi.WifiManager;
import android.view.Window;

public final class WindowHelper {

    public static void enableDecorFitsSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(true);
    }

    public static boolean isWifi6Supported(WifiManager wifiManager) {
        return wifiManager.isWifiStandardSupported(android.net.wifi.ScanResult.WIFI_STANDARD_11AX);
    }
}
