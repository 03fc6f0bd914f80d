package motion;

import animation.FloatValueHolder;
import animation.dynamics.FloatProperty2;

/**
 * The property an animation drives when it is given only a target: the value of a
 * FloatValueHolder.
 */
public final class MotionProperties {
    public static final FloatProperty2 ANIMATED_PROPERTY = new FloatProperty2() {
        @Override
        public float getValue(Object object) {
            return ((FloatValueHolder) object).value;
        }

        @Override
        public void setValue(Object object, float value) {
            ((FloatValueHolder) object).value = value;
        }
    };
}
