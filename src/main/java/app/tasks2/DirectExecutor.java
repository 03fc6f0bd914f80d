/*
 * Runs each runnable at once on the calling thread, so execute returns only after it finishes.
 */
package app.tasks2;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * 直接执行器
 */
@SuppressWarnings("ALL")
public final class DirectExecutor implements Executor {

  @Override
  public final void execute(@NonNull Runnable r) {
    r.run();
  }
}
