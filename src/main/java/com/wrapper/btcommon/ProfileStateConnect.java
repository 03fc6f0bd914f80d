/*
 * Runnable that captures a receiver and device, and when run passes them with the fixed values 2
 * then 0 to BluetoothAdapterStateReceiver.forwardLeProfileChange.
 */
package com.wrapper.btcommon;

import android.bluetooth.BluetoothDevice;

public final class ProfileStateConnect implements Runnable {
    public final BluetoothAdapterStateReceiver receiver;
    public final BluetoothDevice device;

    public ProfileStateConnect(BluetoothAdapterStateReceiver receiver, BluetoothDevice device){
        this.receiver = receiver;
        this.device = device;
    }

    @Override
    public void run() {
        BluetoothAdapterStateReceiver.forwardLeProfileChange(this.receiver,this.device,2,0);
    }
}
