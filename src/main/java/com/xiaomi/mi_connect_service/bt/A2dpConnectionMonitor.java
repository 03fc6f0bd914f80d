/*
 * Watches A2DP connection-state broadcasts and passes the outcome of a connect or disconnect
 * attempt to a thread waiting on lock. registerReceiver attaches the inner receiver to context for
 * the connection-state-changed action, and onServiceConnected keeps the A2DP profile proxy. For
 * each change out of a connecting or disconnecting state, the receiver first writes connected and
 * then notifies lock, so a waiter reads connected after it wakes. context, stateReceiver and lock
 * must be non-null before registerReceiver is called and before any broadcast arrives.
 */
package com.xiaomi.mi_connect_service.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public final class A2dpConnectionMonitor implements BluetoothProfile.ServiceListener {
    public static volatile A2dpConnectionMonitor instance;
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5);
    public BluetoothA2dp a2dpProfile;
    public Context context;
    /**
     * Holds the result of the last completed change, written by the receiver just before it
     * notifies lock; its meaning depends on whether that change was a connect or a disconnect.
     */
    public boolean connected;
    public Object lock;
    public A2dpStateReceiver stateReceiver;

    public static final class A2dpStateReceiver extends BroadcastReceiver {
        public final A2dpConnectionMonitor monitor;

        public A2dpStateReceiver(A2dpConnectionMonitor a2dpConnectionMonitor) {
            this.monitor = a2dpConnectionMonitor;
        }

        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
                // A missing extra reads as 0, which is STATE_DISCONNECTED, so such a broadcast
                // matches neither branch below.
                int intExtra = intent.getIntExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", 0);
                int intExtra2 = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                A2dpConnectionMonitor a2dpConnectionMonitor = A2dpConnectionMonitor.instance;
                Log.d("a", "receive a2dp connection change: prev state:" + intExtra + ", state:" + intExtra2);
                // Only changes out of STATE_CONNECTING or STATE_DISCONNECTING are acted on.
                // Broadcasts from any other previous state are logged and then ignored.
                if (intExtra == BluetoothProfile.STATE_CONNECTING) {
                    // CONNECTING to CONNECTED sets true; CONNECTING to any other state, such as
                    // DISCONNECTED, sets false.
                    this.monitor.connected = intExtra2 == BluetoothProfile.STATE_CONNECTED;
                    // notify must run while holding lock's monitor, or it throws
                    // IllegalMonitorStateException, and it wakes at most one waiter.
                    synchronized (this.monitor.lock) {
                        this.monitor.lock.notify();
                    }
                }
                if (intExtra == BluetoothProfile.STATE_DISCONNECTING) {
                    // After STATE_DISCONNECTING, connected becomes true only when the new state is
                    // STATE_DISCONNECTED.
                    this.monitor.connected = intExtra2 == BluetoothProfile.STATE_DISCONNECTED;
                    synchronized (this.monitor.lock) {
                        this.monitor.lock.notify();
                    }
                }
            }
        }
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public final void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
        // The cast assumes this listener is only used for the A2DP profile; any other profile type
        // would throw ClassCastException.
        this.a2dpProfile = (BluetoothA2dp) bluetoothProfile;
    }

    @Override // android.bluetooth.BluetoothProfile.ServiceListener
    public final void onServiceDisconnected(int i) {
    }

    public final void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        A2dpStateReceiver a2dpStateReceiver = this.stateReceiver;
        Context context = this.context;
        // From API 34 the receiver is registered with RECEIVER_EXPORTED, so broadcasts sent by
        // other apps are delivered as well; earlier releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(a2dpStateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(a2dpStateReceiver, intentFilter);
        }
    }
}
