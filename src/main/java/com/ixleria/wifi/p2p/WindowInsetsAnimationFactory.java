/*
 * Builds a WindowInsetsAnimation by passing the type mask, the decelerate interpolator and the
 * duration in milliseconds straight to its constructor.
 */
package com.ixleria.wifi.p2p;

import android.view.WindowInsetsAnimation;
import android.view.animation.DecelerateInterpolator;

public final class WindowInsetsAnimationFactory {

    public static WindowInsetsAnimation create(int typeMask, DecelerateInterpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }
}
