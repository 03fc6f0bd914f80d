/*
 * Quadratic ease-in: returns the square of the input, so 0.5 gives 0.25.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class QuadInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        return f * f;
    }
}
