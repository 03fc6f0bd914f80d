package app.ble.miui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import app.ble2.LogHolder;

import com.xiaomi.wearable.wear.api.BondCallbackAdapter;

import callback.ConnectionCallback;
import callback.DataNotificationListener;
import callback.ErrorCallback;

import ui.listener.ValueListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManagerHandler;
import no.nordicsemi.android.ble.b0_2;
import no.nordicsemi.android.ble.d0_2;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.m0_2;
import no.nordicsemi.android.ble.q0_2;
import no.nordicsemi.android.ble.w0_2;
import no.nordicsemi.android.ble.y0_2;

public abstract class BleGattManager extends no.nordicsemi.android.ble.b_2 implements BleGatt {
    /**
     * Keyed by the characteristic object, so each characteristic instance gets at most one
     * handler.
     */
    public final HashMap<Object, NotificationHandler> characteristicHandlers = new HashMap<>();
    /**
     * NotificationHandler looks lists up by characteristic UUID, so a callback fires only when
     * added under that characteristic's UUID. Lists are kept after they empty.
     */
    public final HashMap<UUID, List<ValueListener>> listeners = new HashMap<>();
    public BluetoothGatt gatt;

    /**
     * The same adapter instance is given to both b and c before a() is called on the request.
     */
    public static void enqueue(@NonNull m0_2 request, @NonNull ValueListener callback) {
        final CallbackAdapter adapter = new CallbackAdapter(callback);
        request.b(adapter).c(adapter).a();
    }

    public BleGattManager(@NonNull Context context, @NonNull no.nordicsemi.android.ble.BleManagerCallbacks callback) {
        super(context);
        c = callback;
    }

