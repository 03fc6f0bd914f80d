package com.xiaomi.continuity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.BackgroundHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContinuityJobServiceTest {

    // In a fresh process (no reporter made yet) the first run sends the daily self report (logged,
    // here to logcat, by the Reporter stand-in).
    @Test
    public void startedJobReportsOnTheBackgroundThreadAndFinishesWithoutRetry() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.xiaomi.continuity.report.LyraCommonReporter"), "sInstance", null);
        Log.registerLogCallback(null);
        ContinuityJobService service = Robolectric.setupService(ContinuityJobService.class);

        assertTrue(service.onStartJob(null));
        shadowOf(BackgroundHandler.getInstance().getLooper()).idle();

        assertTrue(ShadowLog.getLogsForTag("LYRA-REPORT-Reporter").stream()
                .anyMatch(l -> l.msg.contains("track LyraSelfReport")));
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }
}
