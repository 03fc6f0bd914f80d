/*
 * Reports the BLE server state, which comes from native code rather than from broadcasts. The
 * filter has no actions, so onReceive does nothing. startMonitoringInner registers this object
 * with the native side, and state codes come back through onReceiveByNative, which hands them to
 * the Java observers. Native monitor handles cannot be notified here; a non-empty list only logs
 * an error. getBleServerStatus asks the native side for the current state on demand.
 */
package com.xiaomi.continuity.systemmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.annotation.IntDef;
import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Objects;

public class BleServerMonitor extends SystemMonitor<BleServerMonitor.BleServerObserver> {
    private final static String TAG = "NetBusBleServerMonitor";

    public interface BleServerObserver {
        void onBleServerStateChanged(@BleServerState int state);
    }
    /**
     * Lists the state codes that may be passed to onBleServerStateChanged. Source retention means
     * the annotation is checked only by lint and is gone at runtime.
     */
    @IntDef(prefix = { "STATE_" }, value = {
        STATE_OFF,
        STATE_ON,
        STATE_RESTRICT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BleServerState{}
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int STATE_RESTRICT = 2;

    /**
     * Created eagerly when the class loads, and returned by getInstance.
     */
    private static final BleServerMonitor sInstance = new BleServerMonitor();

    public BleServerMonitor() {
        super(getFilter());
    }

    public static BleServerMonitor getInstance() {
        return sInstance;
    }

    public static int getBleServerStatus() {
        return nativeGetBleServerStatus();
    }

    /**
     * An empty filter matches no broadcast, so every update has to arrive through
     * onReceiveByNative.
     */
    private static IntentFilter getFilter() {
        return new IntentFilter();
    }

    /**
     * Static and synchronized, so notifications from any caller take the class lock and run one at
     * a time.
     */
    private static synchronized void notifyObserversBluetoothStatusChanged(@BleServerState int state,
                                                                @NonNull List<Long> nativeMonitors,
                                                                @NonNull List<BleServerObserver> observers) {
        // There is no native notify method for this state, so native monitors are skipped. The
        // Java observers below are still notified.
        if (!nativeMonitors.isEmpty()) {
            Log.e(TAG, "BleServerMonitor Not Support Native Monitor.");
        }
        // Notify Java
        for (BleServerObserver observer : observers) {
            observer.onBleServerStateChanged(state);
        }
    }

    /**
     * Called with the raw status from the native side, which should be one of the STATE_ codes. No
     * mapping is applied.
     */
    @Override
    public void onReceiveByNative(int status,
                                  @NonNull List<Long> nativeMonitors,
                                  @NonNull List<BleServerObserver> observers) {
        notifyObserversBluetoothStatusChanged(status, nativeMonitors, observers);
    }

    @Override
    public void onReceive(@NonNull Context context,
                          @NonNull Intent intent,
                          @NonNull List<Long> nativeMonitors,
                          @NonNull List<BleServerObserver> observers) {
    }

    private native static int nativeGetBleServerStatus();
    private native static void nativeStartBleServerMonitor(BleServerMonitor nativeBleServerObserver);
    private native static void nativeStopBleServerMonitor(BleServerMonitor nativeBleServerObserver);

    @Override
    public void startMonitoringInner(@NonNull Context context) {
        Objects.requireNonNull(context);
        // Passes this object so the native side has a target for its callbacks. The stop call
        // below passes the same object.
        nativeStartBleServerMonitor(this);
    }

    @Override
    public void stopMonitoringInner(@NonNull Context context) {
        Objects.requireNonNull(context);
        nativeStopBleServerMonitor(this);
    }
}
