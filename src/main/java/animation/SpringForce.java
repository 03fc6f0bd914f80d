/*
 * Solves a damped spring in closed form. From a position, a velocity and the elapsed milliseconds,
 * it returns where the value is relative to finalPosition. The roots or damped frequency for the
 * damping ratio are computed once on first use, and again after setStiffness clears initialized.
 * Every call writes into the same result object.
 */
package animation;

public final class SpringForce {
    /**
     * Square root of the stiffness; the default of 1500 gives about 38.73.
     */
    public double naturalFrequency = Math.sqrt(1500.0);
    public double dampingRatio = 0.5;
    /**
     * Elapsed time is divided by this, so 16 ms becomes 0.016 s.
     */
    public double timeScale = 1000.0;
    public boolean initialized = false;
    /**
     * Double.MAX_VALUE means unset, and the first computation throws while it remains.
     */
    public double finalPosition = Double.MAX_VALUE;
    public double dampedFrequency;
    public double overdampedRoot1;
    public double overdampedRoot2;
    /**
     * Returned by every call, so a caller must read it before calling again.
     */
    public final ValueAnimation.PositionVelocity result = new ValueAnimation.PositionVelocity();
    public double positionThreshold;
    public double velocityThreshold;

    public final void setStiffness(float stiffness) {
        if (stiffness <= 0.0f) {
            throw new IllegalArgumentException("Spring stiffness constant must be positive.");
        }
        // Example: a stiffness of 100 gives a natural frequency of 10. Clearing initialized makes
        // the next computation redo the cached roots.
        this.naturalFrequency = Math.sqrt((double) stiffness);
        this.initialized = false;
    }

    public final ValueAnimation.PositionVelocity computePositionAndVelocity(
            double lastPosition, double lastVelocity, long timeElapsed) {
        if (!this.initialized) {
            if (this.finalPosition == Double.MAX_VALUE) {
                throw new IllegalStateException("Error: Final position of the spring must be set before the animation starts");
            }
            double ratio = this.dampingRatio;
            if (ratio > 1.0) {
                double frequency = this.naturalFrequency;
                // Example: ratio 2 and frequency 10 give roots of about -2.68 and -37.32.
                this.overdampedRoot1 = Math.sqrt((ratio * ratio) - 1.0) * frequency + -ratio * frequency;
                double ratioAgain = this.dampingRatio;
                double frequencyAgain = this.naturalFrequency;
                this.overdampedRoot2 = -ratioAgain * frequencyAgain
                        - Math.sqrt((ratioAgain * ratioAgain) - 1.0) * frequencyAgain;
            } else if (ratio >= 0.0 && ratio < 1.0) {
                double frequency = this.naturalFrequency;
                // With the default ratio of 0.5 and a frequency of about 38.73, this gives about
                // 33.54.
                this.dampedFrequency = Math.sqrt(1.0 - (ratio * ratio)) * frequency;
            }
            this.initialized = true;
        }

        double timeInSeconds = ((double) timeElapsed) / this.timeScale;
        // Works on the offset from the target; the target is added back at the end.
        double positionDiff = lastPosition - this.finalPosition;

        double finalPos, finalVel;
        double damping = this.dampingRatio;

        if (damping > 1) {
            // Overdamped
            double root1 = overdampedRoot1;
            double root2 = overdampedRoot2;
            // The coefficients make the offset equal positionDiff and its rate equal lastVelocity
            // at time zero.
            double coeffA = positionDiff - (root2 * positionDiff - lastVelocity) / (root2 - root1);
            double coeffB = (positionDiff * root2 - lastVelocity) / (root2 - root1);
            finalPos = Math.pow(Math.E, root1 * timeInSeconds) * coeffB
                    + Math.pow(Math.E, root2 * timeInSeconds) * coeffA;
            finalVel = Math.pow(Math.E, root1 * timeInSeconds) * (coeffB * root1)
                    + Math.pow(Math.E, root2 * timeInSeconds) * (coeffA * root2);
        } else if (damping == 1) {
            // Critically-damped
            double naturalFreq = naturalFrequency;
            // The offset follows (x0 + (w·x0 + v0)·t)·e^(−w·t), with x0 the start offset, v0 the
            // start velocity and w the natural frequency.
            double velocityInitAdjusted = naturalFreq * positionDiff + lastVelocity;
            double displacement = velocityInitAdjusted * timeInSeconds + positionDiff;
            finalPos = Math.pow(Math.E, -naturalFreq * timeInSeconds) * displacement;
            finalVel = Math.pow(Math.E, -naturalFreq * timeInSeconds) * velocityInitAdjusted
                    + finalPos * -naturalFreq;
        } else {
            // Under-damped
            double dampedFreqFactor = 1.0 / dampedFrequency;
            double naturalFreq = naturalFrequency;
            // The offset follows e^(−ζw·t)·(x0·cos(wd·t) + (ζw·x0 + v0)/wd·sin(wd·t)), where wd is
            // dampedFrequency.
            double velocityTerm = (damping * naturalFreq * positionDiff + lastVelocity) * dampedFreqFactor;
            double decay = Math.pow(Math.E, -damping * naturalFreq * timeInSeconds);
            finalPos = decay * (Math.sin(dampedFrequency * timeInSeconds) * velocityTerm
                    + Math.cos(dampedFrequency * timeInSeconds) * positionDiff);
            finalVel = (Math.cos(dampedFrequency * timeInSeconds) * (velocityTerm * dampedFrequency)
                    + Math.sin(dampedFrequency * timeInSeconds) * (-dampedFrequency * positionDiff)) * decay
                    + -naturalFreq * finalPos * damping;
        }

        // Within 0.6 of the target the value snaps onto it with zero velocity, so an offset of 0.5
        // moving at 200 stops there.
        if (Math.abs(finalPos) < 0.6f) {
            finalPos = 0.0;
            finalVel = 0.0;
        }

        this.result.position = (float) (finalPos + this.finalPosition);
        this.result.velocity = (float) finalVel;
        return this.result;
    }
}
