/*
 * Process-wide singleton that sends analytics events through Reporter and measures how long
 * tracked operations take. storeTrack records start fields with a creation time and validity
 * period, and dealTrack later reports the elapsed time plus the start and end fields for the same
 * key. Both only post messages to one HandlerThread, whose callback alone touches the pending map,
 * so a store posted before a deal from the same thread is handled first. track reports at once,
 * the work thread purges expired entries every ten minutes, and clearAndStopReport resets the
 * singleton and shuts the thread down.
 */
package com.xiaomi.continuity.report;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;
import com.xiaomi.continuity.netbus.utils.UIModeUtils;
import com.xiaomi.continuity.report.common.ErrorCodeEnum;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * report tool class
 */
class LyraCommonReporter {

    private static final String TAG = "LYRA-REPORT-LyraCommonReporter";
    /**
     * Ten minutes in milliseconds (600000), the interval between purges of expired stored entries.
     */
    private static final long period = 10 * 60 * 1000;
    private static LyraCommonReporter sInstance;
    private Reporter mReporter = null;
    private Context mContext;
    /**
     * trackInner adds these fields to every outgoing event, overriding caller fields with the same
     * names.
     */
    private Map mCommonMap = new HashMap();
    /**
     * The handler callback reads and changes this map. Public methods post messages instead of
     * touching it.
     */
    private Map<String, StoredInfo> mStoredInfoMap = new HashMap<>();
    /**
     * Source of the keys returned by the key-generating storeTrack: the decimal strings 0, 1, 2
     * and so on.
     */
    private AtomicLong mMessageCounter = new AtomicLong(0);
    private Handler mWorkHandler;
    private LyraCommonReporter(@NonNull Context context) {
        Log.i(TAG, "init LyraCommonReport");
        mContext = context;

        // init reporter
        String bigDataReportKey = "xiaomiLyraReport";
        mReporter = Reporter.getInstance(context, bigDataReportKey);


        initCommonMap(context);
        initWorkHandler();
    }

