/*
 * Defines the callback for devices found by screen-off scans, and the integer results of
 * registering such a scan: zero for success and a distinct negative value for each failure reason.
 */
package com.xiaomi.continuity.proxy;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.MiConnectAdvData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ScreenoffScanCallback {
    @Retention(RetentionPolicy.SOURCE)
    @interface RegisterScreenoffScanStatus {}


    int SCREENOFF_SCAN_SUCCESS = 0;

    int SCREENOFF_SCAN_FAILED_SERVER_NOT_READY = -1;

    int SCREENOFF_SCAN_FAILED_TOO_MUCH = -2;

    int SCREENOFF_SCAN_FAILED_WHITELIST_APP = -3;

    int SCREENOFF_SCAN_FAILED_DEVICE_FORMAT_ERROR = -4;

    int SCREENOFF_SCAN_FAILED_OTHER_ERROR = -10;

    /**
     * Receives the found device together with its advertisement data.
     */
    void onDeviceFound(@NonNull BluetoothDevice device, @NonNull MiConnectAdvData data);
}
