package qb;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

/**
 * Callbacks for subscription and error only, without items or completion.
 */
public interface j_2<T> {
    void onError(@NonNull Throwable th);

    void onSubscribe(@NonNull Disposable disposable);
}
