package animation.dynamics;

import android.view.View;

import androidx.annotation.RestrictTo;

import java.util.ArrayList;

import motion.MotionProperties;

/**
 *
 * <p>The animated value is set through {@link FloatProperty2} and is clamped to a minimum
 * value.</p>
 * <p> This animation can have {@link UpdateListener}s to get updates about the animated value,
 * and {@link EndListener}s for getting notified when the ani. has ended.</p>
 *
 * @param <T> subclass of DynamicAnimation2.
 */
public abstract class DynamicAnimation2<T extends DynamicAnimation2<T>>
        implements AnimationHandler.AnimationFrameCallback {

    /**
     * Sentinel for "no value" or "no pending position", compared with == elsewhere.
     */
    static final float UNSET = Float.MAX_VALUE;
    // Minimum visible change for each kind of property.
    static final float MIN_VISIBLE_CHANGE_PIXELS = 1f;
    /**
     * Alpha and scale steps below 1/256 (about 0.0039) count as invisible.
     */
    static final float MIN_VISIBLE_CHANGE_SCALE = 1f / 256;
    /**
     * Rotation steps below 0.1 degree count as invisible.
     */
    static final float MIN_VISIBLE_CHANGE_ROTATION_DEGREES = 1f / 10;

    public static final ViewProperty SCALE_X = new ViewProperty() {
        @Override
        public final float getValue(final Object object) {
            return ((View) object).getScaleX();
        }

        @Override
        public final void setValue(final Object object, final float value) {
            ((View) object).setScaleX(value);
        }
    };
    public static final ViewProperty SCALE_Y = new ViewProperty() {
        @Override
        public final float getValue(final Object object) {
            return ((View) object).getScaleY();
        }

        @Override
        public final void setValue(final Object object, final float value) {
            ((View) object).setScaleY(value);
        }
    };
    public static final ViewProperty ROTATION = new ViewProperty() {
        @Override
        public final float getValue(final Object object) {
            return ((View) object).getRotation();
        }

        @Override
        public final void setValue(final Object object, final float value) {
            ((View) object).setRotation(value);
        }
    };
    public static final ViewProperty ROTATION_X = new ViewProperty() {
        @Override
        public final float getValue(final Object object) {
            return ((View) object).getRotationX();
        }

        @Override
        public final void setValue(final Object object, final float value) {
            ((View) object).setRotationX(value);
        }
    };
    public static final ViewProperty ROTATION_Y = new ViewProperty() {
        @Override
        public final float getValue(final Object object) {
            return ((View) object).getRotationY();
        }

        @Override
        public final void setValue(final Object object, final float value) {
            ((View) object).setRotationY(value);
        }
    };
    public static final ViewProperty ALPHA = new ViewProperty() {
        @Override
        public final float getValue(final Object object) {
            return ((View) object).getAlpha();
        }

        @Override
        public final void setValue(final Object object, final float value) {
            ((View) object).setAlpha(value);
        }
    };

    /**
     * The property always comes from MotionProperties.ANIMATED_PROPERTY, and minVisibleChange
     * depends on which constant that is.
     */
    public DynamicAnimation2(final Object target) {
        final FloatProperty2 property = MotionProperties.ANIMATED_PROPERTY;
        this.target = target;
        this.property = property;
        // Identity comparison: only these exact constants select the rotation or scale thresholds;
        // any other property gets 1 pixel.
        if (property == ROTATION || property == ROTATION_X || property == ROTATION_Y) {
            minVisibleChange = MIN_VISIBLE_CHANGE_ROTATION_DEGREES;
        } else if (property == ALPHA || property == SCALE_X || property == SCALE_Y) {
            minVisibleChange = MIN_VISIBLE_CHANGE_SCALE;
        } else {
            minVisibleChange = MIN_VISIBLE_CHANGE_PIXELS;
        }
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final boolean doAnimationFrame(final long frameTime) {
        // lastUpdateTime 0 marks the first frame. It only records the time and pushes the current
        // value, with no physics step.
        if (lastUpdateTime == 0) {
            lastUpdateTime = frameTime;
            notifyUpdate(value);
            return false;
        }
        // For example, frames at 1000 ms and 1016 ms give a deltaT of 16.
        final long deltaT = frameTime - lastUpdateTime;
        lastUpdateTime = frameTime;
        // The cast inside requires this to be a SpringAnimation2; any other subclass throws
        // ClassCastException here.
        boolean finished = updateValueAndVelocity(deltaT);
        // Keeps the value within [minValue, Float.MAX_VALUE] before notifying.
        value = Math.min(value, Float.MAX_VALUE);
        value = Math.max(value, minValue);

        notifyUpdate(value);

        if (finished) endAnimation();
        return finished;
    }

    /**
     * Unregisters from this thread's handler, creating one if the thread has none.
     */
    private void endAnimation() {
        running = false;
        final ThreadLocal<AnimationHandler> handlers = AnimationHandler.THREAD_HANDLER;
        if (handlers.get() == null) {
            handlers.set(new AnimationHandler());
        }
        final AnimationHandler handler = handlers.get();
        handler.delayedStartTimes.remove(this);
        // The slot is nulled rather than removed, because the handler may be iterating its list at
        // this moment.
        final int index = handler.callbacks.indexOf(this);
        if (index >= 0) {
            handler.callbacks.set(index, null);
            handler.listDirty = true;
        }
        // Resetting to 0 makes a restart begin on the first-frame path.
        lastUpdateTime = 0;
        started = false;
        // Listeners may null their own slot during the loop. Nulls are skipped here and compacted
        // afterwards.
        for (int i = 0; i < endListeners.size(); i++) {
            if (endListeners.get(i) != null) {
                endListeners.get(i).onEnd();
            }
        }
        removeNullEntries(endListeners);
    }

    /**
     * Updates the value and velocity of the spring with the given time elapsed since previous
     * ani. frame and returns whether the spring has come to rest.
     */
    private boolean updateValueAndVelocity(final long deltaT) {
        final SpringAnimation2 animation = (SpringAnimation2) this;
        // An end request jumps straight to the final position (the pending one if set), with zero
        // velocity, and reports finished.
        if (animation.endRequested) {
            if (animation.pendingPosition != UNSET) {
                animation.spring.finalPosition = animation.pendingPosition;
                animation.pendingPosition = UNSET;
            }
            animation.value = (float) animation.spring.finalPosition;
            animation.velocity = 0f;
            animation.endRequested = false;
            return true;
        }
        // With deltaT 16, the spring runs 8 ms toward the old target and then 8 ms toward the new
        // one. With 17 it still runs 8 + 8, because of integer division.
        if (animation.pendingPosition != UNSET) {
            // Run half the step towards the old final position, the rest towards the new one.
            final SpringForce spring = animation.spring;
            final PositionVelocity halfway =
                    spring.computeState(animation.value, animation.velocity, deltaT / 2);
            spring.finalPosition = animation.pendingPosition;
            animation.pendingPosition = UNSET;
            // halfway is the spring's reused lastState. Its fields are read as arguments before
            // this call overwrites them.
            final PositionVelocity state =
                    spring.computeState(halfway.position, halfway.velocity, deltaT / 2);
            animation.value = state.position;
            animation.velocity = state.velocity;
        } else {
            final PositionVelocity state =
                    animation.spring.computeState(animation.value, animation.velocity, deltaT);
            animation.value = state.position;
            animation.velocity = state.velocity;
        }
        // Clamp before the rest test, so the test compares the value that will actually be shown.
        animation.value = Math.max(animation.value, animation.minValue);
        animation.value = Math.min(animation.value, Float.MAX_VALUE);
        final SpringForce spring = animation.spring;
        // At rest only when both speed and distance are under the spring's thresholds; it then
        // snaps exactly to the target.
        if (Math.abs(animation.velocity) < spring.velocityThreshold
                && Math.abs(animation.value - (float) spring.finalPosition) < spring.valueThreshold) {
            animation.value = (float) spring.finalPosition;
            animation.velocity = 0f;
            return true;
        }
        return false;
    }

    /**
     * The end listener that listens to end events of the animation.
     */
    public interface EndListener {

        /**
         * Called when the animation ends.
         *
         */
        void onEnd();
    }

    /**
     * The update listener to listen to value changes of the animation.
     */
    public interface UpdateListener {

        /**
         * Called whenever a new value is set to the animation plugged to this listener.
         */
        void onUpdate();
    }

    /**
     * A position and velocity pair.
     */
    public static final class PositionVelocity {
        public float position;
        public float velocity;
    }

    /**
     * A property of a {@link View}.
     */
    public abstract static class ViewProperty extends FloatProperty2 {}


    /**
     * The value is written to the target before any listener runs, so listeners see it already
     * applied.
     */
    public final void notifyUpdate(float value) {
        property.setValue(target, value);
        for (int i = 0; i < updateListeners.size(); i++) {
            if (updateListeners.get(i) != null) {
                updateListeners.get(i).onUpdate();
            }
        }
        removeNullEntries(updateListeners);
    }

    /**
     * Walks backwards so each removal leaves the unvisited indices unchanged.
     */
    private <T> void removeNullEntries(final ArrayList<T> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                list.remove(i);
            }
        }
    }


    // Target of the ani.
    public final Object target;

    // Property of the ani.
    public final FloatProperty2 property;

    // Minimum change of value that would have visual impact for the property.
    public final float minVisibleChange;



    // Internal state to hold a value/velocity pair.
    public float velocity = 0f;
    public float value = UNSET;
    public boolean running = false;
    // Min value the animated value gets clamped to.
    public final float minValue = -Float.MAX_VALUE;
    public boolean started = false;
    /**
     * 0 means no frame has been processed yet.
     */
    public long lastUpdateTime = 0;

    // Listener lists
    public final ArrayList<EndListener> endListeners = new ArrayList<>();
    public final ArrayList<UpdateListener> updateListeners = new ArrayList<>();


}
