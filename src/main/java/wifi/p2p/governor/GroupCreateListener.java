/*
 * Result callback for creating a P2P group. On success it sets the owner's groupFormed flag. On
 * failure it logs the reason and then sends a message carrying Boolean.TRUE to the owner's
 * callback, which the log line describes as a retry without a fixed channel.
 */
package wifi.p2p.governor;

import android.net.wifi.p2p.WifiP2pManager;

import app.ble3.Logger2;
import text.StringFormatter;

public final class GroupCreateListener implements WifiP2pManager.ActionListener {
    public final WifiP2pConnectionManager owner;

    /**
     * Set only by the constructor, and always to true, so every failure sends the retry message.
     */
    public final boolean retryOnFailure;

    public GroupCreateListener(WifiP2pConnectionManager paramP2pConnectionManager) {
        this.owner = paramP2pConnectionManager;
        this.retryOnFailure = true;
    }

    @Override
    public void onFailure(int paramInt) {
        Logger2.error("WifiGovernor: P2PMgr", StringFormatter.append(paramInt, "createGroupApi29: createGroup onFailure reason="));
        if (this.retryOnFailure) {
            Logger2.info("WifiGovernor: P2PMgr", "createGroupApi29: retry without specify the channel.");
            // The state machine gets what 1048579 (0x100003) with Boolean.TRUE as obj.
            this.owner.callback.sendMessage(1048579, Boolean.TRUE);
        }
    }

    @Override
    public void onSuccess() {
        Logger2.info("WifiGovernor: P2PMgr", "createGroupApi29: createGroup onSuccess");
        this.owner.groupFormed = true;
    }
}
