/*
 * Forwards only a successful task to an OnSuccessListener by posting a SuccessRunnable on the
 * given executor, after checking the listener under the lock.
 */
package app.tasks2;

import androidx.annotation.NonNull;

import app.concurrent.SuccessRunnable;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * 成功调度程序
 *
 * @param <TResult> TResult
 */
public final class SuccessDispatcher<TResult> implements TaskCompletionHandler<TResult> {

  public final Object lock = new Object();
  public final Executor executor;

  @Nullable
  @GuardedBy("mLock")
  public final OnSuccessListener<? super TResult> listener;

  /**
   * 成功调度程序
   *
   * @param executor executor
   * @param listener listener
   */
  public SuccessDispatcher(@NonNull Executor executor, @NonNull OnSuccessListener<? super TResult> listener) {
    this.executor = executor;
    this.listener = listener;
  }

  @Override
  public final void dispatch(@NonNull Task<TResult> task) {
    // Failed and canceled tasks return here, so the success listener never sees a task without a
    // result.
    if (!task.isSuccessful()) return;
    synchronized (lock) {
      if (listener == null) return;
    }
    // The post happens after the lock is released, so an inline executor runs SuccessRunnable
    // without holding this lock.
    executor.execute(new SuccessRunnable(this, task));
  }
}
