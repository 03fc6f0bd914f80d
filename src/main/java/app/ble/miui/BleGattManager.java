/*
 * Adapts a request-queue BLE manager to a listener-style API keyed by service and characteristic
 * UUIDs. Connect, disconnect, bond, notification and write calls build a request, bind it to the
 * inherited requestHandler, attach a success callback that reports to a ValueListener, and enqueue
 * it with a CallbackAdapter that routes failures to that listener's onIndex. Characteristic
 * lookups go through the gatt reference given to setGatt, so that call must come first or every
 * lookup yields null. registerListener makes a NotificationHandler the value-changed target for a
 * characteristic, and incoming data then fans out to the ValueListeners in the listeners map.
 */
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
import no.nordicsemi.android.ble.ConnectRequest;
import no.nordicsemi.android.ble.DisconnectRequest;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.Request;
import no.nordicsemi.android.ble.SimpleRequest;
import no.nordicsemi.android.ble.ValueChangedCallback;
import no.nordicsemi.android.ble.WriteRequest;

public abstract class BleGattManager extends no.nordicsemi.android.ble.BleManager implements BleGatt {
    /**
     * One NotificationHandler per characteristic object; an entry here makes a repeated
     * registerListener call for the same characteristic skip the wiring step.
     */
    public final HashMap<Object, NotificationHandler> characteristicHandlers = new HashMap<>();
    /**
     * Lists keyed by UUID: addCallback and removeCallback use the service UUID as the key, while
     * NotificationHandler reads it with the characteristic's UUID.
     */
    public final HashMap<UUID, List<ValueListener>> listeners = new HashMap<>();
    /**
     * Null until setGatt is called; while null, findCharacteristic returns null for every lookup.
     */
    public BluetoothGatt gatt;

    /**
     * The same adapter instance is given to both setConnectionCallback and setErrorCallback before
     * the request is enqueued.
     */
    public static void enqueue(@NonNull Request request, @NonNull ValueListener callback) {
        // Success is handled by the request.successCallback each caller sets beforehand, so the
        // adapter's job is to carry failure status into callback.onIndex.
        final CallbackAdapter adapter = new CallbackAdapter(callback);
        request.setConnectionCallback(adapter).setErrorCallback(adapter).enqueue();
    }

    public BleGattManager(@NonNull Context context, @NonNull no.nordicsemi.android.ble.BleManagerCallbacks callback) {
        super(context);
        callbacks = callback;
    }

