/*
 * Quadratic ease-in-out: the doubled input f2 picks a branch, and the two branches reuse f2 and f
 * so that f2 * f is the result of either one.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class QuadInOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        float f2 = f * 2.0f;
        if (f2 < 1.0f) {
            // In the first half the result is 0.5 * f2 * f2; e.g. f 0.25 gives 0.125.
            f = 0.5f * f2;
        } else {
            f2 -= 1.0f;
            f = ((f2 - 2.0f) * f2) - 1.0f;
            // Here f2 becomes the -0.5 factor; e.g. f 0.75 gives f2 0.5, f -1.75, result 0.875.
            f2 = -0.5f;
        }
        return f2 * f;
    }
}
