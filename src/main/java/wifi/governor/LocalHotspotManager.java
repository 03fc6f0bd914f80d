/*
 * Singleton that follows the local-only hotspot through a callback that the system Wi-Fi service
 * invokes with client maps and hotspot info maps. For client maps, it compares the reported MACs
 * with connectedClients and reports each missing client as disconnected. It then passes each entry
 * to HotspotClientConsumer, which reports new clients. Hotspot info entries go to
 * SoftApInfoConsumer, which reports the AP start. Both consumers reach back through
 * HotspotCallback.hotspotManager to read clientListener, update connectedClients or bssid, and
 * call getHotspotConfig. The tethered soft AP callbacks are empty.
 */
package wifi.governor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.MicarSoftApClientInfo;
import android.net.wifi.MicarSoftApInfo;
import android.net.wifi.MicarWifiManager;
import android.net.wifi.SoftApConfiguration;

import androidx.annotation.RequiresApi;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import app.ble3.Logger2;

public final class LocalHotspotManager {
   /**
    * Volatile so the double-checked locking in getInstance publishes a fully constructed manager.
    */
   public static volatile LocalHotspotManager instance;
   public String bssid;
   public volatile ClientListener clientListener;
   /**
    * Maps the MAC of each client already reported as connected to its IPv4 host address; being
    * concurrent, its key iterator tolerates removals during the walk below.
    */
   public final ConcurrentHashMap<String, String> connectedClients;
   public ExecutorService executor;
   public final HotspotCallback callback = new HotspotCallback() {
      @Override
      public void onLocalOnlyHotspotConnectedClientsChanged(Map<String, MicarSoftApClientInfo> clients) {
         if (clients == null) {
            Logger2.warn("WifiGovernor: LocalOnlyHotspotMgr", "onLocalOnlyHotspotConnectedClientsChanged localHotspotClients == null");
         } else {
            int size = clients.size();
            StringBuilder message = new StringBuilder();
            message.append("onLocalOnlyHotspotConnectedClientsChanged size = ");
            message.append(size);
            Logger2.verbose("WifiGovernor: LocalOnlyHotspotMgr", message.toString());
            // An empty map means no clients, so every cached MAC is reported disconnected; e.g.
            // cache {A, B} with map {} reports A and B.
            if (size == 0) {
               String mac;
               if (LocalHotspotManager.this.connectedClients.size() > 0) {
                  Iterator iterator = LocalHotspotManager.this.connectedClients.keySet().iterator();

                  while(iterator.hasNext()) {
                     mac = (String)iterator.next();
                     StringBuilder disconnectMessage = new StringBuilder();
                     disconnectMessage.append("onClientDisconnected mac = ");
                     disconnectMessage.append(mac);
                     Logger2.verbose("WifiGovernor: LocalOnlyHotspotMgr", disconnectMessage.toString());
                     if (LocalHotspotManager.this.clientListener != null) {
                        LocalHotspotManager.this.clientListener.onClientDisconnected(mac);
                     }
                  }

                  // The cache is cleared even when no listener is set.
                  LocalHotspotManager.this.connectedClients.clear();
               }
            } else if (LocalHotspotManager.this.connectedClients.size() > 0) {
               // drop cached clients that are no longer reported
               Iterator iterator = LocalHotspotManager.this.connectedClients.keySet().iterator();

               // Example: cache {A, B} with map {B, C} reports A as disconnected and removes it,
               // keeps B, and the consumer below reports C as new. Removal happens only while a
               // listener is set.
               while(iterator.hasNext()) {
                  String mac = (String)iterator.next();
                  if (!clients.containsKey(mac) && LocalHotspotManager.this.clientListener != null) {
                     StringBuilder removeMessage = new StringBuilder();
                     removeMessage.append("remove cache onClientDisconnected mac = ");
                     removeMessage.append(mac);
                     Logger2.verbose("WifiGovernor: LocalOnlyHotspotMgr", removeMessage.toString());
                     LocalHotspotManager.this.clientListener.onClientDisconnected(mac);
                     LocalHotspotManager.this.connectedClients.remove(mac);
                  }
               }
            }

            // Runs after the pruning for empty and non-empty maps alike; with an empty map it
            // visits nothing.
            clients.forEach(new HotspotClientConsumer(this));
         }
      }

      @Override
      public void onTetheredSoftApInfoChanged(Map<String, MicarSoftApInfo> infos) {
      }

      @Override
      @RequiresApi(
         api = 31
      )
      public void onLocalOnlyHotspotInfoChanged(Map<String, MicarSoftApInfo> infos) {
         Logger2.debug("WifiGovernor: LocalOnlyHotspotMgr", "onLocalOnlyHotspotInfoChanged");
         if (infos == null) {
            Logger2.warn("WifiGovernor: LocalOnlyHotspotMgr", "onLocalOnlyHotspotInfoChanged map == null");
         } else {
            // SoftApInfoConsumer keeps only the entry whose BSSID matches the configured one.
            infos.forEach(new SoftApInfoConsumer(this));
         }
      }

      @Override
      public void onTetheredSoftapConnectedClientsChanged(Map<String, MicarSoftApClientInfo> clients) {
      }
   };
   public final MicarWifiManager wifiManager;

   @SuppressLint("WrongConstant")
   public LocalHotspotManager(final Context context) {
      // getSystemService returns null for an unknown service name, which getHotspotConfig checks
      // for.
      this.wifiManager = (MicarWifiManager)context.getSystemService("MiCarWifiService");
      this.connectedClients = new ConcurrentHashMap<>();
   }

   /**
    * The unsynchronized check avoids locking once the instance exists. The application context is
    * used so the singleton does not keep a shorter-lived context alive.
    */
   public static LocalHotspotManager getInstance(final Context context) {
      if (instance == null) {
         synchronized(LocalHotspotManager.class) {
            if (instance == null) {
               instance = new LocalHotspotManager(context.getApplicationContext());
            }
         }
      }
      return instance;
   }

   public final SoftApConfiguration getHotspotConfig() {
      MicarWifiManager manager = this.wifiManager;
      SoftApConfiguration configuration;
      // Without a manager, callers receive null.
      if (manager != null) {
         configuration = manager.getLocalOnlyHotspotConfiguration();
      } else {
         configuration = null;
      }

      StringBuilder message = new StringBuilder();
      message.append("getLocalOnlyHotspotConfiguration conf = ");
      message.append(configuration);
      Logger2.verbose("WifiGovernor: LocalOnlyHotspotMgr", message.toString());
      return configuration;
   }

   /** Soft AP callback that gives the per-entry consumers access to its manager. */
   public abstract class HotspotCallback implements MicarWifiManager.MicarSoftApCallback {
      final LocalHotspotManager hotspotManager = LocalHotspotManager.this;
   }

   /**
    * Receives hotspot events. MACs, IPs and the BSSID arrive as strings, and the frequency is
    * passed as the soft AP info reports it.
    */
   public interface ClientListener {
      void onClientDisconnected(String mac);

      void onClientConnected(String mac, String ip);

      void onApStarted(String bssid, String ip, int frequency);
   }
}
