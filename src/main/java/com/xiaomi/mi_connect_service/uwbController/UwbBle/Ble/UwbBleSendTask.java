/*
 * Runs one of three jobs on the given target, chosen by type: 0 drains a UwbBleClientConnection's
 * send queue, 1 does nothing, and any other value calls onDisconnected on a ConnectWorkflow's
 * current state. The target must be of the class its type expects.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

import app.channel.ConnectWorkflow;
import app.ble3.Logger2;

public final class UwbBleSendTask implements Runnable {
   public final Object target;
   public final int type;

   public UwbBleSendTask(Object target, int type) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.type) {
         case 0 -> {
            UwbBleClientConnection clientConnection = (UwbBleClientConnection) this.target;
            Logger2.debug("UwbBleClientConnection", "sendDataRun mSendExecutorService coming in ");

            while (true) {
               Logger2.debug("UwbBleClientConnection", "sendDataRun mSendExecutorService while true begin");

               // Checked before every item, so a pause from a status notification takes effect
               // between writes, not during one.
               synchronized (clientConnection.sendLock) {
                  if (clientConnection.sendStopped) {
                     return;
                  }
               }

               byte[] data;
               // The head is copied and removed under sendQueueLock, which is released before
               // sendData, so other threads can add to the queue during a write that can block up
               // to 800 ms.
               synchronized (clientConnection.sendQueueLock) {
                  Logger2.debug("UwbBleClientConnection", "sendDataRun mSendExecutorService mSendDataQueue begin");
                  if (clientConnection.sendDataQueue.isEmpty()) {
                     Logger2.debug("UwbBleClientConnection", "sendDataRun mSendExecutorService mSendDataQueue is empty");
                     // An empty queue ends the task; a later resume notification starts a new one.
                     break;
                  }

                  data = new byte[((byte[]) clientConnection.sendDataQueue.get(0)).length];
                  System.arraycopy(clientConnection.sendDataQueue.get(0), 0, data, 0, ((byte[]) clientConnection.sendDataQueue.get(0)).length);
                  clientConnection.sendDataQueue.remove(0);
               }

               clientConnection.sendData(data, clientConnection.uwbAddr);
            }
         }
         case 1 -> {
            // An alert controller target needs no work here.
         }
         default -> ((ConnectWorkflow) this.target).currentState.onDisconnected();
      }
   }
}
