/*
 * Implements BleGatt on top of MIUIBleManager by turning each operation into a queued Request.
 * Every request goes through enqueue, which sends failure and invalid-request outcomes to the
 * caller's listener via onIndex, while success arrives through a DeviceReadyCallback that calls
 * onValue. Notifications flow in two stages: registerListener attaches a CharacteristicListener to
 * the base class's ValueChangedCallback for a characteristic, and that listener dispatches each
 * payload to the listeners addCallback stored under the characteristic's UUID. Characteristic
 * lookups go through the inherited gatt and find nothing while it is null.
 */
package app.ble.miui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import androidx.annotation.NonNull;

import app.holder.AppContextHolder;
import app.ble2.LogHolder;
import app.ble.callback.DeviceReadyCallback;
import callback.FailCallback;
import callback.InvalidRequestCallback;
import app.ble.callback.NotifyDataCallback;
import ui.listener.ValueListener;

import com.xiaomi.android.ble.BondRequest;
import com.xiaomi.android.ble.ConnectRequest;
import com.xiaomi.android.ble.DisconnectRequest;
import com.xiaomi.android.ble.MIUIBleManager;
import com.xiaomi.android.ble.Request;
import com.xiaomi.android.ble.ValueChangedCallback;
import com.xiaomi.android.ble.WriteRequest;
import com.xiaomi.android.ble.data.Data;
import com.xiaomi.wearable.wear.api.BondCallbackAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public final class GattManager extends MIUIBleManager<no.nordicsemi.android.ble.BleManagerCallbacks> implements BleGatt {
    public final boolean autoConnect;
    public final boolean secure;
    /**
     * Set true by ReadyListener when an MTU is reported; no method in this class reads it.
     */
    public boolean ready;
    /**
     * Packed version sum written by VersionDataListener; getVersion returns it and getVersionName
     * ignores it.
     */
    public int version;
    /**
     * Keyed by the BluetoothGattCharacteristic object with one CharacteristicListener each, so
     * registerListener attaches at most one per characteristic.
     */
    public final HashMap characteristicListeners;
    /**
     * Keyed by characteristic UUID, each value a list of ValueListeners; characteristics sharing a
     * UUID in different services share one list.
     */
    public final HashMap notifyCallbacks;

    /**
     * One ResultHandler is both a FailCallback and an InvalidRequestCallback. It is passed to both
     * chained calls so either outcome reaches the same listener, and enqueue() is called last.
     */
    public static void enqueue(@androidx.annotation.NonNull Request request, @androidx.annotation.NonNull ValueListener<?> valueListener) {
        ResultHandler resultHandler = new ResultHandler(valueListener);
        // Only outcome handlers are attached here; the success path relies on the
        // deviceReadyCallback the caller set before calling.
        request.setFailCallback(resultHandler).setInvalidRequestCallback(resultHandler).enqueue();
    }

    public GattManager(@androidx.annotation.NonNull Context context, no.nordicsemi.android.ble.BleManagerCallbacks bleDeviceCallback, boolean autoConnectFlag) {
        super(context);
        this.ready = false;
        this.version = 0;
        this.characteristicListeners = new HashMap();
        this.notifyCallbacks = new HashMap();
        // Must be set here, because connect() throws if callbacks is still null.
        callbacks = bleDeviceCallback;
        this.autoConnect = autoConnectFlag;
        this.secure = false;
    }

    @Override
    public final void log(int priority, @NonNull String message) {
        // Priority 4 goes to i, 5 to w, 6 and 7 both to e, and any other value to d, all under the
        // same tag.
        switch (priority) {
            case 4:
                LogHolder.logger.i("MIBleManager", message);
                return;
            case 5:
                LogHolder.logger.w("MIBleManager", message);
                return;
            case 6:
            case 7:
                LogHolder.logger.e("MIBleManager", message);
                return;
            default:
                LogHolder.logger.d("MIBleManager", message);
                return;
        }
    }

    public final void connect(String address, boolean autoConnect, @androidx.annotation.NonNull ValueListener<String> valueListener) {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no default adapter the method returns without queuing anything, so the listener is
        // never called.
        if (defaultAdapter != null) {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, before any
            // request exists.
            BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(address);
            log(4, "bluetoothDevice type = " + remoteDevice.getType());
            if (callbacks == null) {
                throw new NullPointerException("Set callbacks using setGattCallbacks(E callbacks) before connecting");
            }
            ConnectRequest connectRequest = new ConnectRequest(remoteDevice, autoConnect);
            connectRequest.setManager(this);
            // reuseGatt, retries and delay are set on each new request, so every connect call
            // queues the same settings.
            connectRequest.reuseGatt = false;
            connectRequest.retries = 3;
            connectRequest.delay = 100;
            connectRequest.deviceReadyCallback = new DeviceReadyCallback() {
                @Override
                public final void onDeviceReady(@androidx.annotation.NonNull BluetoothDevice bluetoothDevice) {
                    // Success hands back the device name, which getName can return as null.
                    valueListener.onValue(bluetoothDevice.getName());
                }
            };
            enqueue(connectRequest, valueListener);
        }
    }

    /**
     * Returns null when gatt is null, when the service is absent or when the characteristic is
     * absent. The warning is logged only in the first two cases; a missing characteristic on a
     * present service returns null silently.
     */
    public final BluetoothGattCharacteristic findCharacteristic(UUID serviceUuid, UUID characteristicUuid, boolean logMissing) {
        MiuiBluetoothGatt miuiBluetoothGatt = gatt;
        if (miuiBluetoothGatt != null) {
            BluetoothGattService service = miuiBluetoothGatt.getService(serviceUuid);
            if (service != null) {
                // When a service holds several characteristics with this UUID, getCharacteristic
                // returns the first.
                return service.getCharacteristic(characteristicUuid);
            }
        }
        if (logMissing) {
            log(5, "characteristic (" + characteristicUuid + ") not exist");
        }
        return null;
    }

    /**
     * Adapts request outcomes to a ValueListener's onIndex, passing the device status on failure
     * and -1000000 for an invalid request.
     */
    public static final class ResultHandler implements FailCallback, InvalidRequestCallback {
        public final ValueListener callback;

        public ResultHandler(@NonNull ValueListener<?> callback) {
            this.callback = callback;
        }

        @Override
        public void onRequestFailed(BluetoothDevice device, int status) {
            // Listeners receive device statuses and this class's own codes, -1, -3 and -1000000,
            // on the same onIndex channel.
            callback.onIndex(status);
        }

        @Override
        public void onInvalidRequest() {
            callback.onIndex(-1000000);
        }
    }

    /**
     * Forwards notifications of one characteristic to the callbacks registered for its UUID.
     */
    public final class CharacteristicListener implements NotifyDataCallback {
        public final BluetoothGattCharacteristic characteristic;

        public CharacteristicListener(final BluetoothGattCharacteristic ch) {
            this.characteristic = ch;
        }

        @Override
        public final void onDataReceived(@androidx.annotation.NonNull final BluetoothDevice device, @androidx.annotation.NonNull final Data data) {
            // Looks callbacks up by UUID, not by characteristic object, so listeners added with
            // addCallback before or after registerListener are both reached.
            final List<ValueListener> callbacks = (List<ValueListener>) notifyCallbacks.get(characteristic.getUuid());
            if (callbacks != null) {
                // Iterates over a copy so a callback that calls addCallback or removeCallback
                // during dispatch does not cause a ConcurrentModificationException on the live
                // list.
                List<ValueListener> clone = new ArrayList<>(callbacks);
                for (ValueListener callback : clone) {
                    // Every listener gets the same data.value array instance, so a change made by
                    // one is seen by the next.
                    callback.onValue(data.value);
                }
            }
        }
    }

    @Override
    public final void disconnect(@androidx.annotation.NonNull final ValueListener disconnectListener) {
        DisconnectRequest disconnectRequest = new DisconnectRequest(Request.Type.DISCONNECT);
        disconnectRequest.setManager(this);
        // The same listener serves success through DisconnectCallback and failure through
        // enqueue's ResultHandler.
        disconnectRequest.deviceReadyCallback = new DisconnectCallback(disconnectListener);
        enqueue(disconnectRequest, disconnectListener);
    }

    @Override
    public final String getVersionName() {
        // Always "0.0.0"; the version field filled by VersionDataListener is not turned into a
        // name here.
        return "0.0.0";
    }

    @Override
    public final void connect(String address, ValueListener callback) {
        // Always passes false, so the autoConnect field set in the constructor has no effect on
        // this path.
        this.connect(address, false, callback);
    }

    @Override
    public final boolean isBonded() {
        // Only BOND_BONDED counts. BOND_BONDING and a null bluetoothDevice both give false.
        return this.bluetoothDevice != null && this.bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    @Override
    public final boolean hasCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        // Passes false so probing for an optional characteristic logs no warning.
        BluetoothGattCharacteristic characteristic = this.findCharacteristic(serviceUUID, characteristicUUID, false);
        return characteristic != null;
    }

    @Override
    public final void createBond(@NonNull BondCallbackAdapter bondCallbackAdapter) {
        BondRequest bondRequest = new BondRequest(Request.Type.CREATE_BOND);
        bondRequest.manager = this;
        // BondCallback turns device-ready into onValue(null) on the adapter, and the same adapter
        // is the failure listener passed to enqueue.
        bondRequest.deviceReadyCallback = new BondCallback(bondCallbackAdapter);
        enqueue(bondRequest, bondCallbackAdapter);
    }

    @Override
    public final int getVersion() {
        return this.version;
    }

    @Override
    public final int getMtu() {
        // Returns the inherited mtu field as the base class last stored it.
        return this.mtu;
    }

    @Override
    public final boolean registerListener(UUID serviceUUID, UUID characteristicUUID) {
        // Passes true, so a missing characteristic logs a warning and the method returns false.
        BluetoothGattCharacteristic characteristic = this.findCharacteristic(serviceUUID, characteristicUUID, true);
        if (characteristic != null) {
            // A characteristic already in characteristicListeners skips setup and still returns
            // true, so repeated calls change nothing.
            CharacteristicListener characteristicListener = (CharacteristicListener) characteristicListeners.get(characteristic);
            if (characteristicListener == null) {
                final CharacteristicListener newListener = new CharacteristicListener(characteristic);
                HashMap<BluetoothGattCharacteristic, ValueChangedCallback> characteristicListenerHashMap = valueChangedCallbacks;
                ValueChangedCallback valueChangedCallback = characteristicListenerHashMap.get(characteristic);
                // Reuses the ValueChangedCallback already held for this characteristic, otherwise
                // creates one. Either way its valueCallback then points at the new listener.
                if (valueChangedCallback == null) {
                    valueChangedCallback = new ValueChangedCallback();
                    characteristicListenerHashMap.put(characteristic, valueChangedCallback);
                }
                valueChangedCallback.valueCallback = newListener;
                // Recording the listener here is what makes the next call for this characteristic
                // skip setup.
                characteristicListeners.put(characteristic, newListener);
            }
            return true;
        }
        return false;
    }

    @Override
    public final void removeCallback(UUID uuid, @NonNull ValueListener<?> valueListener) {
        List<ValueListener<?>> list = (List<ValueListener<?>>) notifyCallbacks.get(uuid);
        if (list != null) {
            // Removing an absent listener or using an unknown UUID does nothing; an emptied list
            // stays in the map.
            list.remove(valueListener);
        }
    }

    @Override
    public final void addCallback(final UUID uuid, @androidx.annotation.NonNull final ValueListener<?> valueListener) {
        List<ValueListener<?>> list = (List<ValueListener<?>>) notifyCallbacks.get(uuid);
        if (list == null) {
            list = new ArrayList<>();
            notifyCallbacks.put(uuid, list);
        }
        // contains uses equals, so adding the same listener twice for one UUID still delivers each
        // notification to it once.
        if (!list.contains(valueListener)) {
            list.add(valueListener);
        }
    }

    @Override
    public final void writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, @NonNull ValueListener<Void> valueListener) {
        BluetoothGattCharacteristic characteristic = this.findCharacteristic(serviceUUID, characteristicUUID, true);
        // A missing characteristic reports -3 when the link is up and -1 otherwise, and nothing is
        // queued.
        if (characteristic == null) {
            if (connected) {
                valueListener.onIndex(-3);
            } else {
                valueListener.onIndex(-1);
            }
        }
        if (characteristic != null) {
            // A null data array is passed with length 0; the write type comes from the
            // characteristic itself.
            WriteRequest writeRequest = new WriteRequest(characteristic, data, data != null ? data.length : 0, characteristic.getWriteType());
            writeRequest.manager = this;
            // onValue(null) fires only after the request reports the device ready; failure goes to
            // onIndex through enqueue.
            writeRequest.deviceReadyCallback = new DeviceReadyCallback() {
                @Override
                public final void onDeviceReady(@androidx.annotation.NonNull BluetoothDevice bluetoothDevice) {
                    valueListener.onValue(null);
                }
            };
            enqueue(writeRequest, valueListener);
        }
    }

    @Override
    public final void enableNotifications(UUID serviceUUID, UUID characteristicUUID, @NonNull ValueListener<Void> valueListener) {
        BluetoothGattCharacteristic characteristic = this.findCharacteristic(serviceUUID, characteristicUUID, true);
        // Treats a missing characteristic as writeCharacteristic does: -3 when connected, -1
        // otherwise, and no request is queued.
        if (characteristic == null) {
            if (connected) {
                valueListener.onIndex(-3);
            } else {
                valueListener.onIndex(-1);
            }
        }
        if (characteristic != null) {
            // This request only enables notifications on the device; payloads reach listeners only
            // once registerListener and addCallback have also been called.
            WriteRequest notifyRequest = new WriteRequest(Request.Type.ENABLE_NOTIFICATIONS, characteristic);
            notifyRequest.manager = this;
            notifyRequest.deviceReadyCallback = new DeviceReadyCallback() {
                @Override
                public final void onDeviceReady(@androidx.annotation.NonNull BluetoothDevice bluetoothDevice) {
                    valueListener.onValue(null);
                }
            };
            enqueue(notifyRequest, valueListener);
        }
    }

    @Override
    public final void destroy() {
        // Does nothing when gatt is null.
        if (gatt != null) {
            gatt.disconnect();
            try {
                // An exception from unbinding, such as a binding already gone, is logged at info
                // level and swallowed. gatt is not cleared, so a second destroy disconnects and
                // unbinds again.
                AppContextHolder.appContext.unbindService(gatt.serviceConnection);
            } catch (Exception ex) {
                LogHolder.logger.i("MIUIBluetoothGatt", "unbindService: ", new Object[]{ex});
            }
        }
    }
}
