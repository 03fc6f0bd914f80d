/*
 * Relays start and stop events for a BLE advertising set to the listener held by the owning
 * UwbBleAdvertiser. Each event is logged, and then the owner's listener is cast to
 * UwbAdvertisingManager.AdvertisingCallback and its onAdvertisingResult is called. A start with
 * status 0 takes the success branch, and any other status takes the error branch. The listener is
 * read from the owner at each event, not at construction, so it may be set after this callback is
 * built.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;

import com.xiaomi.mi_connect_service.ResultCode;

import advertising.UwbAdvertisingManager;
import app.ble3.Logger2;

public final class UwbBleAdvertisingCallback extends AdvertisingSetCallback {
    /**
     * Only a reference is kept. Its listener field must be non-null and an
     * UwbAdvertisingManager.AdvertisingCallback by the time an event arrives, or the cast or call
     * throws.
     */
    public final UwbBleAdvertiser owner;

    public UwbBleAdvertisingCallback(UwbBleAdvertiser advertiser) {
        this.owner = advertiser;
    }

    /**
     * Status 0 is the platform's success code. Any nonzero status, such as a failure to start the
     * set, goes to the error branch.
     */
    @Override // android.bluetooth.le.AdvertisingSetCallback
    public final void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
        super.onAdvertisingSetStarted(advertisingSet, txPower, status);
        Logger2.info("UwbBleAdvertising", "onAdvertisingSetStarted");
        if (status == 0) {
            AdvertisingListener listener = owner.listener;
            ResultCode.START_ADVERTISING_SUCCESS.getCode();
            ((UwbAdvertisingManager.AdvertisingCallback) listener).onAdvertisingResult();
            return;
        }
        AdvertisingListener listener = owner.listener;
        ResultCode.START_ADVERTISING_ERROR.getCode();
        ((UwbAdvertisingManager.AdvertisingCallback) listener).onAdvertisingResult();
    }

    /**
     * Stopping has no failure status here, so each stop is reported through the success path.
     */
    @Override // android.bluetooth.le.AdvertisingSetCallback
    public final void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
        super.onAdvertisingSetStopped(advertisingSet);
        Logger2.info("UwbBleAdvertising", "onAdvertisingSetStopped");

        AdvertisingListener listener = owner.listener;
        ResultCode.STOP_ADVERTISING_SUCCESS.getCode();
        ((UwbAdvertisingManager.AdvertisingCallback) listener).onAdvertisingResult();
    }
}
