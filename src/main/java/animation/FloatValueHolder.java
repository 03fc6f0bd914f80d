/*
 * Mutable box for one float, handed to animation constructors.
 */
package animation;

public final class FloatValueHolder {
    public float value;

    public FloatValueHolder() {
    }
}
