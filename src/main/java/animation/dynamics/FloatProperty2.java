package animation.dynamics;

/**
 * Get/set pair that lets an animation drive one float on any target object.
 */
public abstract class FloatProperty2 {
    /**
     * Returns current value from the given object.
     */
    public abstract float getValue(final Object object);

    /**
     * Sets the new value on the given object.
     */
    public abstract void setValue(final Object object, final float value);
}
