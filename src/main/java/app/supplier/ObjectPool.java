package app.supplier;

import androidx.annotation.NonNull;

/**
 * A pool that makes a new instance with its factory when no released one is left to hand out.
 */
public final class ObjectPool<T> extends app.pool.ObjectPool<T> implements Supplier2<T> {
    public final Supplier2<T> factory;

    public ObjectPool(int maxPoolSize, Supplier2<T> factory) {
        super(maxPoolSize);
        this.factory = factory;
    }

    @Override
    public synchronized T get() {
        T instance = acquire();
        return instance != null ? instance : factory.get();
    }

    @Override
    public synchronized boolean release(@NonNull T instance) {
        return super.release(instance);
    }
}