    @Override
    public final void connect(String address, @NonNull ValueListener callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (device == null) {
                throw new NullPointerException("Bluetooth device not specified");
            }
            b0_2 request = new b0_2(device);
            request.q = false;
            request.j(b);
            request.q = false;
            request.o = 3;
            request.p = 100;
            request.e = new NameCallback(callback);
            enqueue(request, callback);
        }
    }

    @Override
    public final boolean isBonded() {
        // 12 is BluetoothDevice.BOND_BONDED. A null device reads as not bonded.
        BluetoothDevice dev = b.b;
        return dev != null && dev.getBondState() == 12;
    }

    @Override
    public final void disconnect(@NonNull ValueListener callback) {
        d0_2 request = new d0_2(m0_2.a_2.DISCONNECT);
        request.j(b);
        request.e = new EmptyResultCallback(callback);
        enqueue(request, callback);
    }

    @Override
    public final void createBond(@NonNull BondCallbackAdapter callback) {
        m0_2 request = new q0_2(m0_2.a_2.CREATE_BOND);
        request.h(b);
        request.e = new ResultCallback2(callback);
        enqueue(request, callback);
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void a(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Despite the flag this never throws; throwOut only adds a warning log. It returns null when
     * gatt, the service or the characteristic is missing.
     */
    public final BluetoothGattCharacteristic findCharacteristic(final UUID serviceUUID, final UUID characteristicUUID, boolean throwOut) {
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serviceUUID);
            if (service != null) {
                return service.getCharacteristic(characteristicUUID);
            }
        }

        if (throwOut) {
            m(Log.WARN, "characteristic (" + characteristicUUID + ") not exist");
        }
        return null;
    }

    @Override
    public final boolean hasCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        // Quiet lookup: no warning is logged when the characteristic is absent.
        final BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID, false);
        return characteristic != null;
    }

    @Override
    public final boolean registerListener(UUID serviceUUID, UUID characteristicUUID) {
        // Idempotent per characteristic: a second call keeps the existing handler and returns
        // true. No request is queued here, so notifications still need enableNotifications.
        final BluetoothGattCharacteristic listenerCharacteristic = findCharacteristic(serviceUUID, characteristicUUID, true);
        if (listenerCharacteristic != null) {
            NotificationHandler notificationHandler = characteristicHandlers.get(listenerCharacteristic);
            if (notificationHandler == null) {
                notificationHandler = new NotificationHandler(listenerCharacteristic);
                BleManagerHandler state = b;
                HashMap<Object, w0_2> map = state.v;
                // An existing w0_2 for this characteristic in b.v is reused, and one is created
                // only if absent. Either way it is then pointed at the new handler.
                w0_2 notificationDispatcher = map.get(listenerCharacteristic);
                if (notificationDispatcher == null) {
                    notificationDispatcher = new w0_2(state);
                    map.put(listenerCharacteristic, notificationDispatcher);
                }
                notificationDispatcher.a = notificationHandler;
                characteristicHandlers.put(listenerCharacteristic, notificationHandler);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void addCallback(UUID serviceUUID, @NonNull ValueListener callback) {
        List<ValueListener> serviceListeners = listeners.get(serviceUUID);
        if (serviceListeners == null) {
            serviceListeners = new ArrayList<>();
            listeners.put(serviceUUID, serviceListeners);
        }

        // Duplicates are skipped by equals, so each listener is called once per notification.
        if (!serviceListeners.contains(callback)) {
            serviceListeners.add(callback);
        }
    }

    @Override
    public final void removeCallback(UUID serviceUUID, @NonNull ValueListener callback) {
        final List<ValueListener> serviceListeners = listeners.get(serviceUUID);
        // An unknown UUID or an unregistered listener is a no-op.
        if (serviceListeners != null) {
            serviceListeners.remove(callback);
        }
    }

    @Override
    public final void enableNotifications(UUID serviceUUID, UUID characteristicUUID,
                                          @NonNull ValueListener<Void> response) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID, true);
        // A missing characteristic is reported through onIndex with -3 or -1, chosen by b.m. No
        // request is queued and nothing is thrown.
        if (characteristic == null) {
            if (b.m) {
                response.onIndex(-3);
            } else {
                response.onIndex(-1);
            }
            characteristic = null;
        }
        Log.i("BleManager", "enableNotification() called with: serviceUUID = [" + serviceUUID + "], characteristicUUID = [" + characteristicUUID + "], response = [" + response + "]");
        if (characteristic != null) {
            y0_2 request = new y0_2(m0_2.a_2.ENABLE_NOTIFICATIONS, characteristic);
            request.j(b);
            request.e = new NotifyCallback(response);
            enqueue(request, response);
        }
    }

    @Override
    public final void writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data,
                                          @NonNull ValueListener<Void> response) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID, true);
        if (characteristic == null) {
            if (b.m) {
                response.onIndex(-3);
            } else {
                response.onIndex(-1);
            }
            characteristic = null;
        }

        if (characteristic != null) {
            // Null data goes out with length 0. The characteristic's current write type is used
            // for the request.
            y0_2 request = new y0_2(characteristic, data, data != null ? data.length : 0, characteristic.getWriteType());
            request.j(b);
            request.e = new WriteCallback(response);
            enqueue(request, response);
        }
    }

    @Override
    public final int getMtu() {
        return b.r;
    }

    @Override
    public final void m(int priority, @NonNull String message) {
        // VERBOSE and DEBUG fall to the default and are logged at info level. ASSERT shares the
        // error path.
        switch (priority) {
            case Log.WARN:
                LogHolder.logger.w("BleManager", message);
                break;
            case Log.INFO:
                LogHolder.logger.i("BleManager", message);
                break;
            case Log.ERROR:
            case Log.ASSERT:
                LogHolder.logger.e("BleManager", message);
                break;
            default:
                LogHolder.logger.i("BleManager", message);
                break;
        }
    }

    public final class NotificationHandler implements DataNotificationListener {
        public final BluetoothGattCharacteristic characteristic;

        public NotificationHandler(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
        }


        @Override
        public final void onDataChanged(@NonNull BluetoothDevice device, @NonNull Data data) {
            // Listeners are looked up by characteristic UUID. With no list registered, the data is
            // dropped.
            List<ValueListener> serviceListeners = listeners.get(characteristic.getUuid());
            if (serviceListeners == null) {
                return;
            }

            // Iterates over a copy, so a listener can add or remove callbacks during dispatch
            // without a ConcurrentModificationException.
            for (final ValueListener listener : new ArrayList<>(serviceListeners)) {
                listener.onValue(data.a);
            }
        }
    }

    public class BaseTask extends b_3 {

    }

    public static final class CallbackAdapter implements ConnectionCallback, ErrorCallback {
        public final ValueListener callback;

        public CallbackAdapter(@NonNull ValueListener callback) {
            this.callback = callback;
        }

        @Override
        public final void onRequestFailed(BluetoothDevice device, int status) {
            callback.onIndex(status);
        }
    }
}
