/*
 * Receives the framework's report of this device's own P2P details and stores it in the owning
 * WifiP2pConnectionManager's myDevice field, logging the event. Each callback simply overwrites
 * whatever an earlier one stored.
 */
package wifi.p2p.governor;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import app.ble3.Logger2;

public final class DeviceInfoHandler implements WifiP2pManager.DeviceInfoListener {
    public final WifiP2pConnectionManager owner;

    public DeviceInfoHandler(WifiP2pConnectionManager paramP2pConnetcionManager) {
        owner = paramP2pConnetcionManager;
    }

    @Override
    public void onDeviceInfoAvailable(WifiP2pDevice myDevice) {
        WifiP2pConnectionManager paramWifiP2pDevice = owner;
        Logger2.info("WifiGovernor: P2PMgr", "onDeviceInfoAvailable");
        Logger2.debug("WifiGovernor: P2PMgr", "wifiP2pMyDeviceChanged");
        paramWifiP2pDevice.myDevice = myDevice;
    }
}
