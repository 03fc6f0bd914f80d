/*
 * Exponential ease-in-out: the doubled input x uses 2^(10(x - 1)) below 1 and 2 - 2^(-10(x - 1))
 * from 1 up, and both are halved.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class ExpoInOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        // The two ends are returned exactly because the formulas stop about 0.0005 short of 0 and
        // 1.
        if (f == 0.0f) {
            return 0.0f;
        }
        if (f == 1.0f) {
            return 1.0f;
        }
        double pow;
        f *= 2.0f;
        if (f < 1.0f) {
            pow = Math.pow(2.0d, (double) ((f - 1.0f) * 10.0f));
        } else {
            pow = (-Math.pow(2.0d, (double) ((f - 1.0f) * -10.0f))) + 2.0d;
        }
        return ((float) pow) * 0.5f;
    }
}
