package app.tasks2;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;

import javax.annotation.concurrent.GuardedBy;

/**
 * Queue of completion handlers; drain hands the task to each queued handler in turn,
 * with only one drain running at a time.
 */
@SuppressWarnings("unchecked")
public final class TaskQueue<TResult> {

  public final Object lock = new Object();

  @GuardedBy("mLock")
  public ArrayDeque listeners;
  @GuardedBy("mLock")
  public boolean running;

  public final void enqueue(@NonNull TaskCompletionHandler<TResult> listener) {
    synchronized (lock) {
      if (listeners == null) listeners = new ArrayDeque<>();
      listeners.add(listener);
    }
  }

  /**
   * Only one drain runs at a time.
   */
  public final void drain(@NonNull Task<TResult> task) {
    synchronized (lock) {
      // A second drain returns at once; the running drain still reaches handlers enqueued
      // meanwhile, because it polls until the queue is empty.
      if (listeners == null || running) return;
      running = true;
    }

    do {
      final TaskCompletionHandler<TResult> listener;
      synchronized (lock) {
        listener = (TaskCompletionHandler<TResult>) listeners.poll();
        if (listener == null) {
          // Cleared under the same lock as the empty poll, so enqueue and this check never
          // interleave.
          running = false;
          return;
        }
      }
      // Called outside the lock so a handler may enqueue further handlers without deadlock.
      listener.dispatch(task);
    } while (true);
  }
}
