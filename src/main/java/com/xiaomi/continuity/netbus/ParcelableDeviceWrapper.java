package com.xiaomi.continuity.netbus;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.util.CommonParcelable;

import no.nordicsemi.android.ble.BleManagerHandler;
import no.nordicsemi.android.ble.c_2;

/**
 * Wraps one Parcelable that serves two roles. Each callback casts it to the type it needs, so the
 * wrong wrapped type throws ClassCastException.
 */
public final class ParcelableDeviceWrapper implements CommonParcelable, BleManagerHandler.c_2 {
    public final Parcelable wrapped;

    @Override // com.xiaomi.continuity.util.CommonParcelable
    public void writeToParcelInner(Parcel parcel, int flags) {
        ((SystemDataRtm) this.wrapped).writeFields(parcel, flags);
    }

    public ParcelableDeviceWrapper(Parcelable parcelable) {
        this.wrapped = parcelable;
    }

    @Override // no.nordicsemi.android.ble.BleManagerHandler.c_2
    public void b(c_2 callback) {
        callback.d((BluetoothDevice) this.wrapped);
    }
}
