package app.tasks2;

import androidx.annotation.NonNull;

/**
 * Continues a task with its result, giving the source of the next result.
 */
public interface Continuation<TResult, TContinuationResult> {
  TaskCompletionSource<TContinuationResult> then(TResult result) throws Exception;
}
