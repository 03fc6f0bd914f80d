/*
 * Logs the result of a Wi-Fi Direct cancelConnect request: an error with the framework's reason
 * code on failure, an info line on success.
 */
package wifi.p2p.governor;

import android.net.wifi.p2p.WifiP2pManager;

import app.ble3.Logger2;

public final class CancelConnectListener implements WifiP2pManager.ActionListener {
    @Override
    public final void onFailure(int reason) {
        Logger2.error("WifiGovernor: P2PMgr", "cancelConnect onFailure reason=" + reason);
    }

    @Override
    public final void onSuccess() {
        Logger2.info("WifiGovernor: P2PMgr", "cancelConnect onSuccess");
    }
}
