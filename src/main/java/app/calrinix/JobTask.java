package app.calrinix;

import android.util.Log;

public abstract class JobTask implements Runnable {
    public JobTaskManager manager;

    public abstract void doWork();

    /**
     * The manager is told after doWork finishes, whether or not it throws. An exception is logged
     * after finishIfIdle has been called.
     */
    @Override
    public final void run() {
        try {
            try {
                doWork();
            } finally {
                JobTaskManager manager = this.manager;
                if (manager != null) {
                    manager.finishIfIdle();
                }
            }
        } catch (Exception e) {
            Log.e("JobTask", "JobTask Execute Exception", e);
        }
    }
}
