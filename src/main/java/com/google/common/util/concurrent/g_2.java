package com.google.common.util.concurrent;

import com.google.common.annotations.GwtCompatible;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

@GwtCompatible
@ElementTypesAreNonnullByDefault
public final class g_2<V> extends b_2.i_2<V> {
  @CanIgnoreReturnValue
  public final boolean n(@ParametricNullness V v) {
    Object obj;
    if (v == null) {
      obj = b_2.g;
    } else {
      obj = v;
    }
    // Completion runs only if this store is accepted; otherwise false is returned and b_2.f is not
    // called.
    if (!b_2.f.b(this, null, obj)) {
      return false;
    }
    b_2.f(this, false);
    return true;
  }

  @Override // com.google.common.util.concurrent.b_2.i_2
  @CanIgnoreReturnValue
  public final boolean m(Throwable th) {
    return super.m(th);
  }
}
