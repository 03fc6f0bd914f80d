/*
 * Sine ease-in: 1 minus cos(f·π/2), rising from 0 at input 0 to 1 at input 1.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class SineInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        return 1.0f - ((float) Math.cos(((double) f) * 1.5707963267948966d));
    }
}
