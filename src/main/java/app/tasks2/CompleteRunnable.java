package app.tasks2;

/**
 * Calls the dispatcher's complete listener with the task.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class CompleteRunnable implements Runnable {

  public final CompleteDispatcher dispatcher;
  public final Task task;

  public CompleteRunnable(CompleteDispatcher dispatcher, Task task) {
    this.dispatcher = dispatcher;
    this.task = task;
  }

  @Override
  public final void run() {
    synchronized (dispatcher.lock) {
      if (dispatcher.listener != null) dispatcher.listener.onComplete(task);
    }
  }
}
