/*
 * Creates a Wi-Fi Aware network specifier builder bound to a publish session alone, with no peer
 * handle given.
 */
package com.ixleria.wifi.aware;

import android.net.wifi.aware.PublishDiscoverySession;
import android.net.wifi.aware.WifiAwareNetworkSpecifier;

public final class PublishSessionSpecifierFactory {
    public static WifiAwareNetworkSpecifier.Builder newSpecifierBuilder(PublishDiscoverySession session) {
        return new WifiAwareNetworkSpecifier.Builder(session);
    }
}
