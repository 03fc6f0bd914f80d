/*
 * Bounce easing that starts slowly: the input is mirrored (1 - f), run through four parabolic
 * arcs, and the result is mirrored back, so 0 maps to 0 and 1 maps to 1.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class BounceInInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        float mirrored = 1.0f - f;
        float offset;
        // Each arc is 7.5625 times the squared offset from its centre plus a base height; e.g. f
        // 0.5 gives mirrored 0.5, offset -0.04545, 0.015625 + 0.75 = 0.765625, output 0.234375.
        if (mirrored < 0.36363636363636365d) {
            f = 7.5625f * mirrored * mirrored;
        } else {
            if (mirrored < 0.7272727272727273d) {
                offset = (float) (mirrored - 0.5454545454545454d);
                f = 0.75f;
            } else if (mirrored < 0.9090909090909091d) {
                offset = (float) (mirrored - 0.8181818181818182d);
                f = 0.9375f;
            } else {
                offset = (float) (mirrored - 0.9545454545454546d);
                f = 0.984375f;
            }
            f = (7.5625f * offset * offset) + f;
        }
        return 1.0f - f;
    }
}
