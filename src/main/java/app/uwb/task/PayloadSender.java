/*
 * Sends one payload for a measurement session: for a data session the bytes go to the adapter's
 * sendData, otherwise they are written over the BLE connection with the local address as two
 * big-endian bytes. Errors from reading the flag or from sending are swallowed.
 */
package app.uwb.task;

import app.ble3.Logger2;
import uwb.measure.UwbMeasure;

public final class PayloadSender implements java.lang.Runnable {
   public final byte[] data;

   public final UwbAdapterManager controller;

   public final UwbMeasure session;

   public PayloadSender(UwbAdapterManager controller, UwbMeasure session, byte[] data, short address) {
     this.controller = controller;
     this.session = session;
     this.data = data;
   }

   @Override
   public final void run() {
     UwbMeasure session = this.session;
     UwbAdapterManager controller = this.controller;
     boolean isUwbDataSession;
     try {
       Logger2.debug("UwbController", " sendPayload isUwbDataSession  " + session.dataSession);
       // A null session makes this read throw, so the task returns without sending.
       isUwbDataSession = session.dataSession;
     } catch (Exception e) {
       return;
     }
     short localAddress = controller.localAddress;
     byte[] data = this.data;
     try {
       if (!isUwbDataSession) {
         controller.uwbBleConnection.writeAttribute(data, UwbAdapterManager.shortToBigEndianBytes(localAddress));
       } else {
         controller.uwbController.sendData(data);
       }
     } catch (Exception e) {}
   }
 }
