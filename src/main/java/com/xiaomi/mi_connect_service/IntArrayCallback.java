/*
 * Callback that takes an int array and two further ints.
 */
package com.xiaomi.mi_connect_service;

public interface IntArrayCallback {
    void onData(int[] intValue, int intValue2, int intValue3);
}
