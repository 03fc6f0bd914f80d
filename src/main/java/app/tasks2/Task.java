package app.tasks2;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Result of an asynchronous operation; listeners added to it are called once it completes.
 */
public abstract class Task<TResult> {

  public abstract boolean isComplete();

  public abstract boolean isSuccessful();

  public abstract boolean isCanceled();

  /** The result; a failure is thrown wrapped in RuntimeExecutionException. */
  public abstract TResult getResult();

  public abstract Exception getException();

  @NonNull
  public abstract Task<TResult> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super TResult> listener);

  @NonNull
  public abstract Task<TResult> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener);

  @NonNull
  public abstract Task<TResult> addOnCanceledListener(@NonNull Executor executor, @NonNull OnCanceledListener listener);

  @NonNull
  public abstract Task<TResult> addOnCompleteListener(@NonNull Executor executor, @NonNull OnCompleteListener<TResult> listener);
}
