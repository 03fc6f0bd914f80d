package com.google.common.util.concurrent;

import com.google.common.annotations.GwtCompatible;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

@GwtCompatible
@ElementTypesAreNonnullByDefault
public final class g_2<V> extends AbstractFuture.TrustedFuture<V> {
  @CanIgnoreReturnValue
  public final boolean n(@ParametricNullness V v) {
    // Completes only if no value, failure or cancellation was stored before; otherwise false.
    return super.set(v);
  }

  @CanIgnoreReturnValue
  public final boolean m(Throwable th) {
    return super.setException(th);
  }
}
