/*
 * App Startup initializer that brings up logging, the native runtime library and the long-lived
 * background pieces. create first wires the Java logger to native code, using printNativeLog for
 * messages and setNativeLogLevel for level changes, and then loads the library. Both bridges check
 * LibraryLoader.isValid and skip the native call otherwise. Starting the networking foreground
 * service and scheduling the periodic ContinuityJobService happen on the background handler, so
 * they may run after create has returned, while MiwearLink is initialized on the calling thread.
 * It declares no dependencies, so no other initializer has to run first.
 */
package com.xiaomi.continuity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.miwear.MiwearLink;
import com.xiaomi.continuity.nativelib.ContinuityRuntimeNative;
import com.xiaomi.continuity.netbus.utils.LibraryLoader;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.LogUtil;
import com.xiaomi.continuity.networking.service.NetworkingService;
import androidx.startup.Initializer;
import com.xiaomi.continuity.util.BackgroundHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

public class ContinuityInitializer implements Initializer<Boolean> {

    public static final int JOB_ID = 1;
    // every 6 h
    private static final long MIN_PERIOD_MILLIS = 1000 * 60 * 60 * 6;
    private static final String TAG = "ContinuityInitializer";

    @NonNull
    @Override
    public Boolean create(@NonNull Context context) {
        // Logging is set up before the first Log.i, so that message already goes through the
        // registered callback.
        initLogger(context);
        Log.i(TAG, "Start flavor_generation:full region:global");
        LibraryLoader.loadLibrary("micontinuity");

        if (TextUtils.equals("global", "cn")) {
            context.startForegroundService(new Intent(context, ContinuityServiceManagerService.class));
        }

        initLoggerLevel(context);

        BackgroundHandler.getInstance().post(() -> {
            Intent intent = new Intent(context, NetworkingService.class);
            intent.putExtra("isForegroundService", true);
            context.startForegroundService(intent);

            String packageName = context.getPackageName();
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling with an ID already in use replaces that job, so a pending job with this
            // package and JOB_ID makes the task return early and keeps its current timing.
            List<JobInfo> pendingJobList = scheduler.getAllPendingJobs();
            if (pendingJobList != null) {
                for (JobInfo info : pendingJobList) {
                    ComponentName component = info.getService();
                    if (component != null && TextUtils.equals(component.getPackageName(), packageName)
                            && info.getId() == JOB_ID) {
                        return;
                    }
                }
            }
            scheduler.schedule(new JobInfo.Builder(JOB_ID,
                    new ComponentName(context, ContinuityJobService.class))
                    .setPeriodic(MIN_PERIOD_MILLIS)
                    .build());
        });

        MiwearLink.getInstance().init(context);

        return true;
    }

    public static void setNativeLogLevel(int level) {
        if (LibraryLoader.isValid()) {
            ContinuityRuntimeNative.nativeSetLogLevel(level);
        }
    }

    /**
     * Forwards one log line to the native logger and reports whether it did. The message and the
     * stack trace go as two separate native calls at the same priority, and an empty or null
     * message is skipped. When the library is not valid, it returns false with no output.
     */
    public static boolean printNativeLog(int priority, String tag, String message, Throwable throwable) {
        if (LibraryLoader.isValid()) {
            if (!TextUtils.isEmpty(message)) {
                ContinuityRuntimeNative.nativePrintLog(priority, tag, message);
            }
            if (throwable != null) {
                StringWriter stringWriter = new StringWriter();
                throwable.printStackTrace(new PrintWriter(stringWriter));
                ContinuityRuntimeNative.nativePrintLog(priority, tag, stringWriter.toString());
            }
            return true;
        } else {
            return false;
        }
    }

    private void initLogger(Context context) {
        Log.init(context);
        Log.debugEnabled(false);
        Log.registerLogCallback(ContinuityInitializer::printNativeLog);
        LogUtil.init(context, null, true, false);
    }

    /**
     * Registers setNativeLogLevel as an observer, so later log-level settings also reach the
     * native side.
     */
    private void initLoggerLevel(Context context) {
        Log.registerLogSettingObserver(ContinuityInitializer::setNativeLogLevel);
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
