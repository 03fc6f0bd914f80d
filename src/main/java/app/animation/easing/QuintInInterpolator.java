/*
 * Quintic ease-in: the input to the fifth power, so 0.5 gives 0.03125.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class QuintInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        return (((f * f) * f) * f) * f;
    }
}
