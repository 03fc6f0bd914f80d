/*
 * Does one of two jobs, chosen by type. With 0 it stops UWB scanning for a package. The label
 * leaves the shared scan list, and only when no label remains, or when the all-packages label was
 * given, does it send a stop frame, wait briefly and shut down ranging, UWB and advertising. It
 * also disconnects measured peers and resets the manager's flags. Any other type reuses the three
 * Object fields as an ApManager, a client IP and a MAC, pings the client and removes it from the
 * AP client map if it does not answer.
 */
package app.uwb.task;

import android.os.Handler;

import app.ble3.Logger2;
import app.ble3.NetCommonApi;
import app.ble3.StateMachine2;
import app.frame.NxpUwbAdapter;
import app.uwb.usb.UwbUtils;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.wearable.wear.api.DataParser;
import uwb2.UwbFrame;
import uwb.measure.UwbMeasure;
import wifi.governor.ApManager;

import java.net.InetAddress;
import java.util.ArrayList;

public final class ScanStopTask implements Runnable {
	/**
	 * Holds a UwbAdapterManager when type is 0 and an ApManager otherwise; the handler field
	 * likewise holds either a Handler or a MAC string.
	 */
	public final Object controller;
	public final String packageName;
	public final Object handler;
	public final int type;
	public ScanStopTask(Object controller, String packageName, Object handler, int type) {
		this.type = type;
		this.controller = controller;
		this.packageName = packageName;
		this.handler = handler;
	}
	
    private final void stopScan() {
		UwbAdapterManager adapterManager = (UwbAdapterManager) this.controller;
		String packageName = this.packageName;
		Handler callbackHandler = (Handler) this.handler;

        adapterManager.getClass();
        // The all-packages label empties the list outright and goes straight to teardown, skipping
        // the per-package checks.
        if (packageName.equals(UwbAdapterManager.allPackageLabel)) {
            synchronized (adapterManager.scanLock) {
                UwbAdapterManager.scanResults.clear();
                adapterManager.firstListPending = true;
            }
        } else {
            synchronized (adapterManager.scanLock) {
                ArrayList results = UwbAdapterManager.scanResults;
                if (!results.contains(packageName)) {
                    Logger2.d("UwbController", " stopScan failed, package not scanning");
                    if (callbackHandler != null) {
                        callbackHandler.sendEmptyMessage(4000);
                    }
                    return;
                }
                Logger2.log("UwbController", " stopScan ");
                results.remove(packageName);
                // When other packages are still scanning, the task replies 4000 and leaves the
                // hardware running.
                if (!results.isEmpty()) {
                    Logger2.log("UwbController", " stopScan remove current package, still scanning");
                    if (callbackHandler != null) {
                        callbackHandler.sendEmptyMessage(4000);
                    }
                    return;
                }
                Logger2.log("UwbController", " stopScan real stop ");
            }
        }
        Logger2.log("UwbController", "API stopScan mExecutorService ");
        int channel = 3;
        byte[] commands = new byte[0];
        byte[] idmHeader = UwbUtils.getIdmHeader((byte) 1, (byte) 0);
        // A header that is not exactly 3 bytes throws out of run, which skips the teardown and the
        // reply.
        if (idmHeader == null || idmHeader.length != 3) {
            throw new IllegalArgumentException("idmHeaderBytes length illegal argument");
        }
        NxpUwbAdapter uwbAdapter = adapterManager.uwbController;
        UwbFrame uwbFrame = new UwbFrame();
        uwbFrame.needEncrypt = false;
        uwbFrame.idmHeader = idmHeader;
        uwbFrame.command = 5;
        uwbFrame.commands = commands;
        uwbFrame.address = new byte[] {(byte) channel};
        uwbAdapter.sendData(uwbFrame.toPlainTextProtocol());
        try {
            // sendPending is raised under sendLock, then the task waits up to 500 ms for a notify
            // on that lock. It is lowered afterwards whether the wait ended early, timed out or
            // threw.
            synchronized (UwbAdapterManager.sendLock) {
                UwbAdapterManager.sendPending = true;
                UwbAdapterManager.sendLock.wait(500L);
            }
        } catch (Exception ex) {
        }
        UwbAdapterManager.sendPending = false;
        adapterManager.uwbController.stopDataSession();
        adapterManager.uwbController.getClass();
        NxpUwbAdapter.stopRanging();
        Logger2.log("UwbController", "API stopScan stopUwb ");
        adapterManager.uwbController.getClass();
        NxpUwbAdapter.disableUwb();
        adapterManager.uwbAdvertising.stopAdvertising();

        if (adapterManager.controllerState == 1) {
	        ArrayList measurements = adapterManager.measurements.measures;
	        short[] mac = new short[measurements.size()];
	        // Each measured peer's short address is collected; only peers flagged as connected are
	        // disconnected before the list is cleared.
	        if (adapterManager.controllerState == 1) {
	        	for (int i = 0; i < measurements.size(); i++) {
	        		UwbMeasure measure = (UwbMeasure) measurements.get(i);
	        		mac[i] = measure.result.shortAddress;
	        		if (measure.connected) {
		        		adapterManager.disconnectDevice(mac[i]);
	        		}
	        	}
	        }
	        adapterManager.measurements.clearMeasures();
	        adapterManager.skipReport = false;
        }
        
        synchronized (adapterManager.connectLock) {
        	adapterManager.connecting = false;
        }
        synchronized (adapterManager.timerLock) {
        	adapterManager.started = false;
        }
        adapterManager.role = 0;
        Logger2.log("UwbController", "API stopScan done ");
        if (callbackHandler != null) {
            callbackHandler.sendEmptyMessage(4000);
        }
    }

	@Override
	public final void run() {
        switch (type) {
        case 0:
        	stopScan();
			break;
		default:
	        ApManager apManager = (ApManager) controller;
	        String ip = packageName;
	        String mac = (String) handler;
	        apManager.getClass();
	        boolean reachable=false;
	        synchronized (NetCommonApi.class) {
	            if (ip == null || ip.equals("0.0.0.0")) {
	                Logger2.d("NetCommonAPI", "ping ip error: " + DataParser.lastSixChars(ip));
	            } else {
	                Logger2.log("NetCommonAPI", "isReachable begin");
	                // At most two reachability checks of 500 ms each are made; an exception counts
	                // as a failed attempt.
	                for (int i = 2; i > 0; --i) {
	                    try {
	                        if (InetAddress.getByName(ip).isReachable(500)) {
	                            Logger2.log("NetCommonAPI", "reach");
	                            reachable = true;
	                            break;
	                        }
	                    } catch (Exception ex) {
	                        ex.printStackTrace();
	                    }
	                }
	                if (!reachable) {
	                    Logger2.log("NetCommonAPI", "isReachable end");
	                }
	            }
	        }
	        if (!reachable) {
	            Logger2.log("WifiGovernor: ApMgr", "checkNewlyDisconnectedClients: found newly disconnected client, mac=" + PrivacyUtils2.maskMacString(mac) + "" + PrivacyUtils2.maskIpAddress(ip));
	            // clientCount is recomputed from the map after the removal, and the state machine,
	            // when set, gets message 12 with the MAC.
	            apManager.clientMacToIp.remove(mac);
	            apManager.clientCount = apManager.clientMacToIp.size();
	            StateMachine2 stateMachine2 = apManager.stateMachine;
	            if (stateMachine2 != null) {
	                stateMachine2.sendMessage(12, mac);
	            }
	        }
			break;
        }
	}
}
