/*
 * Runs a wrapped action as a DelayedTask: each call to nextDelay invokes the action and returns -1
 * as the next delay.
 */
package app.log;

import app.function.Action;

import app.thread.ThreadTasks;

public final class ActionTask extends DelayedTask {
    public final Action action;

    public ActionTask(ThreadTasks.ThreadTask threadTask, String name) {
        super(name, true);
        this.action = threadTask;
    }

    @Override
    public final long nextDelay() {
        this.action.invoke();
        return -1L;
    }
}
