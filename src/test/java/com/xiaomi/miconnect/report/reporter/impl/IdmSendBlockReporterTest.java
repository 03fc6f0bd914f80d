package com.xiaomi.miconnect.report.reporter.impl;

import static org.junit.Assert.assertEquals;

import com.xiaomi.miconnect.report.MiconnectReport;
import com.xiaomi.miconnect.report.reporter.ReportSwitches;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Pending send-block events are kept 15 at most, the oldest dropped first. */
@RunWith(RobolectricTestRunner.class)
public class IdmSendBlockReporterTest {

    @Test
    public void oldestPendingSendIsDroppedAndEachSendReportedOnce() throws Exception {
        MiconnectReport.trackingPermissionGranted = true;
        ReportSwitches.uepOpen = true;
        MiconnectReport.ReportTracker tracker = MiconnectReport.miconnectReportImpl.tracker;
        IdmSendBlockReporter reporter = IdmSendBlockReporter.Companion.getInstance();
        // later than any send another test left pending in this process-wide reporter
        ShadowSystemClock.advanceBy(Duration.ofDays(30));
        for (int sn = 0; sn < 16; sn++) {
            reporter.startSend(sn, "client", "svc");
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
        tracker.collectData();

        reporter.finishSend(0, 1, "client", "svc");  // dropped when the 16th came
        reporter.finishSend(5, 7, "client", "svc");
        reporter.finishSend(5, 7, "client", "svc");  // already reported

        JSONArray events = new JSONArray(tracker.collectData());
        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals("idmSendBlock", event.getString("event"));
        assertEquals(7, event.getInt("idm_res_code"));
        assertEquals(110, event.getLong("call_duration"));
        assertEquals("v1", event.getString("pver"));
    }
}
