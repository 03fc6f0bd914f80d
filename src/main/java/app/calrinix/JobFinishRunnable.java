/*
 * Ends a job of the job service when posted and run. It first removes the job's task entry from
 * the service, then calls jobFinished without asking for a reschedule.
 */
package app.calrinix;

import android.app.job.JobParameters;

import com.xiaomi.mi_connect_service.jobs.MiConnectJobService;

public final class JobFinishRunnable implements Runnable {
    public final MiConnectJobService service;
    public final JobTaskManager manager;
    public final JobParameters params;
    public final boolean reschedule;

    public JobFinishRunnable(MiConnectJobService service, JobTaskManager manager, JobParameters params) {
        this.service = service;
        this.manager = manager;
        this.params = params;
        // A normal finish does not ask the scheduler to run the job again.
        this.reschedule = false;
    }

    @Override
    public final void run() {
        MiConnectJobService service = this.service;
        JobTaskManager manager = this.manager;
        // The key comes from the manager's params, while jobFinished below receives the params
        // given to the constructor.
        service.jobTasks.remove(manager.params.getJobId());
        service.jobFinished(this.params, this.reschedule);
    }
}
