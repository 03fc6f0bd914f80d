/*
 * Periodic job service that sends a daily usage report at most once per 12 hours. onStartJob hands
 * the work to the background handler and returns true, so the job stays active until
 * handleStartJob has reported and called jobFinished without asking for a reschedule.
 */
package com.xiaomi.continuity;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.report.NetBusReporter;
import com.xiaomi.continuity.util.BackgroundHandler;

public class ContinuityJobService extends JobService {
    private static final String TAG = "ContinuityJobService";

    private static final long REPORT_INTERVAL = 1000 * 60 * 60 * 12; // 12 h
    /**
     * Static, so every instance in the process shares it, and it is back at 0 after a process
     * restart, which makes the first job after a restart report.
     */
    private static long lastReportTime = 0;

    private void doReport() {
        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "onStartJob: currentTime-lastReportTime=" + currentTime + "-" + lastReportTime);
        // 上报通用数据
        if (lastReportTime == 0 || (currentTime - lastReportTime) >= REPORT_INTERVAL) {
            // 这里上报条件设置为：启动时上报一次，以后12小时上报一次
            Log.d(TAG, "onStartJob: daily report LyraSelfReport");
            NetBusReporter.dailyUserReport(getApplicationContext(), "LyraSelfReport", "com.xiaomi.continuity.service:ContinuityJobService", "com.xiaomi.continuity.service");
            lastReportTime = currentTime;
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        BackgroundHandler.getInstance().post(new DeferredRunnable(this, params, 0));
        return true;
    }

    public static void handleStartJob(ContinuityJobService service, JobParameters params) {
        service.doReport();
        service.jobFinished(params, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopJob");
        // Returning true asks the scheduler to run the job again if it is stopped before it
        // finishes.
        return true;
    }
}
