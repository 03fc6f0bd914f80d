/*
 * Reports the outcome of a BLE advertising start to a BleAdvertising instance: each callback
 * stores 0 for success or the platform error code in result[0], then calls notifyAll on
 * advertising.lock so threads waiting there wake and read it.
 */
package app.ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

import text.StringFormatter;

import app.ble3.Logger2;

public final class BleAdvertiseCallback extends AdvertiseCallback {
    public final BleAdvertising advertising;
    public final int[] result;

    public BleAdvertiseCallback(BleAdvertising advertising, int[] result) {
        super();
        this.advertising = advertising;
        this.result = result;
    }

    @Override
    public final void onStartFailure(int i) {
        Logger2.info("BleAdvertising", StringFormatter.concat(i, "AdvertiseCallback fail "));
        // The code is stored before notifying, so a woken waiter sees it.
        this.result[0] = i;
        synchronized(this.advertising.lock) {
            this.advertising.lock.notifyAll();
        }
    }

    @Override
    public final void onStartSuccess(AdvertiseSettings advertiseSettings) {
        Logger2.info("BleAdvertising", "AdvertiseCallback success");
        this.result[0] = 0;
        synchronized(this.advertising.lock) {
            this.advertising.lock.notifyAll();
        }
    }
}
