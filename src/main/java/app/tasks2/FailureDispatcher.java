/*
 * Forwards only a failed task to an OnFailureListener by posting a FailureRunnable on the given
 * executor; FailureRunnable checks the same lock again before it calls the listener.
 */
package app.tasks2;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * 失败时调度
 *
 * @param <TResult> TResult
 */
public final class FailureDispatcher<TResult> implements TaskCompletionHandler<TResult> {

  public final Object lock = new Object();
  public final Executor executor;

  @Nullable
  @GuardedBy("mLock")
  public final OnFailureListener listener;

  /**
   * 失败时调度
   *
   * @param executor executor
   * @param listener listener
   */
  public FailureDispatcher(@NonNull Executor executor, @NonNull OnFailureListener listener) {
    this.executor = executor;
    this.listener = listener;
  }

  @Override
  public final void dispatch(@NonNull Task<TResult> task) {
    // Successful and canceled tasks leave before the lock is taken, so only tasks that ended with
    // an exception reach the listener.
    if (task.isSuccessful() || task.isCanceled()) return;
    synchronized (lock) {
      if (listener == null) return;
    }
    // The post happens outside the lock, so a direct executor does not run FailureRunnable while
    // dispatch still holds it.
    executor.execute(new FailureRunnable(this, task));
  }
}
