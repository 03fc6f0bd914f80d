/*
 * Creates a Wi-Fi Aware network specifier builder tied to one publish session and one discovered
 * peer's handle, returning it unbuilt.
 */
package com.ixleria.wifi.aware;

import android.net.wifi.aware.PeerHandle;
import android.net.wifi.aware.PublishDiscoverySession;
import android.net.wifi.aware.WifiAwareNetworkSpecifier;

public final class PublishSpecifierFactory {
    public static WifiAwareNetworkSpecifier.Builder newSpecifierBuilder(
            PublishDiscoverySession session,
            PeerHandle handle
    ) {
        return new WifiAwareNetworkSpecifier.Builder(session, handle);
    }
}
