/*
 * Casts a generic Exception to BluetoothSocketException; non-matching types throw
 * ClassCastException.
 */
package com.wrapper.ble;

import android.bluetooth.BluetoothSocketException;

public final class SocketExceptionCaster {
    public static BluetoothSocketException toBluetoothSocketException(Exception e) {
        return (BluetoothSocketException) e;
    }
}
