package app.animation.easing;

import android.view.animation.Interpolator;

/**
 * Quartic ease-in: the input to the fourth power, so 0.5 gives 0.0625.
 */
public final class QuartInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        return f * (f * (f * f));
    }
}
