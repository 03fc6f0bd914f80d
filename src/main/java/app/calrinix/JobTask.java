package app.calrinix;

import android.util.Log;

public abstract class JobTask implements Runnable {
    public JobTaskManager manager;

    public abstract void doWork();

    /**
     * The manager is told only after doWork returns. If doWork throws, the exception is logged and
     * finishIfIdle is skipped.
     */
    @Override
    public final void run() {
        try {
            doWork();
            JobTaskManager manager = this.manager;
            if (manager != null) {
                manager.finishIfIdle();
            }
        } catch (Exception e) {
            Log.e("JobTask", "JobTask Execute Exception", e);
        }
    }
}
