/*
 * Tracks the notification state of one relation; the cancelled and notifying flags are volatile so
 * other threads read current values. beginNotify takes the object's lock, then marks the relation
 * as notifying only if it is neither notifying already nor cancelled. Because the check and the
 * set happen under one lock, two callers at once cannot both start notifying.
 */
package coap.observe;

import app.ble3.Logger2;
import org.eclipse.californium.core.coap.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ObserveRelation {

   public static final Logger logger = LoggerFactory.getLogger(ObserveRelation.class);

   public int notificationCount;
   public long lastNotifyTime;
   public Response request;
   public Response response;
   public volatile boolean cancelled;
   public volatile boolean notifying;

   /**
    * Create a new observe relation.
    */
   public ObserveRelation() {
   }
    
   public final void beginNotify() {
      boolean notCancelled = false;
      boolean result = false;

      synchronized (this) {
         // A relation that is already notifying, or is cancelled, keeps all its flags unchanged.
         if (!this.notifying) {
            notCancelled = !this.cancelled;

            if (notCancelled) {
               notifying = true;
               this.cancelled = false;
               result = true;
            }
         }
      }

      // The relation state has been updated under the lock; nothing further to do here.
      if (notCancelled) {
         return;
      }

      if (result) {
         return;
      }
   }
}
