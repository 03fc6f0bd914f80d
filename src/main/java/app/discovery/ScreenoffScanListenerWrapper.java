/*
 * Turns devices found by a screen-off BLE scan into EndPoint objects and forwards them to the
 * current discovery listener. Each advertisement listing at least one app is copied field by field
 * into a new endpoint that is bound to this context's BleGovernor and carries the BluetoothDevice.
 * The listener is volatile and may be swapped from another thread; when it is null the endpoint is
 * dropped.
 */
package app.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.proxy.ScreenoffScanCallback;
import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.bt.BleGovernor;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import app.ble3.Logger2;

public final class ScreenoffScanListenerWrapper
  implements ScreenoffScanCallback
{

  public final BtUtils2  bleManager;
  public volatile MiConnectListener listener = null;
  public final Context context;

  public ScreenoffScanListenerWrapper(Context paramContext)
  {
    context = paramContext;
    bleManager = BtUtils2.getInstance();
  }

  @Override
  public final void onDeviceFound(@NonNull BluetoothDevice device, @NonNull MiConnectAdvData advData)
  {
    Logger2.debug("ScreenoffScanListenerWrapper", "onDeviceFound enter");
    if (advData != null) {
      Logger2.warn("ScreenoffScanListenerWrapper", "advData" + advData.toString());
      Logger2.debug("ScreenoffScanListenerWrapper", "onScanResult: found MiConnect Server, address =" + device.getAddress());

        // Advertisements with an empty app list produce no endpoint; getApps must not return null.
        if (advData.getApps().length != 0)
        {
          EndPoint endPoint = new EndPoint(AppDiscTypeEnum.valueOf(64));
          endPoint.name = advData.getName();
          endPoint.completeName = advData.isCompleteName();
          endPoint.setIdHash(advData.getIdHash());
          endPoint.setIdHashOffset(advData.getIdHashOffset());
          endPoint.deviceType = advData.getDeviceType();
          endPoint.flags = 16;
          // The governor is compared by EndPointListener when it matches pending records, so
          // endpoints from this path only match others on the same governor.
          endPoint.setGovernor(BleGovernor.getInstance(context));
          endPoint.bleDevice = device;
          endPoint.versionMajor = advData.getVersionMajor();
          endPoint.versionMinor = advData.getVersionMinor();
          endPoint.securityMode = advData.getSecurityMode();
          endPoint.setExtraHash(advData.getUidHash());
          // Read once into a local so a concurrent reset cannot null it between the check and the
          // call.
          MiConnectListener localDiscoveryListener = listener;
          Logger2.warn("ScreenoffScanListenerWrapper", "MiConnect Screenoff EndPoint found");
          if (localDiscoveryListener != null) {
            ((DiscoveryManager.DiscoveryListener2) localDiscoveryListener).onEndpointFound(endPoint, advData);
          }
        }
    }
  }
}
