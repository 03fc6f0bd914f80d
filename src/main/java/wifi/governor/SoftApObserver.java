/*
 * Holds a dynamic proxy for the hidden WifiManager.SoftApCallback interface, backed by
 * SoftApInfoHandler, which records the soft AP's BSSID and frequency into apConfig. The proxy is
 * built only on API 31 or higher and when DeviceConstants.deviceType is 5; otherwise callbackProxy
 * stays null. unregisterCallback removes the proxy by reflection under the same two conditions.
 * SingletonHolder supplies one shared instance.
 */
package wifi.governor;

import android.net.wifi.WifiManager;
import android.os.Build;

import com.xiaomi.mi_connect_service.MyApplication;

import java.lang.reflect.Proxy;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

public final class SoftApObserver {
   public Object callbackProxy;
   public final WifiApConfig apConfig;
   public final WifiManager wifiManager;

   public SoftApObserver() {
      this.wifiManager = (WifiManager)MyApplication.getContext().getSystemService("wifi");
      // These checks match the ones in unregisterCallback, so removal is attempted only where a
      // proxy could have been built.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && DeviceConstants.deviceType == 5) {
         try {
            // WifiManager.SoftApCallback is hidden, so it is implemented through a proxy
            this.callbackProxy = Proxy.newProxyInstance(SoftApObserver.class.getClassLoader(), new Class[]{Class.forName("android.net.wifi.WifiManager$SoftApCallback")}, new SoftApInfoHandler(this));
         } catch (Exception e) {
            // On failure callbackProxy stays null, but the observer is still constructed.
            Logger2.error("SoftApObserver", "createSoftApCallback error", e);
         }
      }

      this.apConfig = new WifiApConfig();
   }

   public final void unregisterCallback() {
      WifiManager manager = this.wifiManager;
      if (manager == null) {
         Logger2.warn("SoftApObserver", "unregisterSystemCallback failed! wifiManager == null!");
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
         return;
      } else {
         if (DeviceConstants.deviceType != 5) {
            return;
         }

         try {
            // Reflection is needed because both the method and its parameter type are hidden from
            // the public SDK; any failure is logged, not thrown.
            WifiManager.class.getDeclaredMethod("unregisterSoftApCallback", new Class[]{Class.forName("android.net.wifi.WifiManager$SoftApCallback")}).invoke(manager, this.callbackProxy);
         } catch (Exception e) {
            Logger2.error("SoftApObserver", "unregisterSystemCallback failed!", e);
         }
      }
   }

   public static final class SingletonHolder {
      /**
       * The class loader creates INSTANCE on first use of SingletonHolder, once and thread-safely,
       * without explicit locks.
       */
      public static final SoftApObserver INSTANCE = new SoftApObserver();
   }
}
