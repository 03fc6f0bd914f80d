/*
 * Drives scrolling on two OverScrollAxis objects, one for each direction, and update advances them
 * one step per call. state picks the mode: 0 moves both axes from start to target along a
 * viscous-fluid curve over the horizontal axis's duration, 1 lets each axis update itself until it
 * stops, and other values do nothing. startScroll sets mode 1 and starts spring-back on both axes,
 * and isFinished reports when both axes are done. The nested spline class builds its 101-entry
 * lookup tables once, when the class loads.
 */
package overscroll;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public final class OverScroller {
    public final boolean enabled;
    public final OverScrollAxis horizontal;
    /**
     * The constructor leaves this at 0, the interpolated mode, until startScroll sets 1.
     */
    public int state;
    public final OverScrollAxis vertical;
    public final Interpolator interpolator = new ViscousFluidInterpolator();

    public static class OverScrollSpline {
        public static final float[] SPLINE_POSITIONS;
        public static final float[] SPLINE_TIMES;
        public double current;
        public int duration;
        public boolean finished;
        public double finish;
        public int splineState;
        public double start;
        public long startTime;
        public double velocity;

        static {
            Math.log(0.78d);
            Math.log(0.9d);
            SPLINE_POSITIONS = new float[101];
            SPLINE_TIMES = new float[101];
            // Both bisections keep their lower bound from the previous sample.
            float alphaMin = 0.0f;
            float betaMin = 0.0f;
            // For each i, bisection finds the curve parameter at which the first cubic equals
            // i/100 and stores the second cubic at that parameter in SPLINE_POSITIONS. The inner
            // loop swaps the roles of the two cubics to fill SPLINE_TIMES.
            for (int i = 0; i < 100; i++) {
                float target = i / 100.0f;
                float alphaMax = 1.0f;
                while (true) {
                    float alpha = ((alphaMax - alphaMin) / 2.0f) + alphaMin;
                    float oneMinusAlpha = 1.0f - alpha;
                    float alphaCoef = alpha * 3.0f * oneMinusAlpha;
                    float alphaCubed = alpha * alpha * alpha;
                    float x = (((alpha * 0.35000002f) + (oneMinusAlpha * 0.175f)) * alphaCoef) + alphaCubed;
                    // Bisection stops within 1e-5 of the target. Targets rise with i, so a lower
                    // bound carried over from the previous sample stays at or below the new root.
                    if (Math.abs(x - target) < 1.0E-5d) {
                        SPLINE_POSITIONS[i] = (((oneMinusAlpha * 0.5f) + alpha) * alphaCoef) + alphaCubed;
                        float betaMax = 1.0f;
                        while (true) {
                            float beta = ((betaMax - betaMin) / 2.0f) + betaMin;
                            float oneMinusBeta = 1.0f - beta;
                            float betaCoef = beta * 3.0f * oneMinusBeta;
                            float betaCubed = beta * beta * beta;
                            float y = (((oneMinusBeta * 0.5f) + beta) * betaCoef) + betaCubed;
                            if (Math.abs(y - target) < 1.0E-5d) {
                                SPLINE_TIMES[i] = (((beta * 0.35000002f) + (oneMinusBeta * 0.175f)) * betaCoef) + betaCubed;
                                break;
                            } else if (y > target) {
                                betaMax = beta;
                            } else {
                                betaMin = beta;
                            }
                        }
                        break;
                    } else if (x > target) {
                        alphaMax = alpha;
                    } else {
                        alphaMin = alpha;
                    }
                }
            }
            // The loop fills only indexes 0 to 99, so the endpoints are set to 1 directly.
            SPLINE_TIMES[100] = 1.0f;
            SPLINE_POSITIONS[100] = 1.0f;
        }
    }

    public static final class ViscousFluidInterpolator implements Interpolator {
        public static final float normalization;
        public static final float offset;

        static {
            // Scaling by the inverse of viscousFluid(1) makes the interpolator reach 1 at input 1.
            // The offset is 1 - value/value, which is zero apart from float rounding.
            float value = viscousFluid(1.0f);
            float inverse = 1.0f / value;
            normalization = inverse;
            offset = 1.0f - (value * inverse);
        }

        public static float viscousFluid(float x) {
            // Input is stretched by 8. Below 1/8 the curve is x - 1 + e^-x, which starts flat at
            // 0; above that it rises toward 1 exponentially, and both pieces equal e^-1 where they
            // meet.
            float scaled = x * 8.0f;
            if (scaled < 1.0f) {
                return scaled - (1.0f - ((float) Math.exp(-scaled)));
            }
            return (1.0f - (float) Math.exp(1.0f - scaled)) * 0.63212055f + 0.36787945f;
        }

        @Override // android.animation.TimeInterpolator
        public final float getInterpolation(float input) {
            float interpolated = viscousFluid(input) * normalization;
            // Zero input stays at zero, and only positive results get the offset.
            return interpolated > 0.0f ? interpolated + offset : interpolated;
        }
    }

    public OverScroller(Context context) {
        this.enabled = true;
        this.horizontal = new OverScrollAxis(context);
        this.vertical = new OverScrollAxis(context);
    }

    public final void update() {
        if (isFinished()) {
            return;
        }
        int mode = this.state;
        OverScrollAxis horizontalAxis = this.horizontal;
        OverScrollAxis verticalAxis = this.vertical;
        if (mode != 0) {
            if (mode != 1) {
                // Mode 2 does nothing beyond the null checks that getClass performs.
                if (mode == 2) {
                    horizontalAxis.getClass();
                    verticalAxis.getClass();
                    return;
                }
                return;
            }
            // Axes that are already finished are skipped. An axis is finished only when its update
            // and its continueWhenFinished both return false.
            if (!horizontalAxis.finished && !horizontalAxis.update() && !horizontalAxis.continueWhenFinished()) {
                horizontalAxis.finish();
            }
            if (!verticalAxis.finished && !verticalAxis.update() && !verticalAxis.continueWhenFinished()) {
                verticalAxis.finish();
                return;
            }
            return;
        }
        // In mode 0, time since the horizontal axis started is the clock for both axes. Example:
        // with duration 200 and 100 ms elapsed, the input is 0.5 and the curve gives about 0.969,
        // so an axis going from 0 to 100 gets current 97.
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - horizontalAxis.startTime;
        int duration = horizontalAxis.duration;
        if (elapsed < duration) {
            float interpolation = this.interpolator.getInterpolation(((float) elapsed) / duration);
            double horizontalStart = horizontalAxis.start;
            horizontalAxis.current = horizontalStart + Math.round(interpolation * (horizontalAxis.target - horizontalStart));
            double verticalStart = verticalAxis.start;
            verticalAxis.current = verticalStart + Math.round(interpolation * (verticalAxis.target - verticalStart));
            return;
        }
        // Once elapsed reaches the duration, both axes are marked finished together.
        horizontalAxis.finish();
        verticalAxis.finish();
    }

    public final boolean isFinished() {
        return this.horizontal.finished && this.vertical.finished;
    }

    /**
     * The horizontal axis gets fromX with 0 and the vertical axis gets fromY with toY. Both
     * springBack calls run because each result is stored before the OR, and the method returns
     * true if either of them does.
     */
    public final boolean startScroll(int fromX, int fromY, int toY) {
        this.state = 1;
        boolean horizontalStarted = this.horizontal.springBack(fromX, 0);
        boolean verticalStarted = this.vertical.springBack(fromY, toY);
        return horizontalStarted || verticalStarted;
    }
}
