/*
 * Minimal queue: offer takes non-null values, while poll may return null or throw.
 */
package app.reactive;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public interface SimpleQueue<T> {

  boolean offer(@NonNull T value);

  @Nullable T poll() throws Exception;

  boolean isEmpty();

  void clear();
}
