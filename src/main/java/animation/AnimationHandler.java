/*
 * Declares a per-thread handler slot, a map of start times keyed by object and a list of
 * callbacks, with no logic of its own.
 */
package animation;

import android.util.ArrayMap;

import java.util.ArrayList;

public final class AnimationHandler {
    public static final ThreadLocal<AnimationHandler> threadInstance = new ThreadLocal<>();
    public final ArrayMap<Object, Long> startTimes = new ArrayMap<>();
    public final ArrayList<Object> callbacks = new ArrayList<>();

    public final class Callback {
    }
}
