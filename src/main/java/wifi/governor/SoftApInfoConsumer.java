/*
 * Handles one entry of the local-only hotspot info map. When the entry's BSSID equals the BSSID of
 * the manager's current hotspot configuration and the entry has an IP address, it stores the
 * entry's instance identifier in the manager's bssid field. It then reports onApStarted with the
 * BSSID, host address and frequency.
 */
package wifi.governor;

import android.net.MacAddress;
import android.net.wifi.MicarSoftApInfo;

import java.net.InetAddress;
import java.util.function.BiConsumer;

import app.ble3.Logger2;

public final class SoftApInfoConsumer implements BiConsumer<String, MicarSoftApInfo> {
   public final LocalHotspotManager.HotspotCallback callback;

   public SoftApInfoConsumer(final LocalHotspotManager.HotspotCallback callback) {
      this.callback = callback;
   }

   @Override
   public void accept(String key, MicarSoftApInfo softApInfo) {
      LocalHotspotManager.HotspotCallback hotspotCallback = this.callback;
      Logger2.verbose("WifiGovernor: LocalOnlyHotspotMgr", "softApInfo:" + softApInfo.toString());
      // The configuration is fetched anew for each entry, so a changed configuration is used on
      // the next event.
      MacAddress configuredBssid = hotspotCallback.hotspotManager.getHotspotConfig().getBssid();
      MacAddress apBssid = softApInfo.getBssid();
      // Entries for other APs, or with no BSSID, are skipped without logging.
      if (apBssid != null && apBssid.equals(configuredBssid)) {
         InetAddress inetAddress = softApInfo.getInetAddress();
         if (inetAddress == null) {
            StringBuilder message = new StringBuilder();
            message.append("onLocalOnlyHotspotInfoChanged error value:");
            message.append(softApInfo);
            Logger2.warn("WifiGovernor: LocalOnlyHotspotMgr", message.toString());
            return;
         }

         int frequency = softApInfo.getFrequency();
         LocalHotspotManager.ClientListener listener = hotspotCallback.hotspotManager.clientListener;
         if (listener != null) {
            Logger2.debug("WifiGovernor: LocalOnlyHotspotMgr", "onApStarted");
            // Set only when a listener exists; it holds the instance identifier, while the
            // listener gets the MAC string.
            hotspotCallback.hotspotManager.bssid = softApInfo.getApInstanceIdentifier();
            listener.onApStarted(apBssid.toString(), inetAddress.getHostAddress(), frequency);
         }
      }

   }
}
