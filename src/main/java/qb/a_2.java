/*
 * Callback set with completion, error and subscription signals but no method for items.
 */
package qb;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public interface a_2 {

    void onComplete();

    void onError(@NonNull Throwable e);

    void onSubscribe(@NonNull Disposable d);
}
