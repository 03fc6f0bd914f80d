/*
 * Exponential ease-in: 2 raised to 10(f - 1), so 0.5 gives 2^-5, 0.03125.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class ExpoInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        // Without this check, input 0 would give 2^-10, about 0.001.
        if (f == 0.0f) {
            return 0.0f;
        }
        return (float) Math.pow(2.0d, (double) ((f - 1.0f) * 10.0f));
    }
}
