/*
 * Offers static wrappers that each forward one value to a builder setter: operating frequency and
 * network name on a Wi-Fi Direct config builder, and system window insets on a window-insets
 * builder.
 */
package com.ixleria.wifi.p2p;

/**
 * Static forwarders to setters of {@link android.net.wifi.p2p.WifiP2pConfig.Builder}
 * and {@link android.view.WindowInsets.Builder}.
 */
public final class WifiP2pGroupSetters {

    public static void applyGroupFrequency(android.net.wifi.p2p.WifiP2pConfig.Builder b, int freqMhz) {
        // freqMhz reaches the builder unchecked.
        b.setGroupOperatingFrequency(freqMhz);
    }

    public static void applyNetworkName(android.net.wifi.p2p.WifiP2pConfig.Builder b, String ssid) {
        b.setNetworkName(ssid);
    }

    public static void applySystemWindowInsets(android.view.WindowInsets.Builder b,
                                               android.graphics.Insets insets) {
        b.setSystemWindowInsets(insets);
    }
}
