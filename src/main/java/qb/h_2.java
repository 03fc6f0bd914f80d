/*
 * Full callback set: subscription, items typed as T, error and completion.
 */
package qb;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public interface h_2<T> {

    void onComplete();

    void onError(@NonNull Throwable th);

    void onNext(@NonNull T t);

    void onSubscribe(@NonNull Disposable disposable);
}
