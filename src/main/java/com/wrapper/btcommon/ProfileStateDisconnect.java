/*
 * Runnable that captures a receiver and device, and when run passes them with the fixed values 2
 * then 0 to BluetoothAdapterStateReceiver.forwardBredrStateChange.
 */
package com.wrapper.btcommon;

import android.bluetooth.BluetoothDevice;

public final class ProfileStateDisconnect implements Runnable {
    public final BluetoothAdapterStateReceiver receiver;
    public final BluetoothDevice device;

    public ProfileStateDisconnect(BluetoothAdapterStateReceiver receiver, BluetoothDevice device){
        this.receiver = receiver;
        this.device = device;
    }

    @Override
    public void run() {
        BluetoothAdapterStateReceiver.forwardBredrStateChange(this.receiver,this.device,2,0);
    }
}
