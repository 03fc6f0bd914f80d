package app.tasks2;

import androidx.annotation.NonNull;

/**
 * Listener of a task outcome.
 */
public interface OnCompleteListener<TResult> {
  void onComplete(@NonNull Task<TResult> task);
}
