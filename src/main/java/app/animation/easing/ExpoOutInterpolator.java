/*
 * Exponential ease-out: 1 minus 2^(-10f), so 0.5 gives 1 - 2^-5 = 0.96875.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class ExpoOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        // Input 1 is pinned to exactly 1; the formula alone gives 1 - 2^-10, about 0.999.
        if (f == 1.0f) {
            return 1.0f;
        }
        return (float) (1.0d + (-Math.pow(2.0d, (double) (f * -10.0f))));
    }
}
