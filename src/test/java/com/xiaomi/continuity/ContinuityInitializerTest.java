package com.xiaomi.continuity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import com.xiaomi.continuity.networking.service.NetworkingService;
import com.xiaomi.continuity.proxy.ProxyServiceManagerService;
import com.xiaomi.continuity.util.BackgroundHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContinuityInitializerTest {

    @Test
    public void startupProviderStartsContinuityServicesAndSchedulesTheUsageJob() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(InitializationProvider.class)
                .create("com.xiaomi.mi_connect_service.androidx-startup");
        shadowOf(BackgroundHandler.getInstance().getLooper()).idle();

        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(NetworkingService.class.getName()));
        assertTrue(started.toString(), started.contains(ProxyServiceManagerService.class.getName()));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(scheduler.getAllPendingJobs().stream().anyMatch(job ->
                job.getId() == ContinuityInitializer.JOB_ID
                        && job.getService().getClassName().equals(ContinuityJobService.class.getName())));
    }
}
