/*
 * Reports whether an Exception is a BluetoothSocketException, returning false for null.
 */
package com.wrapper.ble;

import android.bluetooth.BluetoothSocketException;

public final class SocketExceptionChecker {
    public static boolean isBluetoothSocketException(Exception e) {
        return e instanceof BluetoothSocketException;
    }
}
