/*
 * Gives static access to a BluetoothSocketException's error code.
 */
package com.wrapper.ble;

import android.bluetooth.BluetoothSocketException;

public final class SocketErrorCodeReader {
    public static int getErrorCode(BluetoothSocketException e) {
        return e.getErrorCode();
    }
}
