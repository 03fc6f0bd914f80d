/*
 * Links a Continuation to a TaskCompletionSource. When the antecedent task completes, dispatch
 * posts a ContinuationRunnable on the executor, and the task that the continuation returns reports
 * back through this object's success, failure and cancel listeners. Each of these forwards its
 * outcome to completionSource, so the returned task and the source end the same way.
 */
package app.tasks2;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

@SuppressWarnings("rawtypes")
public final class ContinuationTask<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnFailureListener, OnCanceledListener, TaskCompletionHandler {

  public final Continuation<TResult, TContinuationResult> continuation;
  public final TaskCompletionSource<TContinuationResult> completionSource;
  public final Executor executor;

  /**
   * 创建延续任务
   *
   * @param executor       executor
   * @param continuation   延续
   * @param completionSource 任务完成源
   */
  public ContinuationTask(@NonNull Executor executor, @NonNull Continuation<TResult, TContinuationResult> continuation, @NonNull TaskCompletionSource<TContinuationResult> completionSource) {
    this.executor = executor;
    this.continuation = continuation;
    this.completionSource = completionSource;
  }

  @Override
  public final void onCanceled() {
    // Marks the source canceled, either when the continuation's returned task is canceled or when
    // ContinuationRunnable catches a CancellationException.
    completionSource.cancel();
  }

  @Override
  public final void dispatch(@NonNull Task task) {
    executor.execute(new ContinuationRunnable(this, task));
  }

  @Override
  public final void onFailure(@NonNull Exception exception) {
    // Fails the source with the exception unwrapped by ContinuationRunnable or raised by the
    // returned task.
    completionSource.setException(exception);
  }

  @Override
  public final void onSuccess(TContinuationResult result) {
    // Completes the source with the returned task's result.
    completionSource.setResult(result);
  }
}
