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
 * in the system Bluetooth app). d is the gatt, e the device, g the device callbacks, j whether
 * the link is up, p the MTU and u the notification listeners per characteristic.
 */
public abstract class MIUIBleManager<E extends no.nordicsemi.android.ble.BleManagerCallbacks> implements MiuiBluetoothGatt.BleManagerHost {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final Context context;
    public MiuiBluetoothGatt d;
    public BluetoothDevice e;
    public E g;
    public boolean j;
    public int p = 23;
    public final HashMap<BluetoothGattCharacteristic, g0_2> u = new HashMap<>();
    public y_2 request;
    private final LinkedList<y_2> queue = new LinkedList<>();

    public MIUIBleManager(Context context) {
        this.context = context;
    }

    public abstract void A(int priority, String message);

    final synchronized void enqueue(y_2 r) {
        queue.add(r);
        next();
    }

    final synchronized void requestDone(y_2 r) {
        if (request == r) {
            request = null;
        }
        next();
    }

    private synchronized void next() {
        if (request != null || queue.isEmpty()) {
            return;
        }
        y_2 r = request = queue.poll();
        try {
            switch (r.type) {
                case CONNECT: {
                    a_2 c = (a_2) r;
                    if (j && d != null && c.device.equals(e)) {
                        r.finish(e);
                        return;
                    }
                    e = c.device;
                    if (d == null || !c.m) {
                        d = new MiuiBluetoothGatt(e, this);
                        d.callback = new d_2();
                    }
                    if (g != null) {
                        g.onDeviceConnecting(e);
                    }
                    A(4, "Connecting...");
                    if (d.getService() != null) {
                        if (!d.connectGatt()) {
                            onConnectFailed();
                        }
                    } else {
                        d.bindService();
                    }
                    return;
                }
                case DISCONNECT:
                    if (d == null || !j) {
                        r.finish(e);
                        return;
                    }
                    if (g != null) {
                        g.onDeviceDisconnecting(e);
                    }
                    d.disconnect();
                    linkDown();
                    r.finish(e);
                    return;
                case CREATE_BOND:
                    if (e == null) {
                        r.fail(null, -1);
                    } else if (e.getBondState() == BluetoothDevice.BOND_BONDED || e.createBond()) {
                        r.finish(e);
                    } else {
                        r.fail(e, -4);
                    }
                    return;
                case WRITE: {
                    i0_2 w = (i0_2) r;
                    w.characteristic.setValue(w.data);
                    w.characteristic.setWriteType(w.writeType);
                    if (!j || !d.writeCharacteristic(w.characteristic)) {
                        r.fail(e, -1);
                    }
                    return;
                }
                case ENABLE_NOTIFICATIONS: {
                    i0_2 n = (i0_2) r;
                    if (!j) {
                        r.fail(e, -1);
                        return;
                    }
                    d.setCharacteristicNotification(n.characteristic, true);
                    BluetoothGattDescriptor cccd = n.characteristic.getDescriptor(CCCD);
                    if (cccd == null) {
                        r.finish(e);
                        return;
                    }
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!d.writeDescriptor(cccd)) {
                        r.fail(e, -1);
                    }
                    return;
                }
                default:
                    r.fail(e, -1);
            }
        } catch (Exception ex) {
            A(6, "request " + r.type + " failed: " + ex);
            r.fail(e, -1);
        }
    }

    private void linkDown() {
        j = false;
        p = 23;
        if (g != null && e != null) {
            g.onDeviceDisconnected(e);
        }
    }

    /** The service could not be bound or the device registered: the connect request fails. */
    public final synchronized void onConnectFailed() {
        A(6, "connect failed");
        j = false;
        if (request != null && request.type == y_2.a_2.CONNECT) {
            request.fail(e, -1);
        }
    }

    /** Closes the link: unregisters from the service (or marks a binding connect) and clears the queue. */
    public synchronized void close() {
        queue.clear();
        if (request != null && request.type == y_2.a_2.CONNECT && d != null && d.getService() == null) {
            request.unregisterRequested = true;
            return;
        }
        if (d != null && j) {
            d.disconnect();
        }
        linkDown();
    }

    /** The GATT callback of the manager: events arrive from the peripheral service with a null gatt. */
    public class d_2 extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            synchronized (MIUIBleManager.this) {
                y_2 r = request;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    j = true;
                    if (g != null) {
                        g.onDeviceConnected(e);
                    }
                    try {
                        d.discoverServices();
                    } catch (Exception ex) {
                        A(6, "discoverServices: " + ex);
                        if (r != null && r.type == y_2.a_2.CONNECT) {
                            r.fail(e, -1);
                        }
                    }
                } else {
                    boolean was = j;
                    linkDown();
                    if (r != null && r.type == y_2.a_2.CONNECT) {
                        r.fail(e, status != BluetoothGatt.GATT_SUCCESS ? status : -1);
                    } else if (r != null) {
                        r.fail(e, -1);
                    } else if (was && g != null && e != null) {
                        g.onLinkLossOccurred(e);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            synchronized (MIUIBleManager.this) {
                y_2 r = request;
                if (r != null && r.type == y_2.a_2.CONNECT) {
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        r.fail(e, status);
                        return;
                    }
                    if (g != null) {
                        g.onDeviceReady(e);
                    }
                    r.finish(e);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            done(y_2.a_2.WRITE, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            done(y_2.a_2.ENABLE_NOTIFICATIONS, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            g0_2 holder = u.get(characteristic);
            if (holder != null && holder.a != null && e != null) {
                holder.a.onDataReceived(e, new Data(characteristic.getValue()));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                p = mtu;
            }
        }

        private void done(y_2.a_2 type, int status) {
            synchronized (MIUIBleManager.this) {
                y_2 r = request;
                if (r == null || r.type != type) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    r.finish(e);
                } else {
                    r.fail(e, status);
                }
            }
        }
    }
}
