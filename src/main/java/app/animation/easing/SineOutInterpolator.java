/*
 * Sine ease-out: sin(f·π/2), rising quickly from 0 and levelling off at 1 for input 1.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class SineOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        return (float) Math.sin(((double) f) * 1.5707963267948966d);
    }
}
