package utils;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Exponential backoff: interval n is baseMillis * multiplier^n, capped at maxBackoffMillis; with
 * jitter it is drawn from the upper half of that. attempts is kept by the caller.
 */
public final class AbstractChannel {
    public final long baseMillis;
    public final long maxBackoffMillis;
    public final int multiplier;
    public final boolean jitter;
    public long attempts;

    public AbstractChannel(Builder builder) {
        this.baseMillis = builder.baseMillis;
        this.maxBackoffMillis = builder.maxBackoffMillis;
        this.multiplier = builder.multiplier;
        this.jitter = builder.jitter;
    }

    public long nextInterval(long attempt) {
        long interval = baseMillis;
        for (long i = 0; i < attempt && interval < maxBackoffMillis; i++) {
            interval *= multiplier;
        }
        interval = Math.min(interval, maxBackoffMillis);
        return jitter ? interval / 2 + ThreadLocalRandom.current().nextLong(interval / 2 + 1) : interval;
    }

    public static final class Builder {
        public long baseMillis;
        public long maxBackoffMillis;
        public int multiplier;
        public boolean jitter;
    }
}
