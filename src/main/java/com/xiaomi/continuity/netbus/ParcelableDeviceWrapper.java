/*
 * Lets one wrapped Parcelable serve two roles: as a CommonParcelable it writes itself through
 * SystemDataRtm.writeFields, and as a BLE callback runnable it reports a disconnecting
 * BluetoothDevice.
 */
package com.xiaomi.continuity.netbus;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.util.CommonParcelable;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.BleManagerHandler;

public final class ParcelableDeviceWrapper implements CommonParcelable, BleManagerHandler.CallbackRunnable {
    /**
     * Must be a SystemDataRtm for parcel writes and a BluetoothDevice for run, or the matching
     * cast throws ClassCastException.
     */
    public final Parcelable wrapped;

    @Override
    public void writeToParcelInner(Parcel parcel, int flags) {
        ((SystemDataRtm) this.wrapped).writeFields(parcel, flags);
    }

    public ParcelableDeviceWrapper(Parcelable parcelable) {
        this.wrapped = parcelable;
    }

    @Override
    public void run(BleManagerCallbacks callback) {
        callback.onDeviceDisconnecting((BluetoothDevice) this.wrapped);
    }
}
