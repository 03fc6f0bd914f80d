package app.tasks2;

import androidx.annotation.NonNull;

/**
 * Listener of a task outcome.
 */
public interface OnFailureListener {
  void onFailure(@NonNull Exception exception);
}
