package com.xiaomi.mi_connect_service.wifi;

import android.net.wifi.p2p.WifiP2pDevice;

import wifi.governor.WifiApConfig;
import wifi.p2p.governor.P2pConfig;

/**
 * Every callback is an empty default, so an implementer overrides only the events it handles and
 * ignores the rest without further code.
 */
public interface WifiEventListener
{
  default void onApConnected(String str) {}

  default void onApInfoUpdated(WifiApConfig wifiApConfig) {}

  default void onApStarted() {}

  default void onApStartFail(int i) {}

  default void onApStateChanged(int i) {}

  default void onApStopped() {}

  default void onClientJoined(P2pConfig p2pConfig) {}

  default void onConnectFail(String str) {}

  default void onConnectStart() {}

  default void onConnectSuccess() {}

  default void onCredentialsReady(String str, String str2) {}

  default void onDisconnected() {}

  default void onP2pDeviceChanged(WifiP2pDevice wifiP2pDevice) {}

  default void onPairingRequest(String str, String str2) {}

  default void onScanResult(P2pConfig p2pConfig) {}

  default void onScanStart() {}

  default void onScanStop() {}

  default void onTimeout() {}
}
