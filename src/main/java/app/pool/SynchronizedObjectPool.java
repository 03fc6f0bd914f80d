/*
 * ObjectPool whose acquire and release both run while holding one shared lock object. This lets
 * several threads use one pool without racing on size and items.
 */
package app.pool;

import androidx.annotation.NonNull;

public final class SynchronizedObjectPool<T> extends ObjectPool<T> {
    /**
     * acquire and release both synchronize on this one object, so neither can run while the other
     * is changing the stack.
     */
    public final Object lock = new Object();

    public SynchronizedObjectPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(@NonNull T element) {
        synchronized (lock) {
            return super.release(element);
        }
    }
}
