/*
 * Times named intervals: push stores the current elapsedRealtime under a name, and pop removes it
 * and logs the elapsed milliseconds. Entries are matched by name, not by stack order, and
 * Holder.INSTANCE gives one shared instance.
 */
package app.ble3;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class TimerStack {

    public final ConcurrentHashMap timers;
    private static final String TAG = "TimerStack";

    public static final class Holder {
        /**
         * Created when Holder is first used, and JVM class initialisation ensures this happens
         * only once.
         */
        public static final TimerStack INSTANCE = new TimerStack();
    }

    public TimerStack() {
        timers = new ConcurrentHashMap();
    }

    public final void pop(String timerName) {
        if (TextUtils.isEmpty(timerName)) {
            return;
        }
        try {
            ConcurrentHashMap concurrentHashMap = this.timers;
            if (concurrentHashMap.containsKey(timerName)) {

                Object storedStart = concurrentHashMap.remove(timerName);
                long startTime = (Long) storedStart;
                long now = SystemClock.elapsedRealtime();
                // For example, a push at 10000 ms and a pop at 10250 ms logs "name end: 250".
                Logger2.debug(TAG, timerName + " end: " + (now - startTime));
            } else {
                Logger2.debug(TAG, timerName.concat(" does not exist"));
            }
        } catch (Exception e) {
            Logger2.errorWithThrowable(TAG, "pop error: ", e);
        }
    }

    public final void push(String timerName) {
        if (TextUtils.isEmpty(timerName)) {
            return;
        }
        
        try {
            long startTime = SystemClock.elapsedRealtime();
            Long lValueOf = Long.valueOf(startTime);
            // put replaces any existing start for the same name, so a repeated push restarts that
            // timer and a single pop ends it.
            this.timers.put(timerName, lValueOf);
            Logger2.debug(TAG, timerName.concat(" start"));
        } catch (Exception e) {
            Logger2.errorWithThrowable(TAG, "push error: ", e);
        }
    }
}
