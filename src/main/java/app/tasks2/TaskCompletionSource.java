package app.tasks2;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * Task completed by its producer through setResult, setException or cancel; each completion drains the
 * queued handlers.
 */
public class TaskCompletionSource<TResult> extends Task<TResult> {

  private final Object lock = new Object();
  private final TaskQueue<TResult> queue = new TaskQueue<>();
  private boolean complete;
  private boolean canceled;
  private TResult result;
  private Exception exception;

  public void setResult(TResult result) {
    synchronized (lock) {
      if (complete) throw new IllegalStateException("Task is already complete");
      complete = true;
      this.result = result;
    }
    queue.drain(this);
  }

  public void setException(@NonNull Exception exception) {
    synchronized (lock) {
      if (complete) throw new IllegalStateException("Task is already complete");
      complete = true;
      this.exception = exception;
    }
    queue.drain(this);
  }

  public boolean cancel() {
    synchronized (lock) {
      if (complete) return false;
      complete = true;
      canceled = true;
    }
    queue.drain(this);
    return true;
  }

  @Override
  public boolean isComplete() {
    synchronized (lock) {
      return complete;
    }
  }

  @Override
  public boolean isSuccessful() {
    synchronized (lock) {
      return complete && !canceled && exception == null;
    }
  }

  @Override
  public boolean isCanceled() {
    synchronized (lock) {
      return canceled;
    }
  }

  @Override
  public TResult getResult() {
    synchronized (lock) {
      if (!complete) throw new IllegalStateException("Task is not yet complete");
      if (canceled) throw new CancellationException("Task is already canceled.");
      if (exception != null) throw new RuntimeExecutionException(exception);
      return result;
    }
  }

  @Override
  public Exception getException() {
    synchronized (lock) {
      return exception;
    }
  }

  @NonNull
  @Override
  public Task<TResult> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super TResult> listener) {
    return add(new SuccessDispatcher<>(executor, listener));
  }

  @NonNull
  @Override
  public Task<TResult> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
    return add(new FailureDispatcher<>(executor, listener));
  }

  @NonNull
  @Override
  public Task<TResult> addOnCanceledListener(@NonNull Executor executor, @NonNull OnCanceledListener listener) {
    return add(task -> {
      if (task.isCanceled()) executor.execute(listener::onCanceled);
    });
  }

  @NonNull
  @Override
  public Task<TResult> addOnCompleteListener(@NonNull Executor executor, @NonNull OnCompleteListener<TResult> listener) {
    return add(new CompleteDispatcher<>(executor, listener));
  }

  private Task<TResult> add(TaskCompletionHandler<TResult> handler) {
    queue.enqueue(handler);
    // A handler added after completion runs at once.
    if (isComplete()) queue.drain(this);
    return this;
  }
}
