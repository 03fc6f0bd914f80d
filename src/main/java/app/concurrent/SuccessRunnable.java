package app.concurrent;

import app.tasks2.SuccessDispatcher;
import app.tasks2.Task;

/**
 * Calls the dispatcher's success listener with the task's result.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class SuccessRunnable implements Runnable {

  public final SuccessDispatcher dispatcher;
  public final Task task;

  public SuccessRunnable(SuccessDispatcher dispatcher, Task task) {
    this.dispatcher = dispatcher;
    this.task = task;
  }

  @Override
  public final void run() {
    synchronized (dispatcher.lock) {
      if (dispatcher.listener != null) dispatcher.listener.onSuccess(task.getResult());
    }
  }
}
