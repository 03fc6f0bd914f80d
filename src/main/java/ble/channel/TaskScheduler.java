/*
 * Keeps at most one pending delayed Task on a Handler bound to the given Looper. schedule drops
 * everything queued on that handler before posting, so a new task replaces the old one; isPending
 * stays true until cancel or clearTask. Task.run calls execute, prints a TimeoutException, then
 * calls finish, where subclasses clear the scheduler; an unchecked exception from execute skips
 * finish.
 */
package ble.channel;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeoutException;

public final class TaskScheduler {
    public final Handler handler;
    public Task task;

    public TaskScheduler(Looper looper) {
        this.handler = new Handler(looper);
    }

    public final synchronized boolean isPending() {
        return this.task != null;
    }

    public final synchronized void clearTask() {
        this.task = null;
    }

    public final synchronized void schedule(Task task, long delay) {
        // A null token removes every callback and message on this handler, not only the previous
        // task.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(task, delay);
        this.task = task;
    }

    public final synchronized void cancel() {
        this.handler.removeCallbacksAndMessages(null);
        this.task = null;
    }

    public abstract static class Task implements Runnable  {
        public final String tag;

        public Task(String tag) {
            this.tag = tag;
        }

        public abstract void execute() throws TimeoutException;

        public abstract void finish();

        @Override
        public final void run() {
            try {
                execute();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

}
