/*
 * Runnable that captures a receiver and device, and when run passes them with the fixed values 0
 * then 2 to BluetoothAdapterStateReceiver.forwardBredrAclChange.
 */
package com.wrapper.btcommon;

import android.bluetooth.BluetoothDevice;

public final class ProfileStateCallback implements Runnable {
    public final BluetoothAdapterStateReceiver receiver;
    public final BluetoothDevice device;

    public ProfileStateCallback(BluetoothAdapterStateReceiver receiver, BluetoothDevice device){
        this.receiver = receiver;
        this.device = device;
    }

    @Override
    public void run() {
        BluetoothAdapterStateReceiver.forwardBredrAclChange(this.receiver,this.device,0,2);
    }
}
