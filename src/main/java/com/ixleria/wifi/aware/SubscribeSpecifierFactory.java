/*
 * Creates a Wi-Fi Aware network specifier builder from a subscribe session and peer handle, and
 * clears bubble metadata on a notification builder.
 */
package com.ixleria.wifi.aware;

import android.app.Notification;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.aware.SubscribeDiscoverySession;
import android.net.wifi.aware.WifiAwareNetworkSpecifier;

public final class SubscribeSpecifierFactory {
    public static WifiAwareNetworkSpecifier.Builder newSpecifierBuilder(
            SubscribeDiscoverySession session,
            PeerHandle handle
    ) {
        return new WifiAwareNetworkSpecifier.Builder(session, handle);
    }

    /**
     * Passing null removes any bubble set earlier on this builder.
     */
    public static void clearBubbleMetadata(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }
}
