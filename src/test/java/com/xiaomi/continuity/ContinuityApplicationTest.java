package com.xiaomi.continuity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.discovery.config.IdmCloudManager;
import com.xiaomi.mi_connect_service.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ContinuityApplicationTest {

    @Test
    public void idmProcessStartRunsTheMiConnectSetup() {
        ContinuityApplication app = (ContinuityApplication) RuntimeEnvironment.getApplication();
        ShadowApplication.setProcessName(app.getPackageName() + ":idm");
        app.onCreate();

        assertSame(app, MyApplication.getContext());
        assertFalse(shadowOf(app.getContentResolver())
                .getContentObservers(Settings.Secure.getUriFor("upload_log_pref")).isEmpty());
        assertTrue(IdmCloudManager.Holder.INSTANCE.allowedPackages.contains("com.xiaomi.mi_connect_service"));
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(scheduler.getAllPendingJobs().stream().anyMatch(job -> job.getId() == 646765865));

        app.sendBroadcast(new Intent("com.miui.clause_agreed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", app.getSharedPreferences("miconnect_config", Context.MODE_PRIVATE)
                .getString("clause_agreed", null));
    }
}
