/*
 * Implements Future by parking calling threads on a linked stack of Waiter nodes whose head is
 * waiters. awaitDone pushes the caller's node under the object's monitor and then parks, with or
 * without a deadline. removeWaiter clears a node's thread and unlinks every cleared node. The
 * class reports itself as never cancelled and never done, and nothing here unparks waiters, so an
 * untimed wait ends only by interruption and a timed wait ends by interruption or timeout.
 */
package app.future;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.LockSupport;

public class WaitableFuture<T> implements Future<T> {
    /**
     * The newest waiter is at the head; pushes and head removals synchronize on this, while
     * interior unlinks do not.
     */
    public volatile Waiter waiters;

    public static final class Waiter {
        public volatile Thread thread;
        public volatile Waiter next;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final boolean isDone() {
        return false;
    }

    @Override
    public final T get() throws InterruptedException, ExecutionException {
        awaitDone(false, 0L);
        throw null;
    }

    @Override
    public final T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Dereferencing unit makes a null unit fail with NullPointerException before any waiting.
        unit.getClass();
        awaitDone(true, unit.toNanos(timeout));
        // In timed mode awaitDone returns normally only once the deadline has passed, so reaching
        // this line means a timeout.
        throw new TimeoutException();
    }

    // Unlinks waiters whose thread has been cleared from the waiter stack.
    public final void removeWaiter(Waiter waiter) {
        Waiter node;
        if (waiter != null) {
            // Clearing the thread marks the node as dead, so any traversal may unlink it.
            waiter.thread = null;
            loop:
            while (true) {
                Waiter qq = this.waiters;
                node = null;
                while (qq != null) {
                    Waiter q = qq.next;
                    if (qq.thread != null) {
                        node = qq;
                    } else if (node != null) {
                        // A dead node is spliced out by linking its live predecessor to its
                        // successor; if that predecessor has died meanwhile, the splice may be
                        // lost, so the scan restarts from the head.
                        node.next = q;
                        if (node.thread == null) {
                            continue loop;
                        }
                    } else {
                        // The head is removed under the lock only if it is unchanged; a concurrent
                        // push forces a restart.
                        synchronized (this) {
                            if (this.waiters != qq) {
                                continue loop;
                            }
                            this.waiters = q;
                        }
                    }
                    qq = q;
                }
                return;
            }
        }
    }

    public final void awaitDone(boolean timed, long nanos) throws InterruptedException {
        long startTime = 0;
        Waiter q = null;
        boolean queued = false;
        // Thread.interrupted also clears the flag, so the thrown InterruptedException is what
        // reports the interrupt.
        while (!Thread.interrupted()) {
            // The first pass creates the node, the second pushes it and later passes park, so a
            // timed wait of zero or less returns before anything is allocated.
            if (q == null) {
                if (timed && nanos <= 0) {
                    return;
                }
                q = new Waiter();
                q.thread = Thread.currentThread();
            } else if (!queued) {
                synchronized (this) {
                    q.next = this.waiters;
                    this.waiters = q;
                }
                queued = true;
            } else if (timed) {
                long remaining;
                if (startTime == 0) {
                    startTime = System.nanoTime();
                    // A start time of 0 means not yet started, so a clock reading of exactly 0 is
                    // bumped to 1.
                    if (startTime == 0) {
                        startTime = 1;
                    }
                    remaining = nanos;
                } else {
                    long elapsed = System.nanoTime() - startTime;
                    if (elapsed >= nanos) {
                        removeWaiter(q);
                        return;
                    }
                    // For example, with a 1,000,000 ns timeout and 400,000 ns elapsed, the thread
                    // parks for the remaining 600,000 ns.
                    remaining = nanos - elapsed;
                }
                LockSupport.parkNanos(this, remaining);
            } else {
                // Park can return spuriously, so the loop re-checks for interruption each time.
                LockSupport.park(this);
            }
        }
        // If the interrupt is seen before any node exists, q is null and removeWaiter does
        // nothing.
        removeWaiter(q);
        throw new InterruptedException();
    }
}
