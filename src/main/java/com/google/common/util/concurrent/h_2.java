/*
 * Waits for a future without letting interruption end the wait. Each InterruptedException is
 * recorded and get is retried. The thread's interrupt flag is set again before the value is
 * returned or another failure is rethrown, so callers still see the interrupt.
 */
package com.google.common.util.concurrent;

import com.google.common.annotations.GwtCompatible;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

@GwtCompatible(emulated = true)
@ElementTypesAreNonnullByDefault
public final class h_2 {
  @ParametricNullness
  @CanIgnoreReturnValue
  public static <V> V a(Future<V> future) throws ExecutionException {
    V v;
    boolean interrupted = false;
    while (true) {
      try {
        v = future.get();
        break;
      } catch (InterruptedException e) {
        interrupted = true;
      } catch (Throwable th) {
        if (interrupted) {
          Thread.currentThread().interrupt();
        }
        throw th;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
    return v;
  }
}
