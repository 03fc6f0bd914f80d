/*
 * Builds Bluetooth connection records and hands them to the shared LyraCommonReporter. storeTrack
 * saves start fields under a caller-given key, and a later dealTrack with the same key reports
 * them together with the end fields and the elapsed time. track sends a one-off event. Fields set
 * through initCommonMap go into dealTrack and track records but not into stored start fields.
 */
package com.xiaomi.continuity.report;

import android.content.Context;

import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.report.common.ErrorCodeEnum;

import java.util.HashMap;
import java.util.Map;

public class BluetoothReporter {

    private static final String TAG = "LYRA-REPORT-BluetoothReporter";

    /**
     * Every call shares this map, and initCommonMap merges into it, so keys from earlier calls
     * remain unless a later call overwrites them.
     */
    private static Map sCommonMap = new HashMap();

    public static void initCommonMap(Map map, String mac, int num) {
        sCommonMap.putAll(map);
        sCommonMap.put("mac", mac);
        sCommonMap.put("num", num);
    }
    public static void dealTrack(@Nullable Context context, String reportKey, String connEventName,
                                 int freq, int errCode) {
        // A null context still works once the singleton exists; before that, the call is logged
        // and dropped.
        LyraCommonReporter report = LyraCommonReporter.getInstance(context);
        if (report == null) {
            Log.e(TAG, "report is not initialized");
            return;
        }

        Map map = new HashMap(sCommonMap);

        map.put("connEventName", connEventName);
        map.put("freq", freq);
        map.put("errCode", errCode);

        report.dealTrack("lyraBTConnectInfo", reportKey, map);
    }

    public static void storeTrack(@Nullable Context context, String reportKey, String role,
                                  int remoteDeviceType, long validPeriod) {
        LyraCommonReporter report = LyraCommonReporter.getInstance(context);
        if (report == null) {
            Log.e(TAG, "report is not initialized");
            return;
        }

        Map map = new HashMap();
        map.put("role", role);
        map.put("remoteDeviceType", remoteDeviceType);

        report.storeTrack(reportKey, map, validPeriod);
    }

    public static int track(@Nullable Context context, String subEvent) {
        LyraCommonReporter report = LyraCommonReporter.getInstance(context);
        if (report == null) {
            Log.e(TAG, "report is not initialized");
            return ErrorCodeEnum.REPORTER_INIT_ERROR.getErrorCode();
        }

        Map map = new HashMap(sCommonMap);

        map.put("subEvent", subEvent);

        return report.track("lyraBTConnectInfo", map);
    }
}
