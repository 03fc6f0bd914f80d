/*
 * Sine ease-in-out: half of 1 - cos(πf), so 0 gives 0, 0.5 gives 0.5 and 1 gives 1.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class SineInOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        return -0.5f * ((float) (Math.cos(((double) f) * 3.141592653589793d) - 1.0d));
    }
}