    @Override
    public final void connect(String address, @NonNull ValueListener callback) {
        // Without a default Bluetooth adapter the method returns without enqueuing anything, so
        // the listener is never called.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (device == null) {
                throw new NullPointerException("Bluetooth device not specified");
            }
            ConnectRequest request = new ConnectRequest(device);
            request.autoConnect = false;
            request.setRequestHandler(requestHandler);
            request.autoConnect = false;
            request.retries = 3;
            request.delay = 100;
            // On success the listener's onValue receives the device's name as a String, which is
            // null if the platform has no name for it.
            request.successCallback = new NameCallback(callback);
            enqueue(request, callback);
        }
    }

    @Override
    public final boolean isBonded() {
        BluetoothDevice dev = requestHandler.bluetoothDevice;
        // False when no device has been bound to the request handler yet; otherwise true only when
        // the bond state equals 12.
        return dev != null && dev.getBondState() == 12;
    }

    @Override
    public final void disconnect(@NonNull ValueListener callback) {
        DisconnectRequest request = new DisconnectRequest(Request.Type.DISCONNECT);
        request.setRequestHandler(requestHandler);
        request.successCallback = new EmptyResultCallback(callback);
        enqueue(request, callback);
    }

    @Override
    public final void createBond(@NonNull BondCallbackAdapter callback) {
        Request request = new SimpleRequest(Request.Type.CREATE_BOND);
        request.setRequestHandler(requestHandler);
        // The BondCallbackAdapter is both success target and failure listener, so it sees
        // onValue(null) after bonding or onIndex(status) on failure.
        request.successCallback = new ResultCallback2(callback);
        enqueue(request, callback);
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Returns null when gatt is unset, the service is absent, or the service lacks the
     * characteristic; throwOut only decides whether that miss is logged as a warning, and nothing
     * is thrown.
     */
    public final BluetoothGattCharacteristic findCharacteristic(final UUID serviceUUID, final UUID characteristicUUID, boolean throwOut) {
        if (gatt != null) {
            BluetoothGattService service = gatt.getService(serviceUUID);
            if (service != null) {
                return service.getCharacteristic(characteristicUUID);
            }
        }

        if (throwOut) {
            log(Log.WARN, "characteristic (" + characteristicUUID + ") not exist");
        }
        return null;
    }

    @Override
    public final boolean hasCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        // Passes false so probing for an optional characteristic does not log a warning.
        final BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID, false);
        return characteristic != null;
    }

    @Override
    public final boolean registerListener(UUID serviceUUID, UUID characteristicUUID) {
        // Returns true both on first registration and on repeats for an already wired
        // characteristic; false only when the characteristic cannot be found.
        final BluetoothGattCharacteristic listenerCharacteristic = findCharacteristic(serviceUUID, characteristicUUID, true);
        if (listenerCharacteristic != null) {
            NotificationHandler notificationHandler = characteristicHandlers.get(listenerCharacteristic);
            if (notificationHandler == null) {
                notificationHandler = new NotificationHandler(listenerCharacteristic);
                BleManagerHandler state = requestHandler;
                HashMap<Object, ValueChangedCallback> map = state.valueChangedCallbacks;
                // An existing ValueChangedCallback for this characteristic is reused, and one is
                // created only if absent. Either way it is then pointed at the new handler.
                ValueChangedCallback notificationDispatcher = map.get(listenerCharacteristic);
                if (notificationDispatcher == null) {
                    notificationDispatcher = new ValueChangedCallback(state);
                    map.put(listenerCharacteristic, notificationDispatcher);
                }
                notificationDispatcher.valueCallback = notificationHandler;
                characteristicHandlers.put(listenerCharacteristic, notificationHandler);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void addCallback(UUID serviceUUID, @NonNull ValueListener callback) {
        // The list is created on first use per service UUID; a listener already present by equals
        // is not added again, so adding the same listener twice leaves one entry.
        List<ValueListener> serviceListeners = listeners.get(serviceUUID);
        if (serviceListeners == null) {
            serviceListeners = new ArrayList<>();
            listeners.put(serviceUUID, serviceListeners);
        }

        if (!serviceListeners.contains(callback)) {
            serviceListeners.add(callback);
        }
    }

    @Override
    public final void removeCallback(UUID serviceUUID, @NonNull ValueListener callback) {
        // Nothing happens when the service has no list or the listener is absent; an emptied list
        // stays in the map.
        final List<ValueListener> serviceListeners = listeners.get(serviceUUID);
        if (serviceListeners != null) {
            serviceListeners.remove(callback);
        }
    }

    @Override
    public final void enableNotifications(UUID serviceUUID, UUID characteristicUUID,
                                          @NonNull ValueListener<Void> response) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID, true);
        // A missing characteristic is reported through onIndex with -3 or -1, chosen by whether
        // the link is up. No request is queued and nothing is thrown.
        if (characteristic == null) {
            if (requestHandler.connected) {
                response.onIndex(-3);
            } else {
                response.onIndex(-1);
            }
            characteristic = null;
        }
        Log.i("BleManager", "enableNotification() called with: serviceUUID = [" + serviceUUID + "], characteristicUUID = [" + characteristicUUID + "], response = [" + response + "]");
        if (characteristic != null) {
            WriteRequest request = new WriteRequest(Request.Type.ENABLE_NOTIFICATIONS, characteristic);
            request.setRequestHandler(requestHandler);
            request.successCallback = new NotifyCallback(response);
            enqueue(request, response);
        }
    }

    @Override
    public final void writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data,
                                          @NonNull ValueListener<Void> response) {
        // A missing characteristic is handled as in enableNotifications: onIndex(-3) when
        // connected, onIndex(-1) otherwise, and no write is queued.
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUUID, characteristicUUID, true);
        if (characteristic == null) {
            if (requestHandler.connected) {
                response.onIndex(-3);
            } else {
                response.onIndex(-1);
            }
            characteristic = null;
        }

        if (characteristic != null) {
            // Null data is sent with length 0, and the write type comes from the characteristic's
            // current setting rather than from the caller.
            WriteRequest request = new WriteRequest(characteristic, data, data != null ? data.length : 0, characteristic.getWriteType());
            request.setRequestHandler(requestHandler);
            request.successCallback = new WriteCallback(response);
            enqueue(request, response);
        }
    }

    @Override
    public final int getMtu() {
        return requestHandler.mtu;
    }

    @Override
    public final void log(int priority, @NonNull String message) {
        // WARN maps to w, ERROR and ASSERT to e, and INFO plus any other priority such as
        // Log.DEBUG or Log.VERBOSE to i; the tag is always BleManager.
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

    /**
     * Dispatches value changes for one characteristic: each incoming Data value goes to every
     * ValueListener stored in listeners under the characteristic's UUID, and nothing happens when
     * that key has no list.
     */
    public final class NotificationHandler implements DataNotificationListener {
        public final BluetoothGattCharacteristic characteristic;

        public NotificationHandler(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
        }


        @Override
        public final void onDataChanged(@NonNull BluetoothDevice device, @NonNull Data data) {
            List<ValueListener> serviceListeners = listeners.get(characteristic.getUuid());
            if (serviceListeners == null) {
                return;
            }

            // Iterating over a copy lets a listener call addCallback or removeCallback from
            // onValue without a ConcurrentModificationException on the live list.
            for (final ValueListener listener : new ArrayList<>(serviceListeners)) {
                listener.onValue(data.getValue());
            }
        }
    }

    public class BaseTask extends BleManagerGattCallback {

    }

    /**
     * Turns a failed request's status into onIndex on the wrapped listener; successful results go
     * through the request's separate successCallback.
     */
    public static final class CallbackAdapter implements ConnectionCallback, ErrorCallback {
        public final ValueListener callback;

        public CallbackAdapter(@NonNull ValueListener callback) {
            this.callback = callback;
        }

        @Override
        public final void onRequestFailed(BluetoothDevice device, int status) {
            // The status is passed unchanged, so handler failure codes and the -3 or -1 codes
            // above arrive through the same onIndex channel.
            callback.onIndex(status);
        }
    }
}
