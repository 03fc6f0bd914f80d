/*
 * Lets a job end once the work on its thread pool has wound down. TrackingExecutor lists each
 * runnable in runningTasks as it starts and drops it when it finishes. JobTask.run calls
 * finishIfIdle after doWork; if at most one task is listed, a JobFinishRunnable is posted to the
 * main looper to remove the task entry and call jobFinished. Nothing is posted while service is
 * null.
 */
package app.calrinix;

import android.app.job.JobParameters;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.mi_connect_service.jobs.MiConnectJobService;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class JobTaskManager {

    public JobParameters params;
    public MiConnectJobService service;
    public TrackingExecutor certTask;

    public final class TrackingExecutor extends ThreadPoolExecutor {
        public ArrayList<Runnable> runningTasks = new ArrayList<>();

        public TrackingExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> blockingQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, blockingQueue);
        }

        @Override
        public final void afterExecute(Runnable r, Throwable th) {
            super.afterExecute(r, th);
            this.runningTasks.remove(r);
        }

        @Override
        public final void beforeExecute(Thread thread, Runnable r) {
            super.beforeExecute(thread, r);
            ArrayList<Runnable> arrayList = this.runningTasks;
            // The contains check keeps a Runnable instance from being listed more than once.
            if (!arrayList.contains(r)) {
                arrayList.add(r);
            }
        }
    }

    public final void finishIfIdle() {
        synchronized (this) {
            // The limit is 1, not 0, because JobTask.run calls this from inside its own run,
            // before afterExecute removes it; a task started with execute therefore still counts
            // itself here.
            if (this.certTask.runningTasks.size() <= 1 && this.service != null) {
                new Handler(Looper.getMainLooper()).post(new JobFinishRunnable(this.service, this, this.params));
            }
        }
    }

}
