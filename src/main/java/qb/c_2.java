/*
 * Single-method consumer whose onNext takes Object rather than the type parameter T.
 */
package qb;

import io.reactivex.annotations.NonNull;

public interface c_2<T> {

    void onNext(@NonNull Object item);
}
