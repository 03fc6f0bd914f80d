/*
 * Handles one entry of the connected-client map passed to the local-only hotspot callback, keyed
 * by the client's MAC. It walks the client's addresses and keeps only IPv4 ones. For a MAC not yet
 * in the manager's connectedClients, it reports onClientConnected and caches the
 * MAC-to-host-address pair. A MAC already cached is not reported again, so each client is
 * announced once until the disconnect handling in LocalHotspotManager removes it from the cache.
 */
package wifi.governor;

import android.net.wifi.MicarSoftApClientInfo;

import java.net.Inet4Address;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import app.ble3.Logger2;

public final class HotspotClientConsumer implements BiConsumer<String, MicarSoftApClientInfo> {
   public final LocalHotspotManager.HotspotCallback callback;

   public HotspotClientConsumer(final LocalHotspotManager.HotspotCallback callback) {
      this.callback = callback;
   }

   @Override
   public void accept(String mac, MicarSoftApClientInfo clientInfo) {
      // The callback is the route to the owning manager's listener and client cache.
      LocalHotspotManager.HotspotCallback hotspotCallback = this.callback;
      Logger2.verbose("WifiGovernor: LocalOnlyHotspotMgr", "onLocalOnlyHotspotConnectedClientsChanged key=" + mac + ", value=" + clientInfo);
      // A null MAC is rejected up front; ConcurrentHashMap also refuses null keys.
      if (mac == null) {
         Logger2.warn("WifiGovernor: LocalOnlyHotspotMgr", "onLocalOnlyHotspotConnectedClientsChanged key must be correct!");
      } else if (hotspotCallback.hotspotManager.clientListener == null) {
         Logger2.warn("WifiGovernor: LocalOnlyHotspotMgr", "client listener == null");
      } else {
         try {
            // If a client has two IPv4 addresses, the first is reported and cached; the second
            // then finds the MAC known and is dropped.
            for(int i = 0; i < clientInfo.getAddresses().size(); ++i) {
               MicarSoftApClientInfo.AddressInfo addressInfo = clientInfo.getAddresses().get(i);
               addressInfo.getHostname();
               // Any address other than IPv4 is skipped.
               if (!(addressInfo.getAddress().getAddress() instanceof Inet4Address)) {
                  continue;
               }
               Inet4Address address = (Inet4Address)addressInfo.getAddress().getAddress();
               if (hotspotCallback.hotspotManager.connectedClients.containsKey(mac)) {
                  // client is already known, nothing is reported
                  address.getHostAddress();
               } else {
                  StringBuilder message = new StringBuilder();
                  message.append("onClientConnected mac = ");
                  message.append(mac);
                  message.append(" ip = ");
                  message.append(address.getHostAddress());
                  Logger2.verbose("WifiGovernor: LocalOnlyHotspotMgr", message.toString());
                  hotspotCallback.hotspotManager.clientListener.onClientConnected(mac, address.getHostAddress());
                  ConcurrentHashMap<String, String> connectedClients = hotspotCallback.hotspotManager.connectedClients;
                  String hostAddress = address.getHostAddress();
                  // ConcurrentHashMap refuses null values, so a null host address throws here and
                  // is caught below.
                  Objects.requireNonNull(hostAddress);
                  connectedClients.put(mac, hostAddress);
               }
            }
         } catch (Exception e) {
            // Any exception, such as a null address list, ends this entry, and any remaining
            // addresses of the client are skipped.
            Logger2.error("WifiGovernor: LocalOnlyHotspotMgr", "resolve clientInfo failed!", e);
         }

      }
   }
}
