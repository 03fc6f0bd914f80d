package com.xiaomi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import app.ble.miui.MiuiBluetoothGatt;
import com.xiaomi.android.ble.data.Data;

/**
 * Runs queued GATT requests one at a time over a MiuiBluetoothGatt (the peripheral service bound
 * in the system Bluetooth app), with the notification listeners per characteristic in
 * valueChangedCallbacks.
 */
public abstract class MIUIBleManager<E extends no.nordicsemi.android.ble.BleManagerCallbacks> implements MiuiBluetoothGatt.BleManagerHost {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final Context context;
    public MiuiBluetoothGatt gatt;
    public BluetoothDevice bluetoothDevice;
    public E callbacks;
    public boolean connected;
    public int mtu = 23;
    public final HashMap<BluetoothGattCharacteristic, ValueChangedCallback> valueChangedCallbacks = new HashMap<>();
    public Request request;
    private final LinkedList<Request> queue = new LinkedList<>();

    public MIUIBleManager(Context context) {
        this.context = context;
    }

    public abstract void log(int priority, String message);

    final synchronized void enqueue(Request r) {
        queue.add(r);
        next();
    }

    final synchronized void requestDone(Request r) {
        if (request == r) {
            request = null;
        }
        next();
    }

    private synchronized void next() {
        if (request != null || queue.isEmpty()) {
            return;
        }
        Request r = request = queue.poll();
        try {
            switch (r.type) {
                case CONNECT: {
                    ConnectRequest c = (ConnectRequest) r;
                    if (connected && gatt != null && c.device.equals(bluetoothDevice)) {
                        r.finish(bluetoothDevice);
                        return;
                    }
                    bluetoothDevice = c.device;
                    if (gatt == null || !c.reuseGatt) {
                        gatt = new MiuiBluetoothGatt(bluetoothDevice, this);
                        gatt.callback = new GattCallback();
                    }
                    if (callbacks != null) {
                        callbacks.onDeviceConnecting(bluetoothDevice);
                    }
                    log(4, "Connecting...");
                    if (gatt.getService() != null) {
                        if (!gatt.connectGatt()) {
                            onConnectFailed();
                        }
                    } else {
                        gatt.bindService();
                    }
                    return;
                }
                case DISCONNECT:
                    if (gatt == null || !connected) {
                        r.finish(bluetoothDevice);
                        return;
                    }
                    if (callbacks != null) {
                        callbacks.onDeviceDisconnecting(bluetoothDevice);
                    }
                    gatt.disconnect();
                    linkDown();
                    r.finish(bluetoothDevice);
                    return;
                case CREATE_BOND:
                    if (bluetoothDevice == null) {
                        r.fail(null, -1);
                    } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED || bluetoothDevice.createBond()) {
                        r.finish(bluetoothDevice);
                    } else {
                        r.fail(bluetoothDevice, -4);
                    }
                    return;
                case WRITE: {
                    WriteRequest w = (WriteRequest) r;
                    w.characteristic.setValue(w.data);
                    w.characteristic.setWriteType(w.writeType);
                    if (!connected || !gatt.writeCharacteristic(w.characteristic)) {
                        r.fail(bluetoothDevice, -1);
                    }
                    return;
                }
                case ENABLE_NOTIFICATIONS: {
                    WriteRequest n = (WriteRequest) r;
                    if (!connected) {
                        r.fail(bluetoothDevice, -1);
                        return;
                    }
                    gatt.setCharacteristicNotification(n.characteristic, true);
                    BluetoothGattDescriptor cccd = n.characteristic.getDescriptor(CCCD);
                    if (cccd == null) {
                        r.finish(bluetoothDevice);
                        return;
                    }
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!gatt.writeDescriptor(cccd)) {
                        r.fail(bluetoothDevice, -1);
                    }
                    return;
                }
                default:
                    r.fail(bluetoothDevice, -1);
            }
        } catch (Exception ex) {
            log(6, "request " + r.type + " failed: " + ex);
            r.fail(bluetoothDevice, -1);
        }
    }

    private void linkDown() {
        connected = false;
        mtu = 23;
        if (callbacks != null && bluetoothDevice != null) {
            callbacks.onDeviceDisconnected(bluetoothDevice);
        }
    }

    /** The service could not be bound or the device registered: the connect request fails. */
    public final synchronized void onConnectFailed() {
        log(6, "connect failed");
        connected = false;
        if (request != null && request.type == Request.Type.CONNECT) {
            request.fail(bluetoothDevice, -1);
        }
    }

    /** Closes the link: unregisters from the service (or marks a binding connect) and clears the queue. */
    public synchronized void close() {
        queue.clear();
        if (request != null && request.type == Request.Type.CONNECT && gatt != null && gatt.getService() == null) {
            request.unregisterRequested = true;
            return;
        }
        if (gatt != null && connected) {
            gatt.disconnect();
        }
        linkDown();
    }

    /** The GATT callback of the manager: events arrive from the peripheral service with a null gatt. */
    public class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            synchronized (MIUIBleManager.this) {
                Request r = request;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                    if (callbacks != null) {
                        callbacks.onDeviceConnected(bluetoothDevice);
                    }
                    try {
                        MIUIBleManager.this.gatt.discoverServices();
                    } catch (Exception ex) {
                        log(6, "discoverServices: " + ex);
                        if (r != null && r.type == Request.Type.CONNECT) {
                            r.fail(bluetoothDevice, -1);
                        }
                    }
                } else {
                    boolean was = connected;
                    linkDown();
                    if (r != null && r.type == Request.Type.CONNECT) {
                        r.fail(bluetoothDevice, status != BluetoothGatt.GATT_SUCCESS ? status : -1);
                    } else if (r != null) {
                        r.fail(bluetoothDevice, -1);
                    } else if (was && callbacks != null && bluetoothDevice != null) {
                        callbacks.onLinkLossOccurred(bluetoothDevice);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            synchronized (MIUIBleManager.this) {
                Request r = request;
                if (r != null && r.type == Request.Type.CONNECT) {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        r.fail(bluetoothDevice, status);
                        return;
                    }
                    if (callbacks != null) {
                        callbacks.onDeviceReady(bluetoothDevice);
                    }
                    r.finish(bluetoothDevice);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            done(Request.Type.WRITE, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            done(Request.Type.ENABLE_NOTIFICATIONS, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            ValueChangedCallback holder = valueChangedCallbacks.get(characteristic);
            if (holder != null && holder.valueCallback != null && bluetoothDevice != null) {
                holder.valueCallback.onDataReceived(bluetoothDevice, new Data(characteristic.getValue()));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MIUIBleManager.this.mtu = mtu;
            }
        }

        private void done(Request.Type type, int status) {
            synchronized (MIUIBleManager.this) {
                Request r = request;
                if (r == null || r.type != type) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    r.finish(bluetoothDevice);
                } else {
                    r.fail(bluetoothDevice, status);
                }
            }
        }
    }
}
