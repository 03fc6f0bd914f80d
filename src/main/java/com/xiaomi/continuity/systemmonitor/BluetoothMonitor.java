/*
 * Tracks the Bluetooth adapter state from ACTION_STATE_CHANGED broadcasts and turns the platform's
 * state constants into this class's own codes. Each change goes first to the native monitor
 * handles and then to the Java observers. getBluetoothStatus and IsBluetoothEnabled read the
 * adapter directly when called and do not depend on monitoring having started. onReceiveByNative
 * is empty because every update comes from the broadcast.
 */
package com.xiaomi.continuity.systemmonitor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.annotation.IntDef;
import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public final class BluetoothMonitor extends SystemMonitor<BluetoothMonitor.BluetoothObserver> {
    private final static String TAG = "NetBusBluetoothMonitor";
    private static final BluetoothMonitor sInstance = new BluetoothMonitor();
    
    /**
     * These are local codes, not BluetoothAdapter values. Any platform state must go through
     * getStatusInner before it is compared with them. BLUETOOTH_NOT_SUPPORT covers both a missing
     * adapter and an unrecognized state.
     */
    public static final int BLUETOOTH_NOT_SUPPORT = 0;
    public static final int STATE_OFF = 1;
    public static final int STATE_TURNING_ON = 2;
    public static final int STATE_ON = 3;
    public static final int STATE_TURNING_OFF = 4;

    @IntDef(prefix = { "STATE_" }, value = {
        BLUETOOTH_NOT_SUPPORT,
        STATE_OFF,
        STATE_TURNING_ON,
        STATE_ON,
        STATE_TURNING_OFF
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface BluetoothState {}
  
    public interface BluetoothObserver {
        void onBluetoothStatusChanged(@BluetoothState int state);
    }

    private BluetoothMonitor() {
        super(getFilter());
    }

    public static BluetoothMonitor getInstance() {
        return sInstance;
    }

    /**
     * Returns false when there is no default adapter. Only a fully on adapter counts, so
     * STATE_TURNING_ON also gives false.
     */
    public static boolean IsBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        return adapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /**
     * Example: with no adapter this returns 0. If the adapter reports
     * BluetoothAdapter.STATE_TURNING_ON, it returns STATE_TURNING_ON, which is 2.
     */
    public static @BluetoothState int getBluetoothStatus() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return BLUETOOTH_NOT_SUPPORT;
        }
        return getStatusInner(adapter.getState());
    }

    private static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }
 
    /**
     * Any value outside the four adapter states falls through to BLUETOOTH_NOT_SUPPORT, including
     * the -1 used when the broadcast lacks EXTRA_STATE.
     */
    private static @BluetoothState int getStatusInner(int state) {
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                return STATE_ON;
            case BluetoothAdapter.STATE_OFF:
                return STATE_OFF;
            case BluetoothAdapter.STATE_TURNING_ON:
                return STATE_TURNING_ON;
            case BluetoothAdapter.STATE_TURNING_OFF:
                return STATE_TURNING_OFF;
        }
        return BLUETOOTH_NOT_SUPPORT;
    }
 
    private native static void nativeNotifyBluetoothStatusChanged(long nativeObserver,
                                                                  @BluetoothState int state);

    /**
     * Native handles are notified before Java observers. If an observer throws, the exception
     * escapes and the observers after it in the list are not called.
     */
    private static synchronized void notifyObserversBluetoothStatusChanged(@BluetoothState int state,
                                                @NonNull List<Long> nativeMonitors,
                                                @NonNull List<BluetoothObserver> observers) {
        Log.i(TAG , "notifyObserversBluetoothStatusChanged start.");
        for (long monitor : nativeMonitors) {
            nativeNotifyBluetoothStatusChanged(monitor, state);
        }
        for (BluetoothObserver monitor : observers) {
            monitor.onBluetoothStatusChanged(state);
        }
        Log.i(TAG , "notifyObserversBluetoothStatusChanged end.");
    }

    @Override
    public void onReceiveByNative(int state,
                                  @NonNull List<Long> nativeMonitors,
                                  @NonNull List<BluetoothObserver> observers) {
    }

    @Override
    public void onReceive(@NonNull Context context,
                          @NonNull Intent intent,
                          @NonNull List<Long> nativeMonitors,
                          @NonNull List<BluetoothObserver> observers) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra gives -1. That maps to BLUETOOTH_NOT_SUPPORT, which is still sent to
            // observers.
            int state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE, -1);
            notifyObserversBluetoothStatusChanged(getStatusInner(state), nativeMonitors, observers);
        }
    }
}
