package animation.dynamics;

/**
 * The detailed settings of a physical spring: natural frequency, damping ratio and final
 * position.
 *
 * <p>Note that the mass is always defined as one (unit).
 */
public final class SpringForce {
    // Natural frequency
    public double angularFrequency = Math.sqrt(1500.0);
    /**
     * With the default frequency √1500 ≈ 38.7 rad/s, a ratio of 0.5 is underdamped; the damped
     * frequency is about 38.7·√0.75 ≈ 33.5 rad/s.
     */
    public double dampingRatio = 0.5;

    // Below these the spring is considered to be at rest.
    public double valueThreshold;
    /**
     * Both are compared with a strict <, so a threshold of 0 never counts as at rest.
     */
    public double velocityThreshold;

    // Cached values that are only calculated once spring has been initialized.
    public double dampedFrequency;
    public double overdampedRoot1, overdampedRoot2;

    // Final position of the spring.
    public double finalPosition;

    // Initialization flag
    public boolean initialized = false;

    // Reusable PositionVelocity object to reduce allocation.
    public final DynamicAnimation2.PositionVelocity lastState = new DynamicAnimation2.PositionVelocity();
    public SpringForce() {
        // Double.MAX_VALUE means the final position is unset; computeState throws rather than run
        // with it.
        finalPosition = Double.MAX_VALUE;
    }
    /**
     * Constructs a spring with the given final position.
     *
     * @param finalPosition of the spring
     */
    public SpringForce(final float finalPosition) {
        this.finalPosition = finalPosition;
    }

    /**
     * Computes and returns the next ani. state after the given elapsed time based on the current
     * spring state. The current state is given as the position parameter and the velocity
     * parameter. The elapsed time, i.e. the time since last frame should be given as the
     * deltaT parameter.
     */
    public final DynamicAnimation2.PositionVelocity computeState(final double position, final double velocity, final long deltaT) {
        // Roots and frequency are computed on the first call only. Changing dampingRatio or
        // angularFrequency afterwards does not update them.
        if (!initialized) {
            if (finalPosition == Double.MAX_VALUE) {
                throw new IllegalStateException("Error: Final position of the spring must be set"
                        + " before the animation starts");
            }
            // A dampingRatio of exactly 1 caches nothing, because the critical branch needs no
            // roots.
            if (dampingRatio > 1) { // over damped
                // r = −ζω ± ω√(ζ²−1). Both roots are negative, so both terms decay.
                overdampedRoot1 =
                        -dampingRatio
                                * angularFrequency
                                + angularFrequency
                                * Math.sqrt(dampingRatio * dampingRatio - 1);
                overdampedRoot2 =
                        -dampingRatio
                                * angularFrequency
                                - angularFrequency
                                * Math.sqrt(dampingRatio * dampingRatio - 1);
            } else if (dampingRatio >= 0 && dampingRatio < 1) { // under damped
                dampedFrequency =
                        angularFrequency
                                * Math.sqrt(1 - dampingRatio * dampingRatio);
            }

            initialized = true;
        }

        // For example, a deltaT of 16 ms becomes 0.016 s.
        final double deltaTSeconds = deltaT / 1_000.0;
        // The motion is solved relative to the target; finalPosition is added back at the end.
        final double dist = position - finalPosition;
        double newPosition;
        double newVelocity;
        if (dampingRatio > 1) { // overdamped
            // c1 and c2 fit x(0)=dist and x'(0)=velocity to c1·e^(r2·t) + c2·e^(r1·t).
            final double coeff1 =
                    dist - (overdampedRoot2 * dist - velocity) / (overdampedRoot2 - overdampedRoot1);
            final double coeff2 =
                    (dist * overdampedRoot2 - velocity) / (overdampedRoot2 - overdampedRoot1);
            newPosition =
                    coeff1 * Math.pow(Math.E, overdampedRoot2 * deltaTSeconds)
                            + coeff2 * Math.pow(Math.E, overdampedRoot1 * deltaTSeconds);
            newVelocity =
                    coeff1 * overdampedRoot2 * Math.pow(Math.E, overdampedRoot2 * deltaTSeconds)
                            + coeff2
                            * overdampedRoot1
                            * Math.pow(Math.E, overdampedRoot1 * deltaTSeconds);
        } else if (dampingRatio == 1) { // critically damped
            final double coeff1 = dist;
            // In x(t) = (c1 + c2·t)·e^(−ωt), c1 = dist and c2 = v + ω·dist match the initial
            // velocity.
            final double coeff2 = velocity + angularFrequency * dist;
            newPosition =
                    (coeff1 + coeff2 * deltaTSeconds)
                            * Math.pow(Math.E, -angularFrequency * deltaTSeconds);
            newVelocity =
                    -angularFrequency
                            * newPosition
                            + Math.pow(Math.E, -angularFrequency * deltaTSeconds)
                            * coeff2;
        } else { // underdamped
            final double coeff1 = dist;
            // In x(t) = e^(−ζωt)·(c1·cos ωd·t + c2·sin ωd·t), c2 is chosen so that x'(0) equals
            // velocity.
            final double coeff2 =
                    (1 / dampedFrequency)
                            * ((dampingRatio * angularFrequency * dist) + velocity);
            final double cosCoeff = Math.cos(dampedFrequency * deltaTSeconds);
            final double sinCoeff = Math.sin(dampedFrequency * deltaTSeconds);
            newPosition =
                    Math.pow(Math.E, -dampingRatio * angularFrequency * deltaTSeconds)
                            * (coeff1 * cosCoeff + coeff2 * sinCoeff);
            newVelocity =
                    -angularFrequency * newPosition * dampingRatio
                            + Math.pow(Math.E, -dampingRatio * angularFrequency * deltaTSeconds)
                            * (-dampedFrequency * coeff1 * sinCoeff
                            + dampedFrequency * coeff2 * cosCoeff);
        }

        // Returns the shared lastState. The next call overwrites it, so callers must copy any
        // fields they keep.
        this.lastState.position = 
                (float) (newPosition + finalPosition);
        this.lastState.velocity = (float) newVelocity;
        return this.lastState;
    }

}
