/*
 * Quintic ease-out: the fifth power of f - 1, plus 1, so 0.5 gives 0.96875.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class QuintOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        f -= 1.0f;
        return ((((f * f) * f) * f) * f) + 1.0f;
    }
}
