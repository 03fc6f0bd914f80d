/*
 * Wraps a Reactive Streams subscriber so that onNext, onError and onComplete reach it one at a
 * time, even when called from several threads. A caller that finds another emission in progress
 * queues its signal in markers. The thread holding emitting drains that queue in emitLoop after
 * its own onNext. terminated is read before locking as a fast path and checked again inside the
 * lock. request and cancel go straight to the upstream subscription.
 */
package subscriber;

import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;

import io.reactivex.FlowableSubscriber;
import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class SerializedSubscriber<T> implements FlowableSubscriber<T>, Subscription {
    public final Subscriber<? super T> actual;
    public Subscription s;

    public boolean emitting;

    public AppendOnlyLinkedArrayList<Object> markers;
    public volatile boolean terminated;

    public SerializedSubscriber(Subscriber<? super T> actual) {
        this.actual = actual;
    }

    @Override
    public void onSubscribe(Subscription s) {
        // Only the first subscription that passes validation is stored, and the wrapper, not the
        // upstream, is handed downstream.
        if (SubscriptionHelper.validate(this.s, s)) {
            this.s = s;
            actual.onSubscribe(this);
        }
    }

    @Override
    public void onNext(T t) {
        if (terminated) {
            return;
        }

        // A null item is treated as a protocol error: upstream is cancelled and the error goes
        // through the normal onError path.
        if (t == null) {
            s.cancel();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }

        synchronized (this) {
            if (terminated) {
                return;
            }
            // Another thread is emitting, so the item is queued as a NotificationLite value for
            // that thread's emitLoop to deliver.
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = markers;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<Object>(4);
                    markers = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        actual.onNext(t);

        emitLoop();
    }

    @Override
    public void onError(Throwable t) {
        if (terminated) {
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;

        synchronized (this) {
            if (terminated) {
                reportError = true;
            } else {
                reportError = false;
                if (emitting) {
                    // terminated is set at once so later signals are dropped. setFirst puts the
                    // error in the first queue slot, so the draining thread meets it first and
                    // stops on it as a terminal signal.
                    terminated = true;
                    AppendOnlyLinkedArrayList<Object> q = markers;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<Object>(4);
                        markers = q;
                    }
                    Object err = NotificationLite.error(t);
                    q.setFirst(err);
                    return;
                }

                terminated = true;
                emitting = true;
            }
        }

        // A second error has no downstream left, so it goes to the global RxJava error handler.
        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }

        actual.onError(t);
    }

    @Override
    public void onComplete() {
        if (terminated) {
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            // Unlike onError, terminated is not set here, so the completion is queued behind any
            // items already pending.
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = markers;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<Object>(4);
                    markers = q;
                }
                q.add(NotificationLite.complete());
                return;
            }
            // emitting is set together with terminated and never cleared, so no later drain can
            // start.
            terminated = true;
            emitting = true;
        }

        actual.onComplete();
    }

    @Override
    public void cancel() {
        s.cancel();
    }

    @Override
    public void request(long n) {
        s.request(n);
    }

    /**
     * Runs only on the thread that set emitting. It takes the queue out under the lock and replays
     * it outside the lock, repeating until the queue is empty, then clears emitting. accept
     * returns true after a terminal signal, and the loop then returns with emitting still set.
     */
    void emitLoop() {
        for (;;) {
            AppendOnlyLinkedArrayList<Object> q;
            synchronized (this) {
                q = markers;
                if (q == null) {
                    emitting = false;
                    return;
                }
                markers = null;
            }

            Subscriber<? super T> subscriber = actual;
            if (q.accept(subscriber)) {
                return;
            }
        }
    }
}
