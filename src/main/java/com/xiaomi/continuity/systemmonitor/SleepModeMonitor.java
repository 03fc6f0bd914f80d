/*
 * Turns a sleep-mode broadcast into a process-wide flag and observer callbacks. onReceive, run
 * through the base class's handler, reads the state extra and passes true or false to the notify
 * method. That method records the flag, then tells native observers by id and Java
 * SleepModeObserver objects in turn.
 */
package com.xiaomi.continuity.systemmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.ArrayList;
import java.util.List;

public final class SleepModeMonitor extends SystemMonitor<SleepModeMonitor.SleepModeObserver> {

    private static final String TAG = "NetBusSleepModeMonitor";

    // 进入/退出休眠的广播/内容格式
    public static final String ACTION_SLEEP_CHANGED = "com.miui.powerkeeper_sleep_changed";
    public static final String EXTRA_STATE = "state";
    public static final int STATE_ENTER_SLEEP = 1;
    public static final int STATE_EXIT_SLEEP = 2;

    private static final SleepModeMonitor sInstance = new SleepModeMonitor();

    // 初始化为非睡眠模式
    public static volatile boolean mIsInSleepMode = false;

    public interface SleepModeObserver {
        /**
         * 进入或退出休眠模式的回调
         */
        void onSleepModeStatusChanged(boolean isInSleepMode);
    }

    private SleepModeMonitor() {
        super(SleepModeMonitor.getFilter());
    }

    private static IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SLEEP_CHANGED);
        return intentFilter;
    }

    public static SleepModeMonitor getInstance() {
        return sInstance;
    }

    /**
     * Returns the recorded flag, not a live system query.
     */
    public static boolean isInSleepMode() {
        return mIsInSleepMode;
    }

    private static native void nativeNotifySleepModeStatusChanged(long observerId, boolean isSleep);

    // synchronized 保证通知按顺序执行
    private static synchronized void notifyObserversOfSleepModeStatusChanged(boolean isInSleepMode, @NonNull List<Long> nativeObservers, @NonNull List<SleepModeObserver> jniObservers) {
        Log.i(TAG, "notifyObserversOfSleepModeStatusChanged start " + isInSleepMode);
        // Written before any callback runs, so an observer calling isInSleepMode sees the new
        // value.
        mIsInSleepMode = isInSleepMode;
        final List<Long> nativeCopy;
        final List<SleepModeObserver> jniCopy;
        // The copies are taken under the instance lock that the base class holds while changing
        // these lists, so the loops below run on a fixed snapshot.
        synchronized (sInstance) {
            nativeCopy = new ArrayList<>(nativeObservers);
            jniCopy = new ArrayList<>(jniObservers);
        }
        for (long observerId : nativeCopy) {
            nativeNotifySleepModeStatusChanged(observerId, isInSleepMode);
        }
        for (SleepModeObserver observer : jniCopy) {
            observer.onSleepModeStatusChanged(isInSleepMode);
        }
        Log.i(TAG, "notifyObserversOfSleepModeStatusChanged end.");
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent, @NonNull List<Long> nativeObservers, @NonNull List<SleepModeObserver> jniObservers) {
        String action = intent.getAction();
        if (ACTION_SLEEP_CHANGED.equals(action)) {
            // A missing extra yields -1. Any value other than STATE_ENTER_SLEEP or
            // STATE_EXIT_SLEEP is dropped without changing the flag or notifying anyone.
            int state = intent.getIntExtra(EXTRA_STATE, -1);
            if (state == STATE_ENTER_SLEEP) {
                notifyObserversOfSleepModeStatusChanged(true, nativeObservers, jniObservers);
            } else if (state == STATE_EXIT_SLEEP) {
                notifyObserversOfSleepModeStatusChanged(false, nativeObservers, jniObservers);
            }
        }
    }

    @Override
    public void onReceiveByNative(int code, @NonNull List<Long> nativeObservers, @NonNull List<SleepModeObserver> jniObservers) {

    }
}
