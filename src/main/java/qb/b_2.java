/*
 * Abstract Reactive Streams publisher whose subclasses implement b to do the subscribing. a wraps
 * that call so that any failure reaches the caller only as a NullPointerException.
 */
package qb;

import io.reactivex.annotations.BackpressureKind;
import io.reactivex.annotations.BackpressureSupport;
import io.reactivex.annotations.SchedulerSupport;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public abstract class b_2<T> implements Publisher<T> {
    /**
     * Read once at class load from the rx2.buffer-size system property, default 128. It is clamped
     * to at least 1, so a zero or negative setting gives 1.
     */
    public static final int a_5 = Math.max(1, Integer.getInteger("rx2.buffer-size", 128).intValue());

    public abstract void b(Subscriber<? super T> subscriber);

    @BackpressureSupport(BackpressureKind.SPECIAL)
    @SchedulerSupport(SchedulerSupport.NONE)
    public final void a(e_2<? super T> subscriber) {
        try {
            b(subscriber);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable th) {
            // Fatal errors are rethrown here. Any other error is reported to RxJavaPlugins and
            // then wrapped in a NullPointerException that keeps the original as its cause.
            Exceptions.throwIfFatal(th);
            RxJavaPlugins.onError(th);
            NullPointerException nullPointerException = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            nullPointerException.initCause(th);
            throw nullPointerException;
        }
    }
}
