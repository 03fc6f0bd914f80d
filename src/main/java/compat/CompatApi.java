package compat;

import android.net.wifi.p2p.WifiP2pConfig;

import androidx.annotation.RequiresApi;

/**
 * Builders of platform types that only exist from a given API level, kept in one place so the
 * callers carry no direct reference to them.
 */
public final class CompatApi {
    private CompatApi() {
    }

    @RequiresApi(api = 29)
    public static WifiP2pConfig.Builder newWifiP2pConfigBuilder() {
        return new WifiP2pConfig.Builder();
    }
}
