/*
 * Passes a failed task's exception to the dispatcher's OnFailureListener. It logs the exception
 * first and makes the call while holding dispatcher.lock, the same lock that dispatch uses for its
 * null check.
 */
package app.tasks2;

import app.common.ExceptionLogger;

/**
 * 失败运行
 */
public final class FailureRunnable implements Runnable {

  public final FailureDispatcher dispatcher;
  public final Task task;

  public FailureRunnable(FailureDispatcher dispatcher, Task task) {
    this.dispatcher = dispatcher;
    this.task = task;
  }

  @Override
  public final void run() {
    synchronized (dispatcher.lock) {
      if (dispatcher.listener != null) {
        final Exception exception = task.getException();
        ExceptionLogger.log(exception);
        dispatcher.listener.onFailure(exception);
      }
    }
  }
}
