package animation.dynamics;

/**
 * A DynamicAnimation2 moved by a SpringForce. pendingPosition is a new target taken in the middle
 * of the next frame; endRequested makes the next frame jump to the target.
 */
public final class SpringAnimation2 extends DynamicAnimation2<SpringAnimation2> {
    public SpringForce spring;
    public float pendingPosition = UNSET;
    public boolean endRequested;

    public SpringAnimation2(Object target) {
        super(target);
    }
}
