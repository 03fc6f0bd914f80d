/*
 * Bounce easing over both halves: inputs below 0.5 use BounceInInterpolator on the doubled input,
 * scaled into 0..0.5, and the rest repeat the bounce-out arcs on 2f - 1, mapped into 0.5..1.
 */
package app.animation.easing;

import android.view.animation.Interpolator;

public final class BounceInOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        float arcBase;
        if (f < 0.5f) {
            // A new instance is made on every call; e.g. f 0.25 gives BounceIn(0.5) = 0.234375,
            // halved to 0.1171875.
            return new BounceInInterpolator().getInterpolation(f * 2.0f) * 0.5f;
        }
        float bounceOutInput = (f * 2.0f) - 1.0f;
        double d = (double) bounceOutInput;
        if (d < 0.36363636363636365d) {
            f = 7.5625f * bounceOutInput * bounceOutInput;
        } else {
            float offset;
            if (d < 0.7272727272727273d) {
                offset = (float) (d - 0.5454545454545454d);
                arcBase = 0.75f;
            } else if (d < 0.9090909090909091d) {
                offset = (float) (d - 0.8181818181818182d);
                arcBase = 0.9375f;
            } else {
                offset = (float) (d - 0.9545454545454546d);
                arcBase = 0.984375f;
            }
            f = (7.5625f * offset * offset) + arcBase;
        }
        // At f 1 the input 1.0 lands on the last arc, offset 0.04545, giving 1.0 and a final 1.0.
        return (f * 0.5f) + 0.5f;
    }
}
