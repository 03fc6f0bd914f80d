/*
 * Relays advertising-set start and stop callbacks to the owning BtAdvertiser by waking every
 * thread waiting on its startLock or stopLock, which ends the timed waits that its start and stop
 * calls make.
 */
package app.ble;

import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;

import app.ble3.Logger2;

public final class AdvertisingSetListener extends AdvertisingSetCallback {
    public final BtAdvertiser manager;

    public AdvertisingSetListener(BtAdvertiser manager) {
        this.manager = manager;
    }

    @Override
    public final void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
        super.onAdvertisingSetStarted(advertisingSet, txPower, status);
        Logger2.debug("BtAdvertising", "onAdvertisingSetStarted");
        // The monitor must be held to call notifyAll; status is not checked, so a failed start
        // also wakes the waiter.
        synchronized (manager.startLock) {
            manager.startLock.notifyAll();
        }
    }

    @Override
    public final void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
        super.onAdvertisingSetStopped(advertisingSet);
        Logger2.debug("BtAdvertising", "onAdvertisingSetStopped");
        synchronized (manager.stopLock) {
            manager.stopLock.notifyAll();
        }
    }
}
