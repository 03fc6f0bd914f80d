/*
 * Abstract class whose a() returns a disposable nested a_2. Subclasses of a_2 implement b, and the
 * one-argument a passes its runnable to b with TimeUnit.NANOSECONDS as the unit.
 */
package qb;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public abstract class i_2 {

    static {
        long tolerance = Long.getLong("rx2.scheduler.drift-tolerance", 15).longValue();
        TimeUnit.MINUTES.toNanos(tolerance);
    }

    @NonNull
    public abstract a_2 a();

    public abstract static class a_2 implements Disposable {
        public abstract Disposable b(@NonNull Runnable runnable, @NonNull TimeUnit timeUnit);

        public a_2() {
        }

        @NonNull
        public Disposable a(@NonNull Runnable runnable) {
            return b(runnable, TimeUnit.NANOSECONDS);
        }
    }
}
