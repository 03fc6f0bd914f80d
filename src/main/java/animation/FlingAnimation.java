/*
 * Runs a fling. Each frame decays the velocity by friction, moves the position, clamps it to the
 * bounds and reports whether the fling is over. FlingModel holds the friction, the stop threshold
 * and a scratch state reused on every frame. On the ending frame the position is written into the
 * scroller handle, which must be a SplineScroller.
 */
package animation;

import overscroll.OverScroller;
import overscroll.SplineScroller;

public final class FlingAnimation extends ValueAnimation<FlingAnimation> {
    public final FlingModel model = new FlingModel();
    public final ScrollerHandle scroller;

    public static final class FlingModel {
        public float minVisibleChange;
        public float deceleration = -4.2f;
        /**
         * Defaults to 0, which makes the per-frame decay factor 1, so the velocity never shrinks
         * until friction is set.
         */
        public double friction;
        public final ValueAnimation.PositionVelocity state = new ValueAnimation.PositionVelocity();
    }

    public interface ScrollerHandle {}

    public FlingAnimation(FloatValueHolder floatValueHolder, ScrollerHandle scroller) {
        super(floatValueHolder);
        // Example: a minimumVisibleChange of 1 gives a stop threshold of 1 × 0.75 × 62.5 = 46.875.
        this.model.minVisibleChange = this.minimumVisibleChange * 0.75f * 62.5f;
        this.scroller = scroller;
    }

    @Override
    public final void setValue(float value) {
        // Stores the argument as the velocity, not the position.
        this.velocity = value;
    }

    @Override
    public final void setMaxValue(float max) {
        this.maxValue = max;
    }

    @Override
    public final void setMinValue(float min) {
        this.minValue = min;
    }

    @Override
    public final boolean doAnimationFrame(long frameTime) {
        float position = this.position;
        float velocity = this.velocity;
        FlingModel model = this.model;
        // Steps are capped at 16 ms, so a frameTime of 40 advances only 0.016 s.
        long deltaMs = Math.min(frameTime, 16L);
        double damping = 1.0 - model.friction;
        float deltaSeconds = deltaMs / 1000.0f;
        // Example: friction 0.5 over 0.016 s scales a velocity of 1000 to about 989.
        float currentVelocity = (float) (Math.pow(damping, deltaSeconds) * velocity);
        PositionVelocity state = model.state;
        state.velocity = currentVelocity;
        state.position = (deltaSeconds * currentVelocity) + position;
        // Snapping a slow velocity to zero lets the end test below stop the fling.
        if (Math.abs(currentVelocity) < model.minVisibleChange) {
            state.velocity = 0.0f;
        }
        float newPosition = state.position;
        this.position = newPosition;
        float newVelocity = state.velocity;
        this.velocity = newVelocity;

        // Leaving a bound ends the fling at that bound, whatever velocity remains.
        if (newPosition < this.minValue) {
            this.position = this.minValue;
            return true;
        }

        if (newPosition > this.maxValue) {
            this.position = this.maxValue;
            return true;
        }

        if (!(newPosition >= this.maxValue) && !(newPosition <= this.minValue)
                && !(Math.abs(newVelocity) < model.minVisibleChange)) {
            return false;
        }

        ScrollerHandle scrollerHandle = this.scroller;
        int computedPosition = (int) this.position;
        // A handle of any other type throws ClassCastException here. Otherwise finish becomes the
        // truncated position offset by the scroller's start.
        OverScroller.OverScrollSpline fp = (SplineScroller) scrollerHandle;
        fp.finish = computedPosition + (int) fp.start;
        fp.finished = false;
        return true;
    }

    public final float getFinalPosition() {
        float velocitySign = Math.signum(this.velocity);
        float currentPosition = this.position;
        float velocity = this.velocity;
        FlingModel model = this.model;

        float deceleration = model.deceleration;
        // Example: position 0, velocity 420, threshold 42 and deceleration -4.2 give 0 + 100 - 10
        // = 90.
        float calculation = (currentPosition - ((velocity / deceleration))) +
                ((velocitySign * model.minVisibleChange) / deceleration);

        return calculation;
    }

    public final void setMinVisibleChange(float minVisibleChange) {
        // Overwrites the threshold set by the constructor; 0.5 becomes 31.25.
        model.minVisibleChange = minVisibleChange * 62.5f;
    }
}
