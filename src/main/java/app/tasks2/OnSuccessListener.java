package app.tasks2;

import androidx.annotation.NonNull;

/**
 * Listener of a task outcome.
 */
public interface OnSuccessListener<TResult> {
  void onSuccess(TResult result);
}
