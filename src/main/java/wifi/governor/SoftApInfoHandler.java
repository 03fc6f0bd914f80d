/*
 * Invocation handler behind SoftApObserver's proxy for the hidden soft AP callback interface. It
 * handles only onInfoChanged: it reads the frequency and BSSID fields of a SoftApInfo by
 * reflection and writes them into the observer's apConfig. Calls to any other method do nothing
 * and return null.
 */
package wifi.governor;

import android.net.MacAddress;

import androidx.annotation.RequiresApi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

import app.ble3.Logger2;
import app.ble3.Reflect;

public final class SoftApInfoHandler implements InvocationHandler {
   public final SoftApObserver observer;

   public SoftApInfoHandler(SoftApObserver observer) {
      this.observer = observer;
   }

   @Override
   @RequiresApi(api = 28)
   public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String methodName = method.getName();
      if (methodName.equals("onInfoChanged")) {
         // the callback may deliver a single SoftApInfo or a list of them
         Object info = args[0];
         if (info instanceof List) {
            if (((List)args[0]).isEmpty()) {
               Logger2.debug("SoftApObserver", "onInfoChanged: got a empty list");
               return null;
            }

            Logger2.verbose("SoftApObserver", "onInfoChanged: got a list");
            info = ((List)args[0]).get(0);
         } else {
            Logger2.verbose("SoftApObserver", "onInfoChanged: got a SoftApInfo");
         }

         // Private fields are read by name through reflection, so the field names must match the
         // platform's SoftApInfo.
         int frequency = (Integer)Reflect.getClassFieldValue("android.net.wifi.SoftApInfo", "mFrequency", info);
         StringBuilder message = new StringBuilder();
         message.append("onInfoChanged: freq=");
         message.append(frequency);
         Logger2.info("SoftApObserver", message.toString());
         MacAddress bssid = (MacAddress)Reflect.getClassFieldValue("android.net.wifi.SoftApInfo", "mBssid", info);
         // A null BSSID keeps the previously stored MAC address.
         if (bssid != null) {
            StringBuilder bssidMessage = new StringBuilder();
            bssidMessage.append("onInfoChanged: Bssid=");
            bssidMessage.append(bssid.toString());
            Logger2.info("SoftApObserver", bssidMessage.toString());
            this.observer.apConfig.apMacAddress = bssid.toString();
         }

         // The frequency is stored into channel unchanged, e.g. 5180 stays 5180; a value of 0 or
         // below keeps the previous one.
         if (frequency > 0) {
            StringBuilder frequencyMessage = new StringBuilder();
            frequencyMessage.append("onInfoChanged: freq=");
            frequencyMessage.append(frequency);
            Logger2.info("SoftApObserver", frequencyMessage.toString());
            this.observer.apConfig.channel = frequency;
         }
      }

      // Null is returned for every call.
      return null;
   }
}
