/*
 * Runs a periodic certificate-refresh job under Android's JobScheduler. scheduleJob registers the
 * job to run when the device is idle, charging and on an unmetered network, then reads whether
 * jobs are enabled. For the refresh job id only, onStartJob builds or reuses a JobTaskManager that
 * holds a single-thread executor, then submits one CertRefreshTask whose handler runs on the
 * identity manager's looper thread. Managers are kept in jobTasks by job id, and onStopJob and
 * onDestroy shut their executors down and drop them. The static flags are shared between
 * scheduleJob and onStartJob.
 */
package com.xiaomi.mi_connect_service.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import identity.MiIdentityManager;

import com.xiaomi.mi_connect_service.MyApplication;

import app.calrinix.CertRefreshTask;
import app.calrinix.JobTaskManager;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.ble3.SystemPropertyUtil;
import app.ble3.Logger2;

public class MiConnectJobService extends JobService {

  /**
   * Used both when scheduling and in onStartJob, which refuses any other id.
   */
  private static final int JOB_ID_CERT_REFRESH = 646765865;

  private static final String TAG = "MiConnectJobService";
  /**
   * Set to false only when scheduleJob throws, so that the next onStartJob retries the scheduling.
   */
  public static boolean jobInitialized = true;
  /**
   * Starts false, so onStartJob does no work until scheduleJob has run and the property check has
   * allowed jobs.
   */
  public static boolean jobAllowed = false;
  public SparseArray<JobTaskManager> jobTasks;

  @Override
  public final void onCreate() {
    super.onCreate();
    jobTasks = new SparseArray<>();
  }

  @Override
  public final void onDestroy() {
    Logger2.e(TAG, "onDestroy");
    super.onDestroy();
    // Walks backwards so that removeAt does not shift entries that have not been visited yet.
    for (int i = jobTasks.size() - 1; i >= 0; i--) {
      JobTaskManager task = jobTasks.valueAt(i);
      task.certTask.shutdownNow();
      jobTasks.removeAt(i);
    }
  }

  @Override
  public final boolean onStartJob(JobParameters params) {
    Logger2.e(TAG, "onStartJob: " + params.getJobId());
    if (params.getJobId() != JOB_ID_CERT_REFRESH) {
      // Returning false tells JobScheduler no work remains, so the job is released at once.
      return false;
    }
    // While jobs are not enabled, the job ends at once with no work.
    if (!jobAllowed) {
      return false;
    }
    int jobId = params.getJobId();
    // Reuses the manager already stored for this id. Otherwise a new one is built below and stored
    // under the same id.
    JobTaskManager jobCookie = jobTasks.get(jobId);
    if (jobCookie == null) {
      JobTaskManager jobTask = new JobTaskManager();
      // single-threaded executor that runs the tasks of this job
      JobTaskManager.TrackingExecutor executor = jobTask.new TrackingExecutor(
          1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
      executor.runningTasks = new ArrayList<>();
      jobTask.certTask = executor;
      jobTask.service = this;
      jobTask.params = params;
      jobTasks.put(jobId, jobTask);
      jobCookie = jobTask;
    }
    if (jobCookie.params.getJobId() == JOB_ID_CERT_REFRESH) {
      CertRefreshTask jobRun = new CertRefreshTask();
      jobRun.manager = jobCookie;
      // Retries a failed earlier scheduling before the task is queued.
      if (!jobInitialized) {
        scheduleJob(MyApplication.getContext());
      }
      // The handler uses the identity manager's looper, with jobRun as its message callback.
      jobRun.handler = new Handler(
          MiIdentityManager.SingletonHolder.instance.looperThread.getLooper(), jobRun);
      JobTaskManager.TrackingExecutor executor = jobCookie.certTask;
      executor.submit(jobRun);
      // shutdown lets the queued task run to completion but makes this executor accept no further
      // tasks.
      executor.shutdown();
    }
    // True keeps the job active after this method returns, while the task runs on the executor.
    return true;
  }

  @Override
  public final boolean onStopJob(JobParameters jobParameters) {
    Logger2.d(TAG, "onStopJob");
    int jobId = jobParameters.getJobId();
    JobTaskManager jobTask = jobTasks.get(jobId);
    if (null != jobTask) {
      jobTask.certTask.shutdownNow();
      jobTasks.remove(jobId);
    }
    // True asks JobScheduler to reschedule the stopped job.
    return true;
  }

  public static void scheduleJob(Context context) {
    try {
      JobScheduler jobScheduler =
          (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
      ComponentName serviceComponent =
          new ComponentName(context, MiConnectJobService.class);
      JobInfo.Builder builder = new JobInfo.Builder(JOB_ID_CERT_REFRESH, serviceComponent);
      builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
      builder.setRequiresCharging(true);
      builder.setRequiresDeviceIdle(true);
      // The period is 12 hours: 12 * 60 * 60 * 1000 = 43,200,000 ms.
      builder.setPeriodic(12 * 60 * 60 * 1000L);
      jobScheduler.schedule(builder.build());
      jobAllowed = SystemPropertyUtil.isJobEnabled(context);
      jobInitialized = true;
    } catch (Exception e) {
      jobInitialized = false;
      e.printStackTrace();
      Logger2.d(TAG, "initJob start MiConnectJobService error : " + e.getMessage());
    }
  }
}
