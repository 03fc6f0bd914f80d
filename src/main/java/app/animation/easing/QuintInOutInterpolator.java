/*
 * Quintic ease-in-out: a doubled input below 1 gives half its fifth power; otherwise it is shifted
 * by -2, 2 is added and the sum is halved.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class QuintInOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        f *= 2.0f;
        if (f < 1.0f) {
            return ((((0.5f * f) * f) * f) * f) * f;
        }
        // E.g. f 0.75: x is -0.5, so (-0.03125 + 2) * 0.5 = 0.984375.
        f -= 2.0f;
        return (((((f * f) * f) * f) * f) + 2.0f) * 0.5f;
    }
}
