/*
 * Delivers a finished task to an OnCompleteListener whatever its outcome, by posting a
 * CompleteRunnable on the given executor.
 */
package app.tasks2;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * 完成时调度
 *
 * @param <TResult> TResult
 */
public final class CompleteDispatcher<TResult> implements TaskCompletionHandler<TResult> {

  public final Executor executor;
  public final Object lock = new Object();

  @Nullable
  @GuardedBy("mLock")
  public final OnCompleteListener<TResult> listener;

  /**
   * 完成时调度
   *
   * @param executor executor
   * @param listener listener
   */
  public CompleteDispatcher(@NonNull Executor executor, @NonNull OnCompleteListener<TResult> listener) {
    this.executor = executor;
    this.listener = listener;
  }

  @Override
  public final void dispatch(@NonNull Task<TResult> task) {
    synchronized (lock) {
      // Nothing is posted when the listener is null.
      if (listener == null) return;
    }
    // execute runs after the lock is released, so an executor that runs the task inline does not
    // hold this lock.
    executor.execute(new CompleteRunnable(this, task));
  }
}
