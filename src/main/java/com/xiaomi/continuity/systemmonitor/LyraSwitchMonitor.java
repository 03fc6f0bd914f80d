/*
 * Watches an on/off switch kept in Settings.Secure under SETTINGS_KEY_CONNECTIVITY_SERVICE_STATE.
 * When STATIC_MICONNECT_ACTION arrives, the setting is read again, because the setting rather than
 * the broadcast holds the value. Native handles and then Java observers receive a boolean, but
 * only when the value differs from the last one reported or when nothing has been reported yet.
 * The last reported value is kept in a static field.
 */
package com.xiaomi.continuity.systemmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.List;

public class LyraSwitchMonitor extends SystemMonitor<LyraSwitchMonitor.LyraSwitchObserver> {
    private static final String TAG = "NetBusLyraSwitchMonitor";
    
    public static final int EXTRA_VALUE_DISABLE = 0;
    public static final int EXTRA_VALUE_ENABLE  = 1;
    /**
     * A marker meaning no state has been reported yet. isLyraSwitchEnable never produces it.
     */
    public static final int EXTRA_VALUE_DEFAULT = -1;
    
    public static final String STATIC_MICONNECT_ACTION = "com.xiaomi.continuity.ENABLE_STATIC_MICONNECT_CHANGED";
    public static final String SETTINGS_KEY_CONNECTIVITY_SERVICE_STATE = "pref_key_connectivity_service_state";
    
    /**
     * Static, so it is shared across instances. It starts at EXTRA_VALUE_DEFAULT, which makes the
     * first broadcast always notify.
     */
    private static int mState = EXTRA_VALUE_DEFAULT;
    public interface LyraSwitchObserver {
        void onLyraSwitchStatusChanged(boolean enable);
    }

    /**
     * Holder class: INSTANCE is built when the holder is first used, which is the first call to
     * getInstance. The JVM's class initialization makes that creation thread-safe.
     */
    public static class LyraSwitchMonitorInstance {
        private static final LyraSwitchMonitor INSTANCE = new LyraSwitchMonitor();

        private LyraSwitchMonitorInstance() {}

        public static LyraSwitchMonitor getInstance3() {
            return INSTANCE;
        }
    }

    private LyraSwitchMonitor() {
        super(getFilter());
    }
    
    public static LyraSwitchMonitor getInstance() {
        return LyraSwitchMonitorInstance.getInstance3();
    }

    /**
     * A missing key defaults to EXTRA_VALUE_DISABLE. Only a stored 1 means enabled, so a stored 2
     * reads as disabled.
     */
    public static boolean isLyraSwitchEnable(@NonNull Context context) {
        return (Settings.Secure.getInt(context.getContentResolver(),
                   SETTINGS_KEY_CONNECTIVITY_SERVICE_STATE,
                   EXTRA_VALUE_DISABLE) == EXTRA_VALUE_ENABLE);
    }

    private static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(STATIC_MICONNECT_ACTION);
        return filter;
    }

    private native static void nativeNotifyLyraSwitchChanged(long nativeObserver, boolean enable);

    private static synchronized void notifyObserversLyraSwitchChanged(
            boolean enable,
            @NonNull List<Long> nativeMonitors,
            @NonNull List<LyraSwitchObserver> observers) {
        Log.i(TAG , "notifyObserversLyraSwitchChanged start state=" + enable);
        for (long monitor : nativeMonitors) {
            nativeNotifyLyraSwitchChanged(monitor, enable);
        }
        for (LyraSwitchObserver monitor : observers) {
            monitor.onLyraSwitchStatusChanged(enable);
        }
        Log.i(TAG , "notifyObserversLyraSwitchChanged end.");
    }

    @Override
    public void onReceive(@NonNull Context context,
                          @NonNull Intent intent,
                          @NonNull List<Long> nativeMonitors,
                          @NonNull List<LyraSwitchObserver> observers) {
        if (STATIC_MICONNECT_ACTION.equals(intent.getAction())) {
            int state = isLyraSwitchEnable(context) ? EXTRA_VALUE_ENABLE : EXTRA_VALUE_DISABLE;
            // Example: mState is -1 and the setting reads 0, so observers get false and mState
            // becomes 0. A second broadcast that still reads 0 is skipped.
            if (state != mState || mState == EXTRA_VALUE_DEFAULT) {
                notifyObserversLyraSwitchChanged(state == EXTRA_VALUE_ENABLE, nativeMonitors, observers);
                // Updated only after observers are notified. If an observer throws, mState keeps
                // its old value and the next broadcast tries again.
                mState = state;
            }
        }
    }

    @Override
    public void onReceiveByNative(int state,
                                  @NonNull List<Long> nativeMonitors,
                                  @NonNull List<LyraSwitchObserver> observers) {
    }
}
