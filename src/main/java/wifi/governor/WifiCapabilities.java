/*
 * Caches soft AP capability data that loadCapabilities reads by reflection from a capability
 * object, and answers whether SAE is supported. loadCapabilities stores the object and its feature
 * mask in static fields. isSaeSupported uses the mask once it is positive. Otherwise it falls back
 * to a boolean resource in the wifi resources package.
 */
package wifi.governor;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import app.ble3.Logger2;
import app.ble3.Reflect;

public final class WifiCapabilities {
   public static Object wifiApInstance = null;
   public static long supportedFeatures = 0L;

   public static boolean isSaeSupported(@NonNull Context context) {
      // A mask of 0 means capabilities were not loaded or reported none, and the check then goes
      // to the resource.
      long features = supportedFeatures;
      boolean supported = false;
      // features reported by the framework take precedence over the overlay resource
      if (features > 0L) {
         // Only bit value 4 is tested; e.g. mask 6 gives true and mask 3 gives false.
         return (features & 4L) == 4L;
      }

      // Any failure to reach the package or resource leaves the answer false.
      try {
         Resources resources = context.createPackageContext("com.android.wifi.resources", 3).getResources();
         if (resources != null) {
            supported = resources.getBoolean(resources.getIdentifier("config_wifi_softap_sae_supported", "bool", "com.android.wifi.resources"));
            StringBuilder message = new StringBuilder();
            message.append("config_wifi_softap_sae_supported, ");
            message.append(supported);
            Logger2.debug("WifiGovernor: ApMgr", message.toString());
         } else {
            Logger2.warn("WifiGovernor: ApMgr", "fail to get wifi resources");
         }
      } catch (Exception e) {
         Logger2.warn("WifiGovernor: ApMgr", "fail to get wifi resources context");
      }

      return supported;
   }

   public static void loadCapabilities(Object capability) {
      wifiApInstance = capability;

      try {
         // supportedFeatures changes only after both fields are read, so a failed read keeps the
         // old mask even though wifiApInstance was already replaced.
         long features = (Long)Reflect.getFieldValue(capability, "mSupportedFeatures");
         int maxClientNumber = (Integer)Reflect.getFieldValue(capability, "mMaximumSupportedClientNumber");
         supportedFeatures = features;
         StringBuilder message = new StringBuilder();
         message.append("supportedFeatures=");
         message.append(features);
         message.append(", maxClientNumber=");
         message.append(maxClientNumber);
         Logger2.verbose("WifiGovernor: ApMgr", message.toString());
      } catch (NoSuchFieldException | IllegalAccessException e) {
         e.printStackTrace();
      }
   }
}
