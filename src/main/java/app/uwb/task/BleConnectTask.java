/*
 * Brings up a BLE GATT link to a discovered peer and reports the outcome to the UWB controller,
 * but only while the controller state is 1. It first wakes any thread waiting on the peer's lock.
 * Then, holding the shared client connection's monitor, it runs a fixed chain: connect, raise
 * priority, read PHY, request a larger MTU, discover services and enable notifications. Each step
 * waits with a timeout for another thread to signal a lock or condition, and the chain stops once
 * the client is gone. The result code then leads either to a single retry through findDevice or to
 * writing the local address and marking the peer connected.
 */
package app.uwb.task;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleClientConnection;
import text.StringFormatter;
import java.util.concurrent.TimeUnit;
import uwb.measure.UwbMeasure;

public final class BleConnectTask implements Runnable {
	public final UwbAdapterManager.UwbAdvListenerImpl callback;
    public final BluetoothDevice device;
    public final UwbMeasure peer;
    public BleConnectTask(UwbAdapterManager.UwbAdvListenerImpl callback, BluetoothDevice device, UwbMeasure m) {
    	this.callback = callback;
    	this.device = device;
    	this.peer = m;
    }
    @Override
    public final void run() {
    	UwbAdapterManager.UwbAdvListenerImpl discoveryCallback = this.callback;
    	BluetoothDevice device = this.device;
    	UwbMeasure peerDevice = this.peer;
        // Any other controller state makes the task do nothing at all, so no retry or result is
        // reported.
        if (discoveryCallback.outer.controllerState == 1) {
            Logger2.log("UwbController", "onUwbDeviceInfoDiscResultCallback connect device " + device.getAddress() + " uwb device " + peerDevice.result.shortAddress);
            // notifyAll needs the monitor of peerDevice.lock, so the call sits inside a block on
            // that same object; any exception from it is ignored.
            synchronized (peerDevice.lock) {
                try {
                    peerDevice.lock.notifyAll();
                } catch (Exception ignored) {
                }
            }
            Logger2.log("UwbController", "UWBPERFORMANCE-13-idm-ble-connection-start");
            UwbBleClientConnection connection = discoveryCallback.outer.uwbBleConnection.gattClient;
            // c stays -1 unless enableNotifications runs, so every branch that stops early,
            // including the one where the characteristics are already present, ends as a failed
            // result at the checks below.
            int c = -1;
            // Locking the connection object keeps this whole sequence from interleaving with any
            // other code that locks the same connection.
            synchronized (connection) {
                if (connection.gatt != null) {
                    Logger2.d("UwbBleClientConnection", "Gatt not null");
                    Logger2.log("UwbBleClientConnection", "mGatt close ");
                    connection.gatt.close();
                }
                if (connection.hasRequiredCharacteristics()) {
                    Logger2.d("UwbBleClientConnection", "Service is already connect");
                } else {
                    boolean connected = false;
                    connection.gattLock.lock();
                    try {
                        Logger2.log("UwbBleClientConnection", "mGatt connectGatt ");
                        connection.gatt = device.connectGatt(connection.context, false, connection.gattCallback, BluetoothDevice.TRANSPORT_LE);
                        // The wait of up to 2000 ms is skipped when the state already reads
                        // connected. await returns quietly on timeout, so the result is judged
                        // from the state afterwards, not from the wait.
                        if (connection.connectionState != BluetoothProfile.STATE_CONNECTED) {
                            connection.connectedCondition.await(2000, TimeUnit.MILLISECONDS);
                        }
                        Logger2.log("UwbBleClientConnection", "mGatt mGattConnectState " + connection.connectionState);
                        // Only STATE_DISCONNECTED counts as failure; a state still at connecting
                        // after the timeout is treated as connected and the chain carries on.
                        if (connection.connectionState == BluetoothProfile.STATE_DISCONNECTED) {
                            // connect gatt fail, close the gatt
                            if (connection.gatt != null) {
                                Logger2.log("UwbBleClientConnection", "mGatt disconnect ");
                                connection.gatt.close();
                                connection.gatt = null;
                                connection.service = null;
                                // Putting mtu back to 23 and serviceDiscovered back to false lets
                                // the MTU and service waits of a later attempt block again instead
                                // of seeing stale values.
                                connection.mtu = 23;
                                connection.serviceDiscovered = false;
                            } else {
                                Logger2.d("UwbBleClientConnection", "mGatt is null");
                            }
                        } else {
                            connected = true;
                        }
                    } catch (InterruptedException exception) {
                        // an interrupted wait still goes on with the connection steps
                        connected = true;
                    } finally {
                        connection.gattLock.unlock();
                    }
                    if (connected) {
                        UwbBleClientConnection.refreshGattDb(connection.gatt);
                        if (connection.gatt != null) {
                            if (!connection.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)) {
                                Logger2.d("UwbBleClientConnection", "Connection Priority fail");
                            }
                            connection.phyLock.lock();
                            // gatt is read again here and before each later step, because another
                            // thread may have cleared it during the preceding wait.
                            if (connection.gatt != null) {
                                connection.gatt.readPhy();
                                try {
                                    // phyRead already true means the PHY reply arrived before the
                                    // wait, so the 500 ms wait is skipped; an interrupt just ends
                                    // it.
                                    if (!connection.phyRead) {
                                        connection.phyCondition.await(500, TimeUnit.MILLISECONDS);
                                    }
                                } catch (InterruptedException exception) {
                                } finally {
                                    connection.phyLock.unlock();
                                }
                                boolean mtuRequested = false;
                                // Each request is issued while holding the object that is then
                                // waited on, so a notify from a thread that also locks it cannot
                                // slip in between the request and the wait.
                                synchronized (connection.mtuObject) {
                                    if (connection.gatt != null) {
                                        connection.gatt.requestMtu(247);
                                        Logger2.d("UwbBleClientConnection", "requestMtu start");
                                        // An mtu still at 23 means no exchange result has been
                                        // recorded yet, so the task waits up to 4000 ms. Either
                                        // way mtuRequested becomes true, and service discovery
                                        // follows even if the MTU stayed at 23.
                                        if (connection.mtu == 23) {
                                            try {
                                                connection.mtuObject.wait(4000);
                                            } catch (InterruptedException exception) {
                                                Logger2.d("UwbBleClientConnection", "Mtu exchage fail");
                                            }
                                        }
                                        mtuRequested = true;
                                    }
                                }
                                if (mtuRequested) {
                                    boolean servicesReady = false;
                                    synchronized (connection.serviceObject) {
                                        if (connection.gatt != null) {
                                            connection.gatt.discoverServices();
                                            Logger2.d("UwbBleClientConnection", "Discovery Service is start");
                                            if (!connection.serviceDiscovered) {
                                                try {
                                                    connection.serviceObject.wait(2000);
                                                } catch (InterruptedException exception) {
                                                    Logger2.d("UwbBleClientConnection", "Discovery Service is fail");
                                                }
                                            }
                                            if (connection.gatt == null) {
                                                Logger2.d("UwbBleClientConnection", "GATT is null, Discovery Service is error");
                                            } else if (!connection.hasRequiredCharacteristics()) {
                                                Logger2.log("UwbBleClientConnection", "mGatt disconnect ");
                                                connection.gatt.disconnect();
                                            } else {
                                                servicesReady = true;
                                            }
                                        } else {
                                            Logger2.d("UwbBleClientConnection", "GATT is null, Discovery Service is error");
                                        }
                                    }
                                    if (servicesReady) {
                                        // c takes enableNotifications' return value; only 0 is
                                        // read as success below.
                                        c = connection.enableNotifications();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Logger2.log("UwbController", StringFormatter.concat(c, "UWBPERFORMANCE-14-idm-ble-connection-complete, ret is "));
            // A failure retries only while the peer's synced flag is set and some package is still
            // in scanResults. synced is cleared before findDevice, so a second failure in a row
            // does not retry again unless synced is set somewhere else.
            if (c != 0 && !UwbAdapterManager.scanResults.isEmpty() && peerDevice.synced) {
                Logger2.log("UwbController", "ble connect try again");
                peerDevice.synced = false;
                discoveryCallback.outer.findDevice(peerDevice);
                return;
            }
            // A success while scanning is still active sends the local short address, as converted
            // by shortToBigEndianBytes, and marks the peer BLE-connected. When a path switch was
            // pending, it also runs switchPath with the peer's address and payload.
            if (c == 0 && !UwbAdapterManager.scanResults.isEmpty()) {
                UwbAdapterManager uwbAdapterManager = discoveryCallback.outer;
                uwbAdapterManager.uwbBleConnection.writeAttribute(null, UwbAdapterManager.shortToBigEndianBytes(uwbAdapterManager.localAddress));
                peerDevice.bleConnected = true;
                if (peerDevice.switchPending) {
                    discoveryCallback.outer.switchPath(peerDevice.result.shortAddress, peerDevice.payload);
                }
            }
        }
    }
}
