package se;

import java.util.concurrent.TimeUnit;

/** Duration checks for the HTTP client's timeouts. */
public final class d_2 {
    /** The duration in milliseconds; 0 means none. Throws on a negative, too large or sub-millisecond duration. */
    public static int b(long duration, TimeUnit unit) {
        if (duration < 0) {
            throw new IllegalStateException("timeout < 0");
        }
        long millis = unit.toMillis(duration);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("timeout too large.");
        }
        if (millis == 0 && duration > 0) {
            throw new IllegalArgumentException("timeout too small.");
        }
        return (int) millis;
    }
}
