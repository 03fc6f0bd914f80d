/*
 * Drives a value toward a SpringForce target. start validates the spring and derives its stop
 * thresholds. Each frame then advances the closed-form spring solution, clamps the value to the
 * bounds and ends once both speed and distance are small. A target left in pendingFinalPosition
 * takes effect halfway through the next frame.
 */
package animation;

public final class SpringAnimation extends ValueAnimation<SpringAnimation> {
    /**
     * Must be set before start, which throws otherwise.
     */
    public SpringForce spring;
    /**
     * Float.MAX_VALUE marks that no target change is pending.
     */
    public float pendingFinalPosition = Float.MAX_VALUE;

    @Override
    public final void start() {
        SpringForce spring = this.spring;
        if (spring == null) {
            throw new UnsupportedOperationException(
                    "Incomplete SpringAnimation: Either final position or a spring force needs to be set.");
        }
        double finalPosition = (float) spring.finalPosition;
        if (finalPosition > this.maxValue) {
            throw new UnsupportedOperationException(
                    "Final position of the spring cannot be greater than the max value.");
        }
        if (finalPosition < this.minValue) {
            throw new UnsupportedOperationException(
                    "Final position of the spring cannot be less than the min value.");
        }
        // Example: a minimumVisibleChange of 0.002 gives a position threshold of 0.0015 and a
        // velocity threshold of 0.09375.
        spring.velocityThreshold =
                (spring.positionThreshold = Math.abs((double) (this.minimumVisibleChange * 0.75f))) * 62.5;

        super.start();
    }

    @Override
    public final boolean doAnimationFrame(long frameTime) {
        if (this.pendingFinalPosition != Float.MAX_VALUE) {
            double finalPosition = spring.finalPosition;
            double position = this.position;
            double velocity = this.velocity;
            // Integer halving drops one millisecond on odd frames, so 17 ms gives two steps of 8
            // ms.
            long half = frameTime / 2;
            PositionVelocity state = spring.computePositionAndVelocity(position, velocity, half);
            this.spring.finalPosition = this.pendingFinalPosition;
            this.pendingFinalPosition = Float.MAX_VALUE;
            // The arguments are read from the shared result object before this call overwrites it.
            PositionVelocity secondState = this.spring.computePositionAndVelocity(state.position, state.velocity, half);
            this.position = secondState.position;
            this.velocity = secondState.velocity;
        } else {
            // 使用 computePositionAndVelocity 计算动画在弹簧下的当前值。
            PositionVelocity state = this.spring.computePositionAndVelocity(
                    this.position,
                    this.velocity,
                    frameTime);

            // 将计算出的值赋值给动画的当前值。
            this.position = state.position;
            this.velocity = state.velocity;
        }

        // 我们需要确保动画的当前值永远不会超过最小值或最大值。
        this.position = Math.max(this.position, this.minValue);
        this.position = Math.min(this.position, this.maxValue);

        float currentPosition = this.position;
        float currentVelocity = this.velocity;
        SpringForce springForce = this.spring;
        // The frame continues unless speed and distance to the target are both under their
        // thresholds.
        if (!(Math.abs(currentVelocity) < springForce.velocityThreshold)
                || !(Math.abs(currentPosition - ((float) springForce.finalPosition)) < springForce.positionThreshold)) {
            return false;
        }
        // 动画结束，将动画值设为弹簧的最终值。
        this.position = (float) this.spring.finalPosition;
        this.velocity = 0.0f;
        return true;
    }

    public SpringAnimation(FloatValueHolder floatValueHolder) {
        super(floatValueHolder);
    }
}
