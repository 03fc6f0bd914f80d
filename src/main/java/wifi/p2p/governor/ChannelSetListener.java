/*
 * Result callback for a Wi-Fi P2P channel-setting request that only logs. Success is logged at
 * info level; failure is logged at error level with the framework's reason code.
 */
package wifi.p2p.governor;

import android.net.wifi.p2p.WifiP2pManager;

import app.ble3.Logger2;
import text.StringFormatter;

public final class ChannelSetListener implements WifiP2pManager.ActionListener {
    @Override
    public void onFailure(int paramInt) {
        Logger2.error("WifiGovernor: P2PMgr", StringFormatter.append(paramInt, "set p2p channel failure reason="));
    }

    @Override
    public void onSuccess() {
        Logger2.info("WifiGovernor: P2PMgr", "set p2p channel success");
    }
}
