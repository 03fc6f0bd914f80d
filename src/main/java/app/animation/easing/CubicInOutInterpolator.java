/*
 * Cubic ease-in-out: the input is doubled, the first half is cubed and halved, and the second half
 * is mirrored.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class CubicInOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        f *= 2.0f;
        if (f < 1.0f) {
            return (0.5f * f) * (f * f);
        }
        // The shift to -1..0 gives e.g. f 0.75: -0.5, (-0.125 + 2) * 0.5 = 0.9375.
        f -= 2.0f;
        return ((f * (f * f)) + 2.0f) * 0.5f;
    }
}
