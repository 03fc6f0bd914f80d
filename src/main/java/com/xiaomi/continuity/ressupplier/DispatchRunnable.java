package com.xiaomi.continuity.ressupplier;

import android.bluetooth.BluetoothDevice;
import android.os.Parcelable;

import com.xiaomi.continuity.channel.ChannelInfoV2;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.WriteRequest;

/**
 * Mode 0 passes a created channel to a ChannelMonitor. Every other mode expects a WriteRequest target and
 * a BluetoothDevice payload.
 */
public final class DispatchRunnable implements Runnable {

    public final int mode;
    public final Object target;
    public final Parcelable payload;

    public DispatchRunnable(Object target, Parcelable payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }


    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                ChannelMonitor.forwardChannelCreated((ChannelMonitor)this.target, (ChannelInfoV2)this.payload);
                return;
            default:
                WriteRequest target = (WriteRequest) this.target;
                // Nothing is delivered when dataSentCallback is null.
                if (target.dataSentCallback != null) {
                    Data data = new Data(target.data);
                    target.dataSentCallback.onDataSent((BluetoothDevice) this.payload, data);
                    return;
                }
                return;
        }
    }

}
