package com.xiaomi.mi_connect_service;

import com.xiaomi.miconnect.report.MiconnectReport;

import java.util.Collections;

/**
 * Tracks service events by their id while enabled; enabled starts as the user's tracking consent.
 */
public final class EventTracker {
    public boolean enabled = MiconnectReport.trackingPermissionGranted;

    public final void track(int eventId) {
        if (enabled) {
            MiconnectReport.reportImpl.getTracker().track(String.valueOf(eventId), Collections.emptyMap());
        }
    }
}
