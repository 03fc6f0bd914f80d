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
            UwbBleClientConnection target3 = (UwbBleClientConnection) this.target;
            Logger2.debug("UwbBleClientConnection", "sendDataRun mSendExecutorService coming in ");

            while (true) {
               Logger2.debug("UwbBleClientConnection", "sendDataRun mSendExecutorService while true begin");

               synchronized (target3.sendLock) {
                  if (target3.sendStopped) {
                     return;
                  }
               }

               byte[] data;
               synchronized (target3.sendQueueLock) {
                  Logger2.debug("UwbBleClientConnection", "sendDataRun mSendExecutorService mSendDataQueue begin");
                  if (target3.sendDataQueue.isEmpty()) {
                     Logger2.debug("UwbBleClientConnection", "sendDataRun mSendExecutorService mSendDataQueue is empty");
                     break;
                  }

                  data = new byte[((byte[]) target3.sendDataQueue.get(0)).length];
                  System.arraycopy(target3.sendDataQueue.get(0), 0, data, 0, ((byte[]) target3.sendDataQueue.get(0)).length);
                  target3.sendDataQueue.remove(0);
               }

               target3.sendData(data, target3.uwbAddr);
            }
         }
         case 1 -> {
            // An alert controller target needs no work here.
         }
         default -> ((ConnectWorkflow) this.target).currentState.onTimeout();
      }
   }
}
