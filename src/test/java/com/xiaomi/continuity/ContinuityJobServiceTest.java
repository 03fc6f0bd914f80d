package com.xiaomi.continuity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;

import com.xiaomi.continuity.util.BackgroundHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContinuityJobServiceTest {

    @Test
    public void startedJobReportsOnTheBackgroundThreadAndFinishesWithoutRetry() {
        ContinuityJobService service = Robolectric.setupService(ContinuityJobService.class);

        assertTrue(service.onStartJob(null));
        shadowOf(BackgroundHandler.getInstance().getLooper()).idle();

        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }
}
