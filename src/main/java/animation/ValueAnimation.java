package animation;

/**
 * A value moved frame by frame between minValue and maxValue (FlingAnimation, SpringAnimation):
 * start takes the holder's value as the starting position, each doAnimationFrame advances
 * position and velocity and returns true once the animation has ended.
 */
public abstract class ValueAnimation<T extends ValueAnimation<T>> {
    public final FloatValueHolder holder;
    public float position;
    public float velocity;
    public float maxValue = Float.MAX_VALUE;
    public float minValue = -Float.MAX_VALUE;
    public float minimumVisibleChange = 1.0f;
    public boolean running;

    public static final class PositionVelocity {
        public float position;
        public float velocity;
    }

    public ValueAnimation(FloatValueHolder holder) {
        this.holder = holder;
    }

    public void setValue(float value) {
        this.position = value;
    }

    public void setMaxValue(float max) {
        this.maxValue = max;
    }

    public void setMinValue(float min) {
        this.minValue = min;
    }

    public void start() {
        if (!running) {
            running = true;
            position = holder.value;
        }
    }

    public abstract boolean doAnimationFrame(long frameTime);
}
