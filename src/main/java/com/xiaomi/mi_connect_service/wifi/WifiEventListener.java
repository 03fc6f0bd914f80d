/*
 * Callback interface for Wi-Fi hotspot, P2P scan and connection events. Every method has an empty
 * default body, so an implementer overrides only the events it handles and the rest are ignored.
 */
package com.xiaomi.mi_connect_service.wifi;

import android.net.wifi.p2p.WifiP2pDevice;

import wifi.governor.WifiApConfig;
import wifi.p2p.governor.P2pConfig;

public interface WifiEventListener
{
  default void onApConnected(String clientMac) {}

  default void onApInfoUpdated(WifiApConfig wifiApConfig) {}

  default void onApStarted() {}

  default void onApStartFail(int reason) {}

  default void onApStateChanged(int channel) {}

  default void onApStopped() {}

  default void onClientJoined(P2pConfig p2pConfig) {}

  default void onConnectFail(String str) {}

  default void onConnectStart() {}

  default void onConnectSuccess() {}

  /**
   * Credentials and pairing requests both pass an IP string followed by a MAC string.
   */
  default void onCredentialsReady(String ip, String mac) {}

  default void onDisconnected() {}

  default void onP2pDeviceChanged(WifiP2pDevice wifiP2pDevice) {}

  default void onPairingRequest(String ip, String mac) {}

  default void onScanResult(P2pConfig p2pConfig) {}

  default void onScanStart() {}

  default void onScanStop() {}

  default void onTimeout() {}
}
