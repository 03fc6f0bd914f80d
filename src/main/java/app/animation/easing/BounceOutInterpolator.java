/*
 * Bounce-out easing: the input chooses one of four parabolic arcs, each 7.5625 times the squared
 * offset from its centre plus a base height, reaching 1 at input 1.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class BounceOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        float offset;
        float result;
        double d = (double) f;
        // The first arc has no base height; e.g. input 0.2 gives 7.5625 * 0.04 = 0.3025.
        if (d < 0.36363636363636365d) {
            return 7.5625f * f * f;
        }
        if (d < 0.7272727272727273d) {
            offset = (float) (d - 0.5454545454545454d);
            f = 0.75f;
        } else if (d < 0.9090909090909091d) {
            offset = (float) (d - 0.8181818181818182d);
            f = 0.9375f;
        } else {
            offset = (float) (d - 0.9545454545454546d);
            f = 0.984375f;
        }
        result = (7.5625f * offset * offset) + f;
        return result;
    }
}
