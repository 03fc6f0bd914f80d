/*
 * Offers static one-line wrappers that each call a setter on the builder passed in: two on a Wi-Fi
 * Direct config builder, one on a window-insets builder.
 */
package com.ixleria.wifi.p2p;

/**
 * Static forwarders to setters of {@link android.net.wifi.p2p.WifiP2pConfig.Builder}
 * and {@link android.view.WindowInsets.Builder}.
 */
public final class WifiP2pConfigSetters {

    public static void applyDeviceAddress(android.net.wifi.p2p.WifiP2pConfig.Builder b,
                                          android.net.MacAddress mac) {
        // Nothing is returned, so callers keep building on the same b they passed.
        b.setDeviceAddress(mac);
    }

    public static void applyPassphrase(android.net.wifi.p2p.WifiP2pConfig.Builder b, String pass) {
        b.setPassphrase(pass);
    }

    public static void applyStableInsets(android.view.WindowInsets.Builder b,
                                         android.graphics.Insets insets) {
        b.setStableInsets(insets);
    }
}
