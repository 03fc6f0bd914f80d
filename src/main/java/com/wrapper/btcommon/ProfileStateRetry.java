/*
 * Runnable that captures a receiver and device, and when run passes them with the fixed values 0
 * then 2 to BluetoothAdapterStateReceiver.forwardLeStateChange.
 */
package com.wrapper.btcommon;

import android.bluetooth.BluetoothDevice;

public final class ProfileStateRetry implements Runnable {
    public final BluetoothAdapterStateReceiver receiver;
    public final BluetoothDevice device;

    public ProfileStateRetry(BluetoothAdapterStateReceiver receiver, BluetoothDevice device){
        this.receiver = receiver;
        this.device = device;
    }

    @Override
    public void run() {
        BluetoothAdapterStateReceiver.forwardLeStateChange(this.receiver,this.device,0,2);
    }
}
