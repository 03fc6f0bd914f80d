package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import no.nordicsemi.android.ble.data.Data;

/**
 * Stand-in for the request handler of the BLE library as this code base repackages it (the real
 * Nordic 2.7.5 class lacks the members called here, so that library is not on the class path).
 * Runs the manager's queued requests one at a time over the platform BluetoothGatt, with the
 * notification holders per characteristic in valueChangedCallbacks.
 * CallbackRunnable runs one device event on the device callbacks.
 */
public class BleManagerHandler {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface CallbackRunnable {
        void run(BleManagerCallbacks callbacks);
    }

    public final BleManager manager;
    public BluetoothDevice bluetoothDevice;
    public BluetoothGatt gatt;
    public boolean connected;
    public int mtu = 23;
    public final HashMap<Object, ValueChangedCallback> valueChangedCallbacks = new HashMap<>();
    private Request request;
    private final LinkedList<Request> queue = new LinkedList<>();
    private final Callback callback = new Callback();

    public BleManagerHandler(BleManager manager) {
        this.manager = manager;
    }

    final synchronized void enqueue(Request req) {
        queue.add(req);
        next();
    }

    final synchronized void requestDone(Request req) {
        if (request == req) {
            request = null;
        }
        next();
    }

    private synchronized void next() {
        if (request != null || queue.isEmpty()) {
            return;
        }
        Request req = request = queue.poll();
        BleManagerCallbacks events = manager.callbacks;
        try {
            switch (req.type) {
                case CONNECT:
                    ConnectRequest c = (ConnectRequest) req;
                    if (connected && gatt != null && c.device.equals(bluetoothDevice)) {
                        req.finish(bluetoothDevice);
                        return;
                    }
                    bluetoothDevice = c.device;
                    if (events != null) {
                        events.onDeviceConnecting(bluetoothDevice);
                    }
                    manager.log(4, "Connecting...");
                    connect(c);
                    return;
                case DISCONNECT:
                    if (gatt == null || !connected) {
                        req.finish(bluetoothDevice);
                        return;
                    }
                    if (events != null) {
                        events.onDeviceDisconnecting(bluetoothDevice);
                    }
                    gatt.disconnect();
                    linkDown();
                    req.finish(bluetoothDevice);
                    return;
                case CREATE_BOND:
                    if (bluetoothDevice == null) {
                        req.fail(null, -1);
                    } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED || bluetoothDevice.createBond()) {
                        req.finish(bluetoothDevice);
                    } else {
                        req.fail(bluetoothDevice, -4);
                    }
                    return;
                case WRITE: {
                    WriteRequest w = (WriteRequest) req;
                    w.characteristic.setValue(w.data);
                    w.characteristic.setWriteType(w.writeType);
                    if (!connected || !gatt.writeCharacteristic(w.characteristic)) {
                        req.fail(bluetoothDevice, -1);
                    }
                    return;
                }
                case ENABLE_NOTIFICATIONS: {
                    WriteRequest n = (WriteRequest) req;
                    if (!connected) {
                        req.fail(bluetoothDevice, -1);
                        return;
                    }
                    gatt.setCharacteristicNotification(n.characteristic, true);
                    BluetoothGattDescriptor cccd = n.characteristic.getDescriptor(CCCD);
                    if (cccd == null) {
                        req.finish(bluetoothDevice);
                        return;
                    }
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!gatt.writeDescriptor(cccd)) {
                        req.fail(bluetoothDevice, -1);
                    }
                    return;
                }
                default:
                    req.fail(bluetoothDevice, -1);
            }
        } catch (Exception ex) {
            manager.log(6, "request " + req.type + " failed: " + ex);
            req.fail(bluetoothDevice, -1);
        }
    }

    private void connect(ConnectRequest c) {
        if (gatt != null) {
            gatt.close();
        }
        gatt = bluetoothDevice.connectGatt(manager.context, c.autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            connectFailed(c, -1);
        }
    }

    /** A failed connect is tried again c.retries times, c.delay ms apart, before the request fails. */
    private void connectFailed(ConnectRequest c, int status) {
        if (c.retries > 0) {
            c.retries--;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                synchronized (this) {
                    if (request == c) {
                        connect(c);
                    }
                }
            }, c.delay);
        } else {
            c.fail(bluetoothDevice, status);
        }
    }

    private void linkDown() {
        connected = false;
        mtu = 23;
        manager.setGatt(null);
        if (manager.callbacks != null && bluetoothDevice != null) {
            manager.callbacks.onDeviceDisconnected(bluetoothDevice);
        }
    }

    public synchronized void close() {
        queue.clear();
        if (gatt != null) {
            if (connected) {
                gatt.disconnect();
            }
            gatt.close();
            gatt = null;
        }
        linkDown();
    }

    private final class Callback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (BleManagerHandler.this) {
                Request req = request;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                    if (manager.callbacks != null) {
                        manager.callbacks.onDeviceConnected(bluetoothDevice);
                    }
                    g.discoverServices();
                } else {
                    boolean was = connected;
                    linkDown();
                    if (req instanceof ConnectRequest) {
                        connectFailed((ConnectRequest) req, status != BluetoothGatt.GATT_SUCCESS ? status : -1);
                    } else if (req != null) {
                        req.fail(bluetoothDevice, -1);
                    } else if (was && manager.callbacks != null && bluetoothDevice != null) {
                        manager.callbacks.onLinkLossOccurred(bluetoothDevice);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            synchronized (BleManagerHandler.this) {
                manager.setGatt(g);
                Request req = request;
                if (req instanceof ConnectRequest) {
                    if (manager.callbacks != null) {
                        manager.callbacks.onDeviceReady(bluetoothDevice);
                    }
                    req.finish(bluetoothDevice);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            done(Request.Type.WRITE, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            done(Request.Type.ENABLE_NOTIFICATIONS, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            ValueChangedCallback holder = valueChangedCallbacks.get(characteristic);
            if (holder != null && holder.valueCallback != null && bluetoothDevice != null) {
                holder.valueCallback.onDataChanged(bluetoothDevice, new Data(characteristic.getValue()));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleManagerHandler.this.mtu = mtu;
            }
        }

        private void done(Request.Type type, int status) {
            synchronized (BleManagerHandler.this) {
                Request req = request;
                if (req == null || req.type != type) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    req.finish(bluetoothDevice);
                } else {
                    req.fail(bluetoothDevice, status);
                }
            }
        }
    }
}
