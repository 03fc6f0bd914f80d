/*
 * Fixed-capacity stack of reusable objects. release pushes an instance onto the array, and acquire
 * pops the one released most recently, or returns null when the pool is empty. There is no locking
 * here; SynchronizedObjectPool adds it.
 */
package app.pool;

import androidx.annotation.NonNull;

public class ObjectPool<T> {
    /**
     * Slots 0 to size-1 hold pooled instances; every slot from size up is null.
     */
    public final Object[] items;
    public int size;

    public ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        items = new Object[maxPoolSize];
    }

    public T acquire() {
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            T instance = (T) items[lastPooledIndex];
            // Clearing the slot keeps the pool from holding a reference to an instance it has
            // handed out.
            items[lastPooledIndex] = null;
            size--;
            return instance;
        }
        return null;
    }

    public boolean release(@NonNull T instance) {
        // Identity check over every pooled instance, so releasing the same object twice throws
        // instead of pooling it twice.
        for (int i = 0; i < size; i++) {
            if (items[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (size < items.length) {
            items[size] = instance;
            size++;
            return true;
        }
        // The pool is full, for example a third release into a pool of size 2; the instance is not
        // kept.
        return false;
    }
}
