/*
 * Reacts to four broadcasts. A power-save broadcast sends its boolean extra to native handles and
 * then Java observers. A device-idle change is only logged, which needs the PowerManager. Shutdown
 * reaches observers only when NetbusUtils allows it, while reboot always does, and both call
 * onPowerShutdown. startMonitoringInner stores the Context and PowerManager, and
 * stopMonitoringInner clears them, so the idle branch needs monitoring to have started.
 */
package com.xiaomi.continuity.systemmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.NetbusUtils;

import java.util.List;

import strings.Concat;

public final class PowerMonitor extends SystemMonitor<PowerMonitor.PowerObserver> {
    private final static String TAG = "NetBusPowerMonitor";

    /**
     * One key name used in two places: as the extra read from the power-save broadcast and as the
     * Settings.System key read in isPowerSaveMode.
     */
    private static final String INTENT_KEY_POWER_MODE_OPEN = "POWER_SAVE_MODE_OPEN";

    private static final String INTENT_ACTION_POWER_SAVE_MODE_CHANGED =
            "miui.intent.action.POWER_SAVE_MODE_CHANGED";

    /**
     * Set in startMonitoringInner and null before it runs or after stopMonitoringInner. The
     * idle-mode branch of onReceive calls it.
     */
    private PowerManager mPowerManager;
    private Context mContext;
    private static final PowerMonitor sInstance = new PowerMonitor();

    public interface PowerObserver {
        void onPowerSaveModeChanged(boolean isPowerSaveMode);
        void onPowerShutdown();
    }

    private PowerMonitor() {
        super(getFilter());
    }

    private static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(INTENT_ACTION_POWER_SAVE_MODE_CHANGED);
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_REBOOT);
        return filter;
    }

    public static PowerMonitor getInstance() {
        return sInstance;
    }

    /**
     * Any nonzero stored value counts as power save. A missing key reads as 0, which means off.
     */
    public static boolean isPowerSaveMode(@NonNull Context context) {
        return (Settings.System.getInt(context.getContentResolver(),
                   INTENT_KEY_POWER_MODE_OPEN,
                   0 ) != 0);
    }

    private native static void nativeNotifyPowerSaveModeChanged(long nativeObserver,
                                                                boolean isPowerSaveMode);

    private native static void nativeNotifyPowerShutdown(long nativeObserver);

    /**
     * Native handles are notified before Java observers, inside the class lock.
     */
    private synchronized static void notifyObserversOfPowerSaveModeChanged(boolean isPowerSaveMode,
            @NonNull List<Long> nativeMonitors,
            @NonNull List<PowerObserver> observers) {
        // Notify Native
        for (long monitor : nativeMonitors) {
            nativeNotifyPowerSaveModeChanged(monitor, isPowerSaveMode);
        }
        // Notify Java
        for (PowerObserver monitor : observers) {
            monitor.onPowerSaveModeChanged(isPowerSaveMode);
        }
    }

    /**
     * Used for both ACTION_SHUTDOWN and ACTION_REBOOT, so observers cannot tell the two apart.
     */
    private synchronized static void notifyObserversOfPowerShutdown(
            @NonNull List<Long> nativeMonitors,
            @NonNull List<PowerObserver> observers) {
        // Notify Native
        for (long monitor : nativeMonitors) {
            nativeNotifyPowerShutdown(monitor);
        }
        // Notify Java
        for (PowerObserver monitor : observers) {
            monitor.onPowerShutdown();
        }
    }

    @Override
    public void onReceive(@NonNull Context context,
                          @NonNull Intent intent,
                          @NonNull List<Long> nativeMonitors,
                          @NonNull List<PowerObserver> observers) {
        String action = intent.getAction();
        if (INTENT_ACTION_POWER_SAVE_MODE_CHANGED.equals(action)) {
            // A broadcast without the extra is reported as power save off.
            notifyObserversOfPowerSaveModeChanged(
                    intent.getBooleanExtra(INTENT_KEY_POWER_MODE_OPEN, false), nativeMonitors, observers);
        } else if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(action)) {
            // Observers are not notified here. Only the current idle mode is logged.
            Log.i(TAG, StringAppendHelper.appendBoolean("onReceive ACTION_DEVICE_IDLE_MODE_CHANGED idle mode: ",
                                     mPowerManager.isDeviceIdleMode()));
        } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            Log.i(TAG, "onReceive ACTION_SHUTDOWN");
            // Shutdown reaches observers only when this check passes. Reboot below is not gated.
            if (NetbusUtils.isSupportShutdownBroadcast(context)) {
                notifyObserversOfPowerShutdown(nativeMonitors, observers);
            }
        } else if (Intent.ACTION_REBOOT.equals(action)) {
            Log.i(TAG, "onReceive ACTION_REBOOT");
            notifyObserversOfPowerShutdown(nativeMonitors, observers);
        } else {
            // Reached only by an action not handled above, such as one delivered outside the
            // filter.
            Log.e(TAG, Concat.of("unknown poweraction:", action));
        }
    }

    @Override
    public void onReceiveByNative(int state,
                                  @NonNull List<Long> nativeMonitors,
                                  @NonNull List<PowerObserver> observers) {
    }

    @Override
    public void startMonitoringInner(@NonNull Context context) {
        mContext = context;
        // Looked up on each start, replacing any earlier reference.
        mPowerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void stopMonitoringInner(@NonNull Context context) {
        mPowerManager = null;
        mContext = null;
    }
}
