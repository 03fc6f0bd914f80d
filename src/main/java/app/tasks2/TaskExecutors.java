package app.tasks2;

/**
 * Executors for task listeners.
 */
public final class TaskExecutors {

  /** Runs the listener on the thread that completes the task. */
  public static final DirectExecutor DIRECT_EXECUTOR = new DirectExecutor();

  private TaskExecutors() {
  }
}
