/*
 * Marks the controller as started under timerLock, calls wakeUpDevice with the stored session id
 * and channel, then clears the flag under the same lock, so started is true while wakeUpDevice
 * runs for this task.
 */
package app.uwb.task;

public final class SyncRangingTask implements java.lang.Runnable {

   public final int sessionId;

   public final UwbAdapterManager controller;

   public final short channel;

   public SyncRangingTask(UwbAdapterManager controller, int sessionId, short channel, int flags) {
     this.controller = controller;
     this.sessionId = sessionId;
     this.channel = channel;
   }

   @Override
   public final void run() {
     UwbAdapterManager controller = this.controller;

     int sessionId = this.sessionId;

     short channel = this.channel;

       synchronized (controller.timerLock) {
         controller.started = true;
       }
         controller.wakeUpDevice(sessionId, channel, true);

           synchronized (controller.timerLock) {
             controller.started = false;
           }
   }
 }
