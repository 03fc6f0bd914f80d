/*
 * Runs per-frame animation callbacks for one thread. Each Choreographer frame reaches
 * CallbackQueue.dispatchAnimationFrame, which reads the uptime clock and walks callbacks in order.
 * Entries listed in delayedStartTimes wait until their time has passed. Removal nulls a slot and
 * sets listDirty, so the list is compacted only after the walk. The handler posts the next frame
 * again while any callback remains.
 */
package animation.dynamics;

import android.os.SystemClock;
import android.view.Choreographer;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;

import androidx.collection.ArrayMap;

/**
 * Dispatches frame callbacks to the registered animations on every Choreographer frame,
 * one handler per thread.
 */

public final class AnimationHandler {

    /**
     * Holds at most one handler per thread; the slot starts empty on each thread, so a caller must
     * set a handler before using it.
     */
    public static final ThreadLocal<AnimationHandler> THREAD_HANDLER = new ThreadLocal<>();
    // Callbacks that must not run before the stored time.
    public final ArrayMap<AnimationFrameCallback, Long> delayedStartTimes = new ArrayMap<>();
    public final ArrayList<AnimationFrameCallback> callbacks = new ArrayList<>();
    public final CallbackQueue callbackQueue = new CallbackQueue();
    // Set when callbacks contains removed (null) entries.
    public boolean listDirty = false;

    /** Connects the frame provider to the handler that owns this queue. */
    public final class CallbackQueue {
        void dispatchAnimationFrame() {
            final long currentTime = SystemClock.uptimeMillis();
            AnimationHandler.this.doAnimationFrame(currentTime);
        }
    }

    /**
     * frameTime goes unchanged to every callback, while the delay check uses a fresh uptime
     * reading; both values are uptime milliseconds.
     */
    private void doAnimationFrame(final long frameTime) {
        final long currentTime = SystemClock.uptimeMillis();
        for (int i = 0; i < callbacks.size(); i++) {
            final AnimationFrameCallback callback = callbacks.get(i);
            if (callback == null) continue;
            final Long startTime = delayedStartTimes.getOrDefault(callback, null);
            if (startTime != null) {
                // The start time must be strictly earlier: with a start of 1000, a frame at 1000
                // skips the callback, and one at 1016 runs it and drops its delay entry so later
                // frames skip the lookup.
                if (startTime < currentTime) {
                    delayedStartTimes.remove(callback);
                    callback.doAnimationFrame(frameTime);
                }
            } else {
                callback.doAnimationFrame(frameTime);
            }
        }
        // Walks backwards so that remove(i) never skips the element after a removed one.
        if (listDirty) {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                if (callbacks.get(i) == null) {
                    callbacks.remove(i);
                }
            }
            listDirty = false;
        }
        // Posting stops once the list is empty, which ends the frame loop until another post is
        // made.
        if (callbacks.size() > 0) {
            if (frameProvider == null) {
                frameProvider = new ChoreographerFrameProvider(callbackQueue);
            }
            frameProvider.choreographer.postFrameCallback(frameProvider.frameCallback);
        }
    }

    public abstract static class FrameCallbackProvider {
        public final CallbackQueue scheduler;

        public FrameCallbackProvider(final CallbackQueue scheduler) {
            this.scheduler = scheduler;
        }
    }

    /**
     * Choreographer.getInstance binds to the Looper of the thread that creates this provider, and
     * the same FrameCallback object is reused for every post.
     */
    @RequiresApi(16)
    public static final class ChoreographerFrameProvider extends FrameCallbackProvider {
        public final Choreographer choreographer = Choreographer.getInstance();
        public final FrameCallbackImpl frameCallback = new FrameCallbackImpl();

        public ChoreographerFrameProvider(final CallbackQueue scheduler) {
            super(scheduler);
        }

        private final class FrameCallbackImpl implements Choreographer.FrameCallback {
            @Override
            public final void doFrame(final long frameTimeNanos) {
                // frameTimeNanos is ignored; the dispatch reads its own clock instead.
                scheduler.dispatchAnimationFrame();
            }
        }
    }


    public interface AnimationFrameCallback {
        /**
         * Callback function for ani. updates.
         *
         * @param frameTime global, shared frame time for all ani.
         * @return true once the ani. has ended.
         */
        boolean doAnimationFrame(final long frameTime);
    }
    /**
     * Created lazily on the first frame that needs posting again, and null until then.
     */
    public ChoreographerFrameProvider frameProvider;
}
