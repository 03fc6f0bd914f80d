/*
 * Quartic ease-out: 1 minus the fourth power of f - 1, so 0.5 gives 0.9375.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class QuartOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        f -= 1.0f;
        return -((f * (f * (f * f))) - 1.0f);
    }
}
