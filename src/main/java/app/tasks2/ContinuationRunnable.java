/*
 * Runs a Continuation on a completed task, then chains the task the continuation returns back into
 * the same ContinuationTask, so that its completion source ends with that task's success, failure
 * or cancellation.
 */
package app.tasks2;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.CancellationException;

/**
 * 连续运行
 */
public final class ContinuationRunnable implements Runnable {

  public final ContinuationTask continuationTask;
  public final Task task;

  public ContinuationRunnable(ContinuationTask continuationTask, Task task) {
    this.continuationTask = continuationTask;
    this.task = task;
  }

  @Override
  public final void run() {
    final TaskCompletionSource value;
    try {
      // Failures from getResult or from then are sorted by type below, and each path returns
      // before any listener is attached.
      value = continuationTask.continuation.then(task.getResult());
    } catch (RuntimeExecutionException e) {
      // The cause is unwrapped when it is an Exception, so the source fails with the original
      // error; an Error cause keeps the wrapper instead.
      if (e.getCause() instanceof Exception) {
        continuationTask.onFailure((Exception) e.getCause());
      } else {
        continuationTask.onFailure(e);
      }
      return;
    } catch (CancellationException e) {
      // Cancellation is reported as canceled rather than as a failure.
      continuationTask.onCanceled();
      return;
    } catch (Exception e) {
      continuationTask.onFailure(e);
      return;
    }

    // The direct executor makes the outer source complete on whichever thread finishes value, with
    // no extra hop.
    value.addOnSuccessListener(TaskExecutors.DIRECT_EXECUTOR, continuationTask);
    value.addOnFailureListener(TaskExecutors.DIRECT_EXECUTOR, continuationTask);
    value.addOnCanceledListener(TaskExecutors.DIRECT_EXECUTOR, continuationTask);
  }
}
