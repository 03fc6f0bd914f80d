/*
 * Clears the governor's locationReady flag when the location callback reports release, then wakes
 * all threads waiting on that flag object, holding its monitor as notifyAll requires.
 */
package com.xiaomi.mi_connect_service.wifi;

import app.ble3.LocationHelper;

public final class WifiGovernorReleaser implements LocationHelper.LocationCallback {
    public final WifiGovernor governor;

    public WifiGovernorReleaser(WifiGovernor wifiGovernor) {
        this.governor = wifiGovernor;
    }

    @Override
    public void onReleased() {
        governor.locationReady.set(false);
        synchronized (governor.locationReady) {
            governor.locationReady.notifyAll();
        }
    }
}
