/*
 * Cubic ease-out: cubes f - 1 and adds 1, so 0.5 gives 0.875.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class CubicOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        f -= 1.0f;
        return (f * (f * f)) + 1.0f;
    }
}
