/*
 * Single-argument function whose apply may throw any checked exception.
 */
package functional;

import io.reactivex.annotations.NonNull;

/**
 * 回调
 *
 */

public interface ThrowingFunction<T, R> {
    R apply(@NonNull T value) throws Exception;
}