    private void clearTimeoutInfo() {
        Log.i(TAG, "clearTimeoutInfo begin, mStoredInfoMap size: " + mStoredInfoMap.size());
        Iterator<Map.Entry<String, StoredInfo>> iterator = mStoredInfoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, StoredInfo> entry = iterator.next();
            String reportKey = entry.getKey();
            StoredInfo value = entry.getValue();
            if (value == null || value.isOverTime()) {
                Log.e(TAG, "clearTimeoutInfo, clear info key: " + reportKey);
                Log.e(TAG, "clearTimeoutInfo, clear info: " + value.toString());
                iterator.remove();
            }
        }
        Log.d(TAG, "clearTimeoutInfo end, mStoredInfoMap size: " + mStoredInfoMap.size());

    }

    /**
     * Singleton. A null context yields null only while no instance exists, before the first
     * creation or after clearAndStopReport. Otherwise the context argument is ignored.
     */
    public static synchronized LyraCommonReporter getInstance(@Nullable Context context) {
        if (sInstance == null) {
            if (context == null) {
                Log.e(TAG, "getInstance, context = null");
                return null;
            }
            sInstance = new LyraCommonReporter(context);
        }
        return sInstance;
    }

    private void handlerTrack(@NonNull String eventName, @NonNull String reportKey,
                                               @Nullable StoredInfo endStoredInfo) {
        // Because the entry is removed first, each stored entry is reported at most once. A second
        // dealTrack for the same key finds nothing, and an expired entry is discarded without a
        // report.
        StoredInfo startStoredInfo = mStoredInfoMap.remove(reportKey);
        if (startStoredInfo == null) {
            Log.e(TAG, "handlerTrack, the report event is non-existent"
                + ", report key=" + reportKey);
            return;
        }

        if (startStoredInfo.isOverTime()) {
            Log.e(TAG, "handlerTrack, the report event has time out"
                + ", report key=" + reportKey);
            return;
        }

        //计算调用track和startTrack的时间差
        long duration = SystemClock.elapsedRealtime() - startStoredInfo.getCreatedTime();
        Map map = new HashMap();
        // Elapsed time since storeTrack in milliseconds: stored at elapsedRealtime 1000 and dealt
        // at 4500 gives 3500.
        map.put("duration", duration);

        // put endStoredInfo
        if (endStoredInfo != null) {
            Map endMap = endStoredInfo.getMap();
            if (endMap != null) {
                // End fields go in first and start fields after, so on a shared key the start
                // value wins, and trackInner then lays the common fields over both. Each source
                // map is cleared once copied.
                map.putAll(endMap);
                endMap.clear();
            }
        }

        // put startStoredInfo
        Map startMap = startStoredInfo.getMap();
        if (startMap != null) {
            map.putAll(startMap);
            startMap.clear();
        }

        // The map always holds duration, so trackInner never rejects it as empty.
        trackInner(eventName, map);
    }

    private void initCommonMap(Context context) {
        // Every event carries these four fields: the UI mode, the ROM version under both rv and
        // osReleaseVer, and os_platform fixed at 1.
        mCommonMap.put("device", UIModeUtils.uiMode(context));
        // System ROM version
        String rv = PropertyUtils.getMiuiRomVersion();
        mCommonMap.put("rv", rv);
        mCommonMap.put("osReleaseVer", PropertyUtils.getMiuiRomVersion());
        mCommonMap.put("os_platform", 1);
    }

    private void initWorkHandler() {
        // init work handler
        HandlerThread handlerThread = new HandlerThread("ReportHandler");
        handlerThread.start();
        // The first purge is scheduled here and each purge schedules the next, giving a repeating
        // ten-minute cycle until the looper quits.
        mWorkHandler = new Handler(handlerThread.getLooper(), mWorkCallback);
        mWorkHandler.sendEmptyMessageDelayed(MSG_CLEAR_INFO, period);
    }

    private void sendMessage(int id, Bundle data) {
        Message msg = mWorkHandler.obtainMessage();
        msg.what = id;
        msg.setData(data);
        msg.sendToTarget();
    }
    private int trackInner(String eventName, Map map) {
        if (TextUtils.isEmpty(eventName)) {
            Log.e(TAG, "trackInner: eventName is empty");
            return ErrorCodeEnum.EVENT_NAME_ERROR.getErrorCode();
        }
        if ((map == null) || (map.isEmpty())) {
            Log.e(TAG, "trackInner: map is empty");
            return ErrorCodeEnum.MAP_ERROR.getErrorCode();
        }

        // This changes the caller's map in place, adding the common fields and replacing caller
        // values with the same keys. A null mReporter, as after clearAndStopReport, still returns
        // NORMAL without sending anything.
        map.putAll(mCommonMap);
        if (mReporter != null) {
            mReporter.track(eventName, map);
        }
        return ErrorCodeEnum.NORMAL.getErrorCode();
    }

    private static final int MSG_STORE_INFO = 0;
    private static final int MSG_TRACK = 1;
    private static final int MSG_CLEAR_INFO = 2;
    private Handler.Callback mWorkCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_STORE_INFO:
                    Bundle data = msg.getData();
                    String reportKey = data.getString("duration_report_key");
                    StoredInfo storedInfo = data.getParcelable("store_info");
                    // A repeated key replaces the earlier entry, which restarts its timing.
                    mStoredInfoMap.put(reportKey, storedInfo);
                    break;
                case MSG_TRACK:
                    data = msg.getData();
                    String eventName = data.getString("event_name");
                    reportKey = data.getString("duration_report_key");
                    storedInfo = data.getParcelable("store_info");
                    // storedInfo is null when dealTrack had no end fields.
                    handlerTrack(eventName, reportKey, storedInfo);
                    break;
                case MSG_CLEAR_INFO:
                    clearTimeoutInfo();
                    mWorkHandler.sendEmptyMessageDelayed(MSG_CLEAR_INFO, period);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    // =========================================================================
    // public function
    // =========================================================================

    /**
     * 清空text,释放缓存,下次需要重新初始化
     */
    public void clearAndStopReport() {
        // Clearing the singleton under the class lock makes the next getInstance build a fresh
        // instance. The identity check keeps an old instance from clearing a newer one.
        synchronized (LyraCommonReporter.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        Handler workHandler = mWorkHandler;
        // The state is released on the work thread, after the messages already due.
        workHandler.post(() -> {
            mWorkHandler = null;
            mStoredInfoMap.clear();
            mCommonMap.clear();
            if (mReporter != null) {
                mReporter.setDisable(true);
            }
            mReporter = null;
        });
        // quitSafely still runs messages already due, including the cleanup just posted. It drops
        // delayed ones such as the pending purge, so stored entries not yet dealt are lost.
        workHandler.getLooper().quitSafely();
    }

    public int dealTrack(@NonNull String eventName, @NonNull String reportKey,
                            @Nullable Map endMap) {
        if (TextUtils.isEmpty(eventName)) {
            Log.e(TAG, "dealTrack: eventName is empty");
            return ErrorCodeEnum.EVENT_NAME_ERROR.getErrorCode();
        }
        if (TextUtils.isEmpty(reportKey)) {
            Log.e(TAG, "dealTrack: durationReportKey is empty");
            return ErrorCodeEnum.DURATION_REPORT_KEY_INIT_ERROR.getErrorCode();
        }
        Bundle data = new Bundle();
        data.putString("event_name", eventName);
        data.putString("duration_report_key", reportKey);
        // A null or empty end map sends no store_info, and handlerTrack then reports only the
        // start fields and the duration. Timeout 0 makes the wrapper permanent, since it only
        // carries the fields.
        if ((endMap != null) && (!endMap.isEmpty())) {
            data.putParcelable("store_info", new StoredInfo(endMap, 0, 0));
        }
        sendMessage(MSG_TRACK, data);

        // NORMAL only means the message was posted. A missing or expired key is found later on the
        // work thread and is only logged.
        return ErrorCodeEnum.NORMAL.getErrorCode();
    }

    /**
     * 保存startTrack相关信息
     */
    public String storeTrack(@Nullable Map startMap, long validPeriod) {
        // The key is returned at once, although the entry is added later on the work thread. A
        // dealTrack using it is still handled after the store, because both go through the same
        // queue.
        StoredInfo storedInfo = new StoredInfo(startMap, validPeriod, SystemClock.elapsedRealtime());
        String reportKey = String.valueOf(mMessageCounter.getAndIncrement());
        Bundle data = new Bundle();
        data.putString("duration_report_key", reportKey);
        data.putParcelable("store_info", storedInfo);
        sendMessage(MSG_STORE_INFO, data);
        Log.d(TAG, "storeTrack, key = " + reportKey + ", timeout = " + validPeriod);
        return reportKey;
    }

    /**
     * 保存startTrack相关信息
     */
    public int storeTrack(@NonNull String reportKey, @Nullable Map map, long validPeriod) {
        if (TextUtils.isEmpty(reportKey)) {
            Log.e(TAG, "storeTrack: durationReportKey is empty");
            return ErrorCodeEnum.DURATION_REPORT_KEY_INIT_ERROR.getErrorCode();
        }
        // A validPeriod of 0 or less keeps the entry until it is dealt. A positive value lets the
        // purge or a late dealTrack drop it after that many milliseconds.
        StoredInfo storedInfo = new StoredInfo(map, validPeriod, SystemClock.elapsedRealtime());
        Bundle data = new Bundle();
        data.putString("duration_report_key", reportKey);
        data.putParcelable("store_info", storedInfo);
        sendMessage(MSG_STORE_INFO, data);
        Log.d(TAG, "storeTrack, key = " + reportKey + "timeout = " + validPeriod);

        return ErrorCodeEnum.NORMAL.getErrorCode();
    }

    /**
     * 上报埋点
     */
    public int track(String eventName, Map map) {
       // Reports at once on the caller's thread, bypassing the work queue.
       return trackInner(eventName, map);
    }
}
