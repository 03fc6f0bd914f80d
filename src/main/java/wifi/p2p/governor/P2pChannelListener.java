/*
 * Extends WifiP2pManager.ChannelListener without adding any method, so implementers supply only
 * onChannelDisconnected.
 */
package wifi.p2p.governor;

import android.net.wifi.p2p.WifiP2pManager;

public interface P2pChannelListener extends WifiP2pManager.ChannelListener {
}
