/*
 * Holds one value that setData stores (and may later replace) and hands out both to blocking get
 * calls and to registered observers. setData writes the value under mInitLock and wakes any
 * waiting readers, then raises the changed flag and pushes the value to a snapshot of the
 * observers, called outside any lock. A private sentinel marks the empty state, so null is a valid
 * value and hasData turns true after setData(null). Cancellation is not supported.
 */
package com.xiaomi.resourcemanager.lock.base.utils;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ObservableFutureImpl<T> implements ObservableFuture<T> {

    /**
     * Sentinel that differs from any caller value, null included; mData is compared to it by
     * identity.
     */
    private static final Object NOT_INIT = new Object();

    private final Set<IObserver<T>> obs = new HashSet<>();

    private final Object mInitLock = new Object();

    /**
     * Volatile so hasData and the fast paths in get see a value written under mInitLock without
     * taking that lock.
     */
    private volatile Object mData = NOT_INIT;

    private boolean changed = false;

    @Override
    public synchronized void addListener(@NonNull IObserver<T> observer) {
        addListener(observer, true);
    }

    @Nullable
    @Override
    public T get() throws InterruptedException {
        if (hasData()) {
            return (T) mData;
        }
        // Waits in one-second rounds and swallows each timeout, so this returns only once data
        // exists or the thread is interrupted.
        while (!hasData()) {
            try {
                get(1, TimeUnit.SECONDS);
            } catch (TimeoutException ignored) {
            }

        }
        return (T) mData;
    }

    @Override
    public synchronized void addListener(@NonNull IObserver<T> observer, boolean callOnAlready) {
        obs.add(Objects.requireNonNull(observer));
        // Runs the new observer at once with the current value, while this object's monitor is
        // still held.
        if (callOnAlready && hasData()) {
            observer.onUpdate(this, (T) mData);
        }
    }

    @Nullable
    @Override
    public T get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, TimeoutException {
        if (hasData()) {
            return (T) mData;
        }
        long timeoutMs = unit.toMillis(timeout);
        // With 0 the first check would throw before any wait, so a zero timeout becomes 1 ms and
        // still gets one short wait.
        if (timeoutMs == 0) {
            timeoutMs = 1;
        }
        final long startMs = SystemClock.elapsedRealtime();
        synchronized (mInitLock) {
            Thread.yield();
            // Wait in slices of at most WAIT_TIME_BOX ms until data arrives or the timeout elapses.
            final long maxWaitIntervalMs = WAIT_TIME_BOX;
            while (!hasData()) {
                final long nowMs = SystemClock.elapsedRealtime();
                long passTimeMs = nowMs - startMs;
                if (passTimeMs >= timeoutMs) {
                    throw new TimeoutException();
                }
                // Example: with a 250 ms timeout the waits are 100, 100 and then 50 ms; a wakeup
                // from setData ends the loop early, and a spurious one just re-checks.
                long remainedWaitTimeMs = timeoutMs - passTimeMs;
                mInitLock.wait(remainedWaitTimeMs > maxWaitIntervalMs ? maxWaitIntervalMs : remainedWaitTimeMs);
            }
        }
        return (T) mData;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    public synchronized void clearChanged() {
        changed = false;
    }

    @Override
    public synchronized void deleteListener(@NonNull IObserver<T> observer) {
        obs.remove(Objects.requireNonNull(observer));
    }

    @Override
    public synchronized void deleteListeners() {
        obs.clear();
    }

    @Override
    public boolean hasData() {
        return mData != NOT_INIT;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return hasData();
    }

    public synchronized boolean hasChanged() {
        return changed;
    }

    public void notifyObservers(T data) {
        final Object[] arrLocal;
        synchronized (this) {
            // The flag is cleared in the same locked block that takes the snapshot, so of two
            // racing calls only one delivers for each setChanged.
            if (!hasChanged()) {
                return;
            }
            if (obs.isEmpty()) {
                arrLocal = null;
            } else {
                // Observers are copied so they run outside the monitor; HashSet keeps no fixed
                // order, so walking backwards does not mean reverse registration order.
                arrLocal = obs.toArray();
            }
            clearChanged();
        }
        if (arrLocal != null) {
            for (int i = arrLocal.length - 1; i >= 0; i--) {
                ((IObserver<T>) arrLocal[i]).onUpdate(this, data);
            }
        }
    }

    public synchronized void setChanged() {
        changed = true;
    }

    public void setData(T data) {
        synchronized (mInitLock) {
            mData = data;
            mInitLock.notifyAll();
        }
        setChanged();
        notifyObservers(data);
    }

    private static final int WAIT_TIME_BOX = 100;

}
