/*
 * An Observable base class that carries a key, set once at construction and possibly null.
 */
package app.cache;

import io.reactivex.annotations.Nullable;

import io.reactivex.Observable;

public abstract class KeyedItem<K, T> extends Observable<T> {
    public final K key;

    public KeyedItem(@Nullable K key) {
        this.key = key;
    }
}
