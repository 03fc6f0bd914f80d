package tasks;

import app.tasks2.Task;

/**
 * Stand-in for the messaging library's task continuation (firebase-messaging is not served here):
 * called with the finished task, returns the task or result that follows it.
 */
public interface ResultHandler {
    Object handleResult(Task task);
}
