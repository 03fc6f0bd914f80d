/*
 * Cubic ease-in: returns the cube of the input, so 0.5 gives 0.125.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class CubicInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        return f * (f * f);
    }
}
