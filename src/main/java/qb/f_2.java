/*
 * Completion, error and subscription callbacks with no item method, generic over T.
 */
package qb;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public interface f_2<T> {

    void onComplete();

    void onError(@NonNull Throwable th);

    void onSubscribe(@NonNull Disposable disposable);
}
