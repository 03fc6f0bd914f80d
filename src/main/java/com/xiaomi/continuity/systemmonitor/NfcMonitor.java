/*
 * Turns ACTION_ADAPTER_STATE_CHANGED broadcasts into a boolean enabled flag. It notifies native
 * monitor handles and then Java observers. Only the settled off and on states are sent;
 * transitional states are dropped. isNfcSupport gives a one-off support check through NfcHelper,
 * and onReceiveByNative is empty.
 */
package com.xiaomi.continuity.systemmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import androidx.annotation.NonNull;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.wrapper.nfc.NfcHelper;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.List;

public final class NfcMonitor extends SystemMonitor<NfcMonitor.NfcObserver> {
    private final static String TAG = "NetBusNfcMonitor";

    private static final NfcMonitor sInstance = new NfcMonitor();
    
    public interface NfcObserver {
        void onNfcStateChanged(boolean enabled);
    }

    private NfcMonitor() {
        super(getFilter());
    }

    private static IntentFilter getFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        return filter;
    }

    public static NfcMonitor getInstance() {
        return sInstance;
    }

    /**
     * Delegates to NfcHelper and logs the result before returning it.
     */
    public static boolean isNfcSupport(@NonNull Context context) {
        boolean ret = NfcHelper.isSupportMiNfc(context);
        Log.i(TAG , StringAppendHelper.appendBoolean("isNfcSupport ", ret));
        return ret;
    }

    private native static void nativeNotifyNfcStatusChanged(
                                        long nativeObserver, boolean enabled);

    /**
     * Static and synchronized, so broadcasts handled at the same moment are delivered one after
     * another, not interleaved.
     */
    private static synchronized void notifyObserversOfNfcStatusChanged(boolean enabled,
                                                    @NonNull List<Long> nativeMonitors,
                                                    @NonNull List<NfcObserver> observers) {
        Log.i(TAG , "notifyObserversNfcStatusChanged start = " + enabled);
        // Notify Native
        for (long monitor : nativeMonitors) {
            nativeNotifyNfcStatusChanged(monitor, enabled);
        }
        // Notify Java
        for (NfcObserver monitor : observers) {
            monitor.onNfcStateChanged(enabled);
        }
        Log.i(TAG , "notifyObserversNfcStatusChanged end.");
    }

    @Override
    public void onReceive(@NonNull Context context,
                          @NonNull Intent intent,
                          @NonNull List<Long> nativeMonitors,
                          @NonNull List<NfcObserver> observers) {
        if (NfcAdapter.ACTION_ADAPTER_STATE_CHANGED.equals(intent.getAction())) {
            // A broadcast without the extra defaults to STATE_OFF, so it is reported as disabled.
            int state = intent.getIntExtra(
                    NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
            switch (state) {
                case NfcAdapter.STATE_OFF:
                    notifyObserversOfNfcStatusChanged(false, nativeMonitors, observers);
                    break;
                case NfcAdapter.STATE_ON:
                    notifyObserversOfNfcStatusChanged(true, nativeMonitors, observers);
                    break;
                // Turning-on and turning-off states fall here. Observers are told nothing until
                // the adapter settles.
                default:
                    // nop
            }
        }
    }

    @Override
    public void onReceiveByNative(int state,
                                  @NonNull List<Long> nativeMonitors,
                                  @NonNull List<NfcObserver> observers) {
    }
}
