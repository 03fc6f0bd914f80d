package app.cache;

import io.reactivex.annotations.Nullable;

import reactivex.core.AbstractObservable;

public abstract class KeyedItem<K, T> extends AbstractObservable<T> {
    public final K key;

    public KeyedItem(@Nullable K key) {
        this.key = key;
    }
}
