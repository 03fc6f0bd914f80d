/*
 * Connects to one ranging peer identified by its short address. It stops ranging, finds the stored
 * measure whose result short address equals rangingId, restarts ranging on a session for that
 * address and keeps only that measure. It then starts a data session, tells every registered
 * callback the peer is connected, and sends an unencrypted command-6 frame to enable the device
 * beacon. Finally it runs device-info discovery while waiting up to 1500 ms on the session lock,
 * then stops discovery.
 */
package app.uwb.task;

import com.xiaomi.idm.uwb.constant.UwbResultCode;
import com.xiaomi.mi_connect_service.ExceptionMessageUtil;

import java.util.ArrayList;

import app.ble3.Logger2;
import textutil.Concat;
import app.frame.DataSession;
import app.frame.FtpTxRunnable;
import app.frame.NxpUwbAdapter;
import uwb2.UwbFrame;
import uwb.measure.UwbMeasure;
import app.uwb.usb.UwbUtils;

public final class StartRangingTask implements Runnable {
     public final int sessionType;
     public final UwbAdapterManager controller;
     public final String address;
     public final short rangingId;
     public final UwbMeasure session;

     public StartRangingTask(UwbAdapterManager controller, String address, short rangingId, int sessionType, UwbMeasure session) {
         this.controller = controller;
         this.address = address;
         this.rangingId = rangingId;
         this.sessionType = sessionType;
         this.session = session;
     }

     @Override
     public final void run() {
         // connectInternal
         UwbAdapterManager controller = this.controller;
         String address = this.address;
         short rangingId = this.rangingId;
         int sessionType = this.sessionType;
         UwbMeasure session = this.session;
         Logger2.debug("UwbController", " stopRanging begin");
         // Ranging is started again only when a matching measure is found, so a failed lookup
         // returns with ranging stopped.
         NxpUwbAdapter.stopRanging();
         Logger2.debug("UwbController", " stopRanging end");
         ArrayList measureList = controller.measurements.measures;
         if (measureList.size() != 0) {
             UwbMeasure target = null;
             // All measures are checked; with several matches, initSession and startRanging run
             // once per match and the last match becomes target.
             for (UwbMeasure m : (ArrayList<UwbMeasure>) measureList) {
                 if (rangingId == m.result.shortAddress) {
                     controller.uwbController.initSession(0, 1, new short[]{rangingId});
                     NxpUwbAdapter.startRanging();
                     target = m;
                 }
             }
             if (target == null) {
                 Logger2.warn("UwbController", Concat.join(" connect address ", address, " failed, no matching measure"));
                 return;
             }
             // The list is left holding only the matched measure.
             controller.measurements.clearMeasures();
             controller.measurements.addMeasure(target);
             NxpUwbAdapter adapter = controller.uwbController;
             short localAddress = controller.localAddress;
             Logger2.debug("MiUwbAdapterManager", " startDataSession ");
             // A failure while creating the data session or queuing its transmit runnable is only
             // logged, and the connect goes on.
             try {
                 synchronized (adapter.sessionLock) {
                     adapter.dataSession = new DataSession(adapter.listenerImpl, localAddress, sessionType);
                     adapter.stopped = false;
                 }
                 adapter.executor.execute(new FtpTxRunnable(adapter, localAddress, sessionType));
             } catch (Exception e) {
                 StringBuilder message = new StringBuilder(" startDataSession exception ");
                 Logger2.warn("MiUwbAdapterManager", ExceptionMessageUtil.appendExceptionMessage(e, message));
             }
             synchronized (controller.callbackLock) {
                 if (controller.callbacks.size() != 0) {
                     for (RangingCallback callback : (ArrayList<RangingCallback>) controller.callbacks) {
                         // The status carries the short address of this task's session, not of the
                         // matched measure.
                         callback.onRangingStatus(session.result.shortAddress, UwbResultCode.CONNECTED.getCode());
                     }
                 }
             }

             final byte[] frameAddress = {3};
             byte[] emptyBytes = new byte[0];
             byte[] idmHeader = UwbUtils.getIdmHeader((byte) 1, (byte) 0);
                   // This throw leaves run after CONNECTED has already been reported to the
                   // callbacks.
                   if (idmHeader == null || idmHeader.length != 3) {
                       throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
                   }

             Logger2.debug("UwbController", " sendData to enable device beacon");
             NxpUwbAdapter beaconAdapter = controller.uwbController;
             UwbFrame frame = new UwbFrame();
             frame.needEncrypt = false;
             frame.idmHeader = idmHeader;
             frame.command = 6;
             frame.commands = emptyBytes;
             frame.address = frameAddress;
             beaconAdapter.sendData(frame.toPlainTextProtocol());
             controller.uwbScanner.startDeviceInfoDiscovery();
             synchronized (session.lock) {
                 try {
                     // Waits at most 1500 ms; a notify on session.lock ends the wait sooner, and
                     // an interrupt is ignored.
                     session.lock.wait(1500L);
                     Logger2.debug("UwbController", " getSyncRanging wait done");
                 } catch (Exception e) { }
             }
             controller.uwbScanner.stopDeviceInfoDiscovery();
             // A findingDevice flag still set after the wait is reset and only logged; callbacks
             // are not told.
             if (session.findingDevice) {
                 session.findingDevice = false;
                 Logger2.warn("UwbController", "connect find device failed!");
             }
         } else {
             Logger2.warn("UwbController", Concat.join(" connect address ", address, " failed, list is null"));
         }
     }
 }
