package com.xiaomi.mi_connect_service.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.xiaomi.mi_connect_service.MyApplication;

import identity.MiIdentityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MiConnectJobServiceTest {

    @Test
    public void certRefreshJobQueuesTheRefreshAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        app.sendBroadcast(new Intent("com.miui.clause_agreed"));
        shadowOf(Looper.getMainLooper()).idle();
        MiConnectJobService service = Robolectric.buildService(MiConnectJobService.class).create().get();
        JobParameters params = new JobParameters(null, null, 646765865, new PersistableBundle(), null, null,
                0, false, false, false, null, null, null);

        assertTrue(service.onStartJob(params));
        assertTrue(service.jobTasks.get(646765865).certTask.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).getIsJobFinished());
        Looper identityLooper = MiIdentityManager.SingletonHolder.instance.looperThread.getLooper();
        long delay = shadowOf(identityLooper).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue("refresh in " + delay + " ms", delay >= 100000 && delay <= 28800000);
    }

    @Test
    public void finishedCertRefreshJobIsNotRescheduled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.init(app);
        app.sendBroadcast(new Intent("com.miui.clause_agreed"));
        shadowOf(Looper.getMainLooper()).idle();
        MiConnectJobService service = Robolectric.buildService(MiConnectJobService.class).create().get();
        JobParameters params = new JobParameters(null, null, 646765865, new PersistableBundle(), null, null,
                0, false, false, false, null, null, null);

        service.onStartJob(params);
        assertTrue(service.jobTasks.get(646765865).certTask.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }
}
