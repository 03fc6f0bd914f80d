package wifidirect;

import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;

/** What WifiP2pReceiver hands on from the system's Wi-Fi P2P broadcasts. */
public interface WifiP2pListener {
    void onP2pStateChanged(boolean enabled);

    void onPeersChanged(WifiP2pDeviceList peers);

    void onConnected(WifiP2pInfo info, WifiP2pGroup group);

    /** networkInfo is null when the link went down without one. */
    void onDisconnected(NetworkInfo networkInfo);

    void onDeviceInfoAvailable(WifiP2pDevice device);
}
