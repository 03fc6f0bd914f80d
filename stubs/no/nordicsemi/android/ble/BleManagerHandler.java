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
 * Runs the manager's queued requests one at a time over the platform BluetoothGatt: b is the
 * device, m whether the link is up, r the MTU and v the notification holders per characteristic.
 * CallbackRunnable runs one device event on the device callbacks.
 */
public class BleManagerHandler {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface CallbackRunnable {
        void run(BleManagerCallbacks callbacks);
    }

    public final b_2 a;
    public BluetoothDevice b;
    public BluetoothGatt gatt;
    public boolean m;
    public int r = 23;
    public final HashMap<Object, w0_2> v = new HashMap<>();
    private m0_2 request;
    private final LinkedList<m0_2> queue = new LinkedList<>();
    private final Callback callback = new Callback();

    public BleManagerHandler(b_2 manager) {
        this.a = manager;
    }

    final synchronized void enqueue(m0_2 req) {
        queue.add(req);
        next();
    }

    final synchronized void requestDone(m0_2 req) {
        if (request == req) {
            request = null;
        }
        next();
    }

    private synchronized void next() {
        if (request != null || queue.isEmpty()) {
            return;
        }
        m0_2 req = request = queue.poll();
        BleManagerCallbacks events = a.c;
        try {
            switch (req.a) {
                case CONNECT:
                    b0_2 c = (b0_2) req;
                    if (m && gatt != null && c.n.equals(b)) {
                        req.finish(b);
                        return;
                    }
                    b = c.n;
                    if (events != null) {
                        events.onDeviceConnecting(b);
                    }
                    a.m(4, "Connecting...");
                    connect(c);
                    return;
                case DISCONNECT:
                    if (gatt == null || !m) {
                        req.finish(b);
                        return;
                    }
                    if (events != null) {
                        events.onDeviceDisconnecting(b);
                    }
                    gatt.disconnect();
                    linkDown();
                    req.finish(b);
                    return;
                case CREATE_BOND:
                    if (b == null) {
                        req.fail(null, -1);
                    } else if (b.getBondState() == BluetoothDevice.BOND_BONDED || b.createBond()) {
                        req.finish(b);
                    } else {
                        req.fail(b, -4);
                    }
                    return;
                case WRITE: {
                    y0_2 w = (y0_2) req;
                    w.k.setValue(w.m);
                    w.k.setWriteType(w.n);
                    if (!m || !gatt.writeCharacteristic(w.k)) {
                        req.fail(b, -1);
                    }
                    return;
                }
                case ENABLE_NOTIFICATIONS: {
                    y0_2 n = (y0_2) req;
                    if (!m) {
                        req.fail(b, -1);
                        return;
                    }
                    gatt.setCharacteristicNotification(n.k, true);
                    BluetoothGattDescriptor cccd = n.k.getDescriptor(CCCD);
                    if (cccd == null) {
                        req.finish(b);
                        return;
                    }
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!gatt.writeDescriptor(cccd)) {
                        req.fail(b, -1);
                    }
                    return;
                }
                default:
                    req.fail(b, -1);
            }
        } catch (Exception ex) {
            a.m(6, "request " + req.a + " failed: " + ex);
            req.fail(b, -1);
        }
    }

    private void connect(b0_2 c) {
        if (gatt != null) {
            gatt.close();
        }
        gatt = b.connectGatt(a.a, c.q, callback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            connectFailed(c, -1);
        }
    }

    /** A failed connect is tried again o times, p ms apart, before the request fails. */
    private void connectFailed(b0_2 c, int status) {
        if (c.o > 0) {
            c.o--;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                synchronized (this) {
                    if (request == c) {
                        connect(c);
                    }
                }
            }, c.p);
        } else {
            c.fail(b, status);
        }
    }

    private void linkDown() {
        m = false;
        r = 23;
        a.a(null);
        if (a.c != null && b != null) {
            a.c.onDeviceDisconnected(b);
        }
    }

    public synchronized void close() {
        queue.clear();
        if (gatt != null) {
            if (m) {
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
                m0_2 req = request;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    m = true;
                    if (a.c != null) {
                        a.c.onDeviceConnected(b);
                    }
                    g.discoverServices();
                } else {
                    boolean was = m;
                    linkDown();
                    if (req instanceof b0_2) {
                        connectFailed((b0_2) req, status != BluetoothGatt.GATT_SUCCESS ? status : -1);
                    } else if (req != null) {
                        req.fail(b, -1);
                    } else if (was && a.c != null && b != null) {
                        a.c.onLinkLossOccurred(b);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            synchronized (BleManagerHandler.this) {
                a.a(g);
                m0_2 req = request;
                if (req instanceof b0_2) {
                    if (a.c != null) {
                        a.c.onDeviceReady(b);
                    }
                    req.finish(b);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            done(m0_2.a_2.WRITE, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            done(m0_2.a_2.ENABLE_NOTIFICATIONS, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            w0_2 holder = v.get(characteristic);
            if (holder != null && holder.a != null && b != null) {
                holder.a.onDataChanged(b, new Data(characteristic.getValue()));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                r = mtu;
            }
        }

        private void done(m0_2.a_2 type, int status) {
            synchronized (BleManagerHandler.this) {
                m0_2 req = request;
                if (req == null || req.a != type) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    req.finish(b);
                } else {
                    req.fail(b, status);
                }
            }
        }
    }
}
