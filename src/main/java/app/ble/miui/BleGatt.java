/*
 * Declares the operations a Bluetooth LE device connection exposes: connecting, bonding, querying
 * version, MTU and characteristics, writing, enabling notifications, fanning notifications out to
 * listeners, and teardown. Results of asynchronous calls come back through the ValueListener
 * passed in. Delivering notifications takes registerListener for the characteristic plus
 * addCallback for its UUID.
 */
package app.ble.miui;

import ui.listener.ValueListener;

import com.xiaomi.wearable.wear.api.BondCallbackAdapter;

import java.util.UUID;

public interface BleGatt {
    //connection
    void connect(String address, ValueListener callback);

    void disconnect(ValueListener callback);

    boolean isBonded();

    //generic
    String getVersionName();

    int getVersion();

    int getMtu();

    boolean hasCharacteristic(UUID serviceUUID, UUID characteristicUUID);

    void createBond(BondCallbackAdapter callback);

    //writing
    void writeCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] data, ValueListener<Void> valueListener);

    //notification listeners
    boolean registerListener(UUID serviceUUID, UUID characteristicUUID);

    void addCallback(UUID characteristicUUID, ValueListener<?> valueListener);

    void removeCallback(UUID characteristicUUID, ValueListener<?> valueListener);

    void enableNotifications(UUID serviceUUID, UUID characteristicUUID, ValueListener<Void> valueListener);

    //dispose
    void close();

    void destroy();
}
