package app.tasks2;

import androidx.annotation.NonNull;

/**
 * Handler that is given a task once it has completed.
 *
 * @param <TResult> TResult
 */
@SuppressWarnings("ALL")
public interface TaskCompletionHandler<TResult> {

  /**
   * Called once per queued handler, in enqueue order, with the finished task.
   */
  void dispatch(@NonNull Task<TResult> task);
}
