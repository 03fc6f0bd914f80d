/*
 * Sets a fixed usage value on a vibration attributes builder and returns that builder.
 */
package com.ixleria.wifi.p2p;

import android.os.VibrationAttributes;

public final class VibrationHelper {

    public static VibrationAttributes.Builder setDefaultUsage(VibrationAttributes.Builder builder) {
        return builder.setUsage(17);
    }
}
