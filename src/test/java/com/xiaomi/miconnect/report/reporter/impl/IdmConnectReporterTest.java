package com.xiaomi.miconnect.report.reporter.impl;

import static org.junit.Assert.assertEquals;


import com.xiaomi.miconnect.report.MiconnectReport;
import com.xiaomi.miconnect.report.reporter.ReportSwitches;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdmConnectReporterTest {

    @Test
    public void finishedConnectIsTrackedWithChannelLevelAndCode() throws Exception {
        MiconnectReport.trackingPermissionGranted = true;
        ReportSwitches.uepOpen = true;
        MiconnectReport.ReportTracker tracker = MiconnectReport.miconnectReportImpl.tracker;
        tracker.collectData();

        IdmConnectReporter reporter = IdmConnectReporter.Companion.getInstance();
        reporter.startConnect(7, 3, 1);
        reporter.finishConnect(7, 3, 16, -5);
        // A second finish finds no scheduled event and reports nothing.
        reporter.finishConnect(7, 3, 16, -5);

        JSONArray events = new JSONArray(tracker.collectData());
        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0);
        assertEquals("idmBusiConnect", event.getString("event"));
        assertEquals("BLE", event.getString("idm_cdtype"));
        assertEquals("BASIC", event.getString("conn_level"));
        assertEquals(-5, event.getInt("idm_errcode"));
        assertEquals("v1", event.getString("pver"));
        assertEquals("Android", event.getString("os_platform"));
    }
}
