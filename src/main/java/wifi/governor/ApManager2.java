/*
 * Bridges soft AP events from a WifiGovernor to a remote ApStateCallback. An AP info update is
 * reported as state true, and a start failure is reported as state false. stopAp tears the AP down
 * through the governor. apId, governor and remoteCallback are public and set from outside. A start
 * failure or a timeout clears remoteCallback, so later events reach no remote side until a new
 * callback is assigned.
 */
package wifi.governor;

import android.os.RemoteException;

import com.xiaomi.mi_connect_service.ApStateCallback;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;

import app.ble3.Logger2;

public final class ApManager2 implements WifiEventListener {
   public long apId;
   public WifiGovernor governor;
   public ApStateCallback remoteCallback;

   @Override
   public final void onApInfoUpdated(WifiApConfig apConfig) {
      Logger2.info("WifiGovernor: ApMgr", "onApStarted: apConfig=" + apConfig);

      // A RemoteException from the binder call is only printed, so a dead remote side does not
      // stop event handling here.
      try {
         if (this.remoteCallback != null) {
            this.remoteCallback.onApStateChanged(true);
         }
      } catch (RemoteException e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void onApStartFail(int reason) {
      StringBuilder message = new StringBuilder();
      message.append("onApStartFail: reason=");
      message.append(reason);
      Logger2.warn("WifiGovernor: ApMgr", message.toString());

      try {
         if (this.remoteCallback != null) {
            this.remoteCallback.onApStateChanged(false);
            // The callback is cleared only after false has been delivered, so the remote side
            // still learns about the failure.
            this.remoteCallback = null;
         }
      } catch (RemoteException e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void onTimeout() {
      Logger2.info("WifiGovernor: ApMgr", "onApClosed");
      this.remoteCallback = null;
   }

   public final synchronized void stopAp(long id) {
      StringBuilder message = new StringBuilder();
      message.append("stopAp: ");
      message.append(id);
      Logger2.info("WifiGovernor: ApMgr", message.toString());
      // Only the id of the current AP stops it. Ids of 0 or below and stale ids are ignored, and
      // resetting apId to 0 makes a repeat call with the same id do nothing.
      if (id > 0L && id == this.apId) {
         this.governor.deinitSoftap(this);
         this.apId = 0L;
      }

   }
}
