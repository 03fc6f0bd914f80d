/*
 * Relays Bluetooth adapter state changes to up to three listeners unless Bluetooth restriction is
 * both supported and active. register keeps the application context, or the given context if that
 * is null, takes the one shared receiver from the holder and registers it for the adapter
 * STATE_CHANGED action the first time only. unregister undoes this through the same stored
 * context. The listeners are plain fields that callers set on the instance, and a null one is
 * logged and skipped.
 */
package com.xiaomi.mi_connect_service.bt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import app.ble3.Logger2;
import com.ixleria.wifi.aware.StringAppendHelper;
import text.StringFormatter;

public final class BluetoothStateReceiver extends BroadcastReceiver {
    public static Context appContext;
    public static BluetoothStateReceiver instance;
    /**
     * Prevents a second registration; register returns the same instance either way, and
     * unregister clears the flag.
     */
    public static boolean registered;
    public BluetoothStateListener btCallback;
    public BluetoothStateListener bleCallback;
    public BluetoothStateListener classicCallback;

    public static final class BluetoothStateReceiverHolder {
        /**
         * Created when the holder class is first loaded, which is the first register call; class
         * initialisation makes it a single instance.
         */
        public static final BluetoothStateReceiver INSTANCE = new BluetoothStateReceiver();
    }

    public static void unregister() {
        BluetoothStateReceiver bluetoothStateReceiver = instance;
        if (bluetoothStateReceiver == null || !registered) {
            return;
        }
        appContext.unregisterReceiver(bluetoothStateReceiver);
        registered = false;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean supportsRestrict;
        // Missing extras read as -1; the extras are read before the action check but are only used
        // after it passes.
        int previousState = intent.getIntExtra("android.bluetooth.adapter.extra.PREVIOUS_STATE", -1);
        int newState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
        if (!"android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
            Logger2.error("BluetoothAdapterStateReceiver", "It's not the aim Action");
            return;
        }
        Logger2.info("BluetoothAdapterStateReceiver", StringFormatter.format(previousState, newState, "Previous state: ", " New state: "));
        boolean restricted = false;
        try {
            // Restriction handling is on only when the global setting equals 1; a missing setting
            // or any exception while reading it turns it off.
            supportsRestrict = 1 == Settings.Global.getInt(context.getContentResolver(), "enable_bluetooth_restricte", 0);
        } catch (Exception e) {
            Logger2.error("BluetoothAdapterStateReceiver", e.getMessage());
            supportsRestrict = false;
        }
        Logger2.info("BluetoothAdapterStateReceiver", StringAppendHelper.appendBoolean("isSupportBluetoothRestrict ", supportsRestrict));
        if (supportsRestrict) {
            restricted = intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false);
            Logger2.info("BluetoothAdapterStateReceiver", StringAppendHelper.appendBoolean("BluetoothRestrict is ", restricted));
        }
        // When restriction is supported and active, no listener is told and only the restricted
        // log line is written.
        if (!supportsRestrict || !restricted) {
            BluetoothStateListener btListener = this.btCallback;
            if (btListener != null) {
                // Listeners receive only the new state, in the order bt, ble, classic; the
                // previous state is only logged.
                btListener.onBluetoothState(newState);
            } else {
                Logger2.error("BluetoothAdapterStateReceiver", "Bt GovernorCallback is null");
            }
            BluetoothStateListener bleListener = this.bleCallback;
            if (bleListener != null) {
                bleListener.onBluetoothState(newState);
            } else {
                Logger2.error("BluetoothAdapterStateReceiver", "Ble GovernorCallback is null");
            }
            BluetoothStateListener classicListener = this.classicCallback;
            if (classicListener != null) {
                classicListener.onBluetoothState(newState);
                return;
            } else {
                Logger2.error("BluetoothAdapterStateReceiver", "BtClassic GovernorCallback is null");
                return;
            }
        }
        Logger2.info("BluetoothAdapterStateReceiver", "current state is restricted");
    }

    public static BluetoothStateReceiver register(Context context) {
        Context applicationContext = context.getApplicationContext();
        appContext = applicationContext;
        if (applicationContext == null) {
            appContext = context;
        }
        BluetoothStateReceiver receiver = BluetoothStateReceiverHolder.INSTANCE;
        instance = receiver;
        if (!registered) {
            IntentFilter intentFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
            // From API 34 the flag RECEIVER_EXPORTED is passed, so broadcasts from other apps
            // reach the receiver too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                appContext.registerReceiver(instance, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                appContext.registerReceiver(instance, intentFilter);
            }
            registered = true;
        }
        return instance;
    }
}
