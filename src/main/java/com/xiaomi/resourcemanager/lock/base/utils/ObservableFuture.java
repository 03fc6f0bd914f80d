package com.xiaomi.resourcemanager.lock.base.utils;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * A {@link Future} whose data can be observed through listeners:
 * <ul>
 *     <li>{@link #addListener(IObserver)}</li>
 *     <li>{@link #addListener(IObserver, boolean)}</li>
 *     <li>{@link #deleteListener(IObserver)}</li>
 *     <li>{@link #deleteListeners()}</li>
 *     <li>{@link #hasData()}</li>
 * </ul>
 */
public interface ObservableFuture<T> extends Future<T> {

    /**
     * This interface used for listening the data from our {@link ObservableFuture}.
     *
     * @param <T> The data type.
     */
    interface IObserver<T> {
        /**
         * Called with the data of the future.
         * @param future The {@link ObservableFuture} delivering the data.
         * @param data The data on this time.
         */
        void onUpdate(@NonNull ObservableFuture<T> future, @NonNull T data);
    }

    /**
     * Adds listener.
     * @param listener The {@link IObserver} implement.
     */
    void addListener(@NonNull IObserver<T> listener);

    /**
     * Removes one listener added through either addListener overload; deleteListeners removes them
     * all at once.
     */
    void deleteListener(@NonNull IObserver<T> listener);

    /**
     * Adds listener.
     * @param listener The {@link IObserver} implement.
     * @param deliverLatest Whether the latest data should be delivered.
     */
    void addListener(@NonNull IObserver<T> listener, boolean deliverLatest);

    /**
     * Removes all listeners.
     */
    void deleteListeners();

    /**
     * Judge if future has data immediately.
     * @return True for data is.
     */
    boolean hasData();
}
