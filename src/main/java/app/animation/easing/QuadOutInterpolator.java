package app.animation.easing;

import android.view.animation.Interpolator;

/**
 * Quadratic ease-out: -f(f - 2), so 0.5 gives 0.75 and 1 gives 1.
 */
public final class QuadOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        return (f - 2.0f) * (-f);
    }
}
