/*
 * Builds Wi-Fi connection records for the shared LyraCommonReporter. storeTrack saves the role and
 * device type and returns a generated key, which the caller passes to dealTrack to report the end
 * fields with the elapsed time. track sends a one-off event. No class-level common fields are
 * added to any record here.
 */
package com.xiaomi.continuity.report;

import android.content.Context;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * WiFi report java class
 */
public class WifiReporter {

    private static final String TAG = "LYRA-REPORT-WifiReporter";
    private static Map sCommonMap = new HashMap();

    /**
     * Does nothing, so records carry only the fields each method sets plus the reporter's own
     * common fields.
     */
    public static void initCommonMap() {

    }

    public static void dealTrack(Context context, String reportKey, String connEventName,
                                 int freq, int errCode) {
        LyraCommonReporter report = LyraCommonReporter.getInstance(context);
        if (report == null) {
            Log.e(TAG, "report is not initialized");
            return;
        }

        Map map = new HashMap();

        map.put("connEventName", connEventName);
        map.put("freq", freq);
        map.put("errCode", errCode);

        report.dealTrack("lyraWifiConnectInfo", reportKey, map);
    }

    public static String storeTrack(Context context, String role,  int remoteDeviceType, long validPeriod) {
        LyraCommonReporter report = LyraCommonReporter.getInstance(context);
        if (report == null) {
            Log.e(TAG, "report is not initialized");
            // Returns null when no reporter exists and no context was given, which leaves the
            // caller with no key for dealTrack.
            return null;
        }

        Map map = new HashMap();
        map.put("role", role);
        map.put("remoteDeviceType", remoteDeviceType);

        return report.storeTrack(map, validPeriod);
    }

    public static void track(Context context, String role, String eventName, int remoteDeviceType,
                             int freq, int code) {
        LyraCommonReporter report = LyraCommonReporter.getInstance(context);
        if (report == null) {
            Log.e(TAG, "report is not initialized");
            return;
        }

        Map map = new HashMap();
        map.put("role", role);
        map.put("eventName", eventName);
        map.put("remoteDeviceType", remoteDeviceType);
        map.put("freq", freq);
        map.put("code", code);

        // The result code of track is not passed back to the caller.
        report.track("lyraWifiConnectInfo", map);
    }

}
