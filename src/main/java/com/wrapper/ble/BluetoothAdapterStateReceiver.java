/*
 * Listens for Bluetooth adapter state broadcasts and passes each new state to a native method,
 * with a restricted state that global settings can switch on. An instance registers itself with
 * its context on init and unregisters on deInit. mIsInitiated guards against a repeated init or
 * deInit, while the static mIsRegisterBroadcaster records whether the receiver is registered.
 * getState and getAddress query the adapter directly and return STATE_OFF or an empty string when
 * the context, adapter or BLUETOOTH permission is missing. When restriction is enabled and a
 * broadcast flags it, onReceive replaces the broadcast's state with getState's result.
 */
package com.wrapper.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.xiaomi.continuity.netbus.utils.LogUtil;

import java.util.Objects;

class BluetoothAdapterStateReceiver extends BroadcastReceiver {

    private static final String TAG = "BluetoothStateReceiver";

    /**
     * Static, so it is shared by every instance: init and deInit use the context of the most
     * recently constructed instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    /**
     * Static flag shared by all instances, so init skips a second registration and deInit
     * unregisters only once.
     */
    private static boolean mIsRegisterBroadcaster = false;

    private final int BLUETOOTH_STATE_RESTRICT = 17;

    private boolean mIsInitiated;

    private final BluetoothAdapter mAdapter;

    /**
     * mAdapter may be null when no BluetoothManager is available, and the query methods check for
     * that.
     */
    private BluetoothAdapterStateReceiver(Context context) {
        LogUtil.i(TAG, "BluetoothAdapterStateReceiver context " + context);
        mContext = Objects.requireNonNull(context);
        mAdapter = BtUtils.getBluetoothAdapter(context);
    }

    /**
     * Returns -2 if init has not run, else 0; it unregisters only when the static flag records a
     * registration, then clears both flags so init can run again.
     */
    private int deInit() {
        if (!mIsInitiated) {
            LogUtil.e(TAG, "BluetoothAdapterStateReceiver not initiated");
            return -2;
        }
        if (mIsRegisterBroadcaster) {
            mContext.unregisterReceiver(this);
            mIsRegisterBroadcaster = false;
        }
        mIsInitiated = false;
        return 0;
    }

    /**
     * Each failure path (missing context, adapter, permission or address, or the placeholder
     * address) logs and returns an empty string rather than null.
     */
    private String getAddress() {
        if (mContext == null) {
            LogUtil.e(TAG, "context is null");
            return "";
        }
        if (mAdapter != null) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) !=
                    PackageManager.PERMISSION_GRANTED) {
                LogUtil.e(TAG, "Mission Manifest.permission.BLUETOOTH");
                return "";
            }
            String address = mAdapter.getAddress();
            if (address == null) {
                LogUtil.e(TAG, "Get Local Bt Address is null ");
                return "";
            }
            LogUtil.v(TAG, "Get Bt Address: " + BtUtils.toPrintableAddress(address));
            // Need to use android.permission.LOCAL_MAC_ADDRESS which is only allowed
            // for system
            if (address.equals("02:00:00:00:00:00")) {
                LogUtil.e(TAG, "Mission Manifest.permission.LOCAL_MAC_ADDRESS as system app");
                return "";
            }
            return address;
        } else {
            LogUtil.e(TAG, "BT No Supported");
            return "";
        }
    }

    /**
     * Falls back to BluetoothAdapter.STATE_OFF when the context, adapter or BLUETOOTH permission
     * is missing.
     */
    private int getState() {
        if (mContext == null) {
            LogUtil.e(TAG, "context is null");
            return BluetoothAdapter.STATE_OFF;
        }

        if (mAdapter != null) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH) !=
                    PackageManager.PERMISSION_GRANTED) {
                LogUtil.e(TAG, "Mission Manifest.permission.BLUETOOTH");
                return BluetoothAdapter.STATE_OFF;
            }
            int ret = mAdapter.getState();
            // Both global settings must equal 1: the feature switch read by
            // isSupportBluetoothRestrict and the current restricted flag. For example, if the
            // adapter reports STATE_ON (12) and both settings are 1, the method returns 17.
            if (isSupportBluetoothRestrict() && Settings.Global.getInt(mContext.getContentResolver(),
                    "bluetooth_restricte_state", 0) == 1) {
                ret = 17;
            }
            LogUtil.v(TAG, "Get Bt State: " + ret);
            return ret;
        } else {
            LogUtil.e(TAG, "BT No Supported, use default state");
            return BluetoothAdapter.STATE_OFF;
        }
    }

    /**
     * Returns -3 if already initiated, else 0; it registers for ACTION_STATE_CHANGED only when the
     * static flag shows no registration yet.
     */
    private int init() {
        if (mIsInitiated) {
            LogUtil.e(TAG, "BluetoothAdapterStateReceiver already initiated");
            return -3;
        }
        if (!mIsRegisterBroadcaster) {
            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(this, intentFilter);
            mIsRegisterBroadcaster = true;
        }
        mIsInitiated = true;
        return 0;
    }

    /**
     * A missing setting defaults to 0, giving false; any exception from the lookup is logged and
     * also gives false.
     */
    private boolean isSupportBluetoothRestrict() {
        boolean ret = false;
        try {
            ret = Settings.Global.getInt(mContext.getContentResolver(),
                    "enable_bluetooth_restricte", 0) == 1;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        LogUtil.i(TAG, "isSupportBluetoothRestrict " + ret);
        return ret;
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onReceive(Context context, Intent intent) {
        boolean bluetoothRestrict;
        // Both extras default to -1 when absent, so the native callback can receive -1.
        int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            LogUtil.e(TAG, "It's not the aim Action");
            return;
        }
        LogUtil.i(TAG, "Previous state: " + previousState + " New state: " + state);
        boolean isSupportBluetoothRestrict = isSupportBluetoothRestrict();
        // The boolean extra is read only when the feature switch is on; otherwise restriction is
        // treated as off.
        if (isSupportBluetoothRestrict) {
            bluetoothRestrict = intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE",
                    false);
            LogUtil.i(TAG, "BluetoothRestrict is " + bluetoothRestrict);
        } else {
            bluetoothRestrict = false;
        }
        // When restricted, the broadcast state is discarded and getState is queried instead. That
        // yields 17 if the global restricted flag is also 1, else the adapter's own state.
        if (isSupportBluetoothRestrict && bluetoothRestrict) {
            state = getState();
            LogUtil.i(TAG, "current state: " + state);
        }
        onBluetoothStateChanged(state);
    }

    /**
     * Implemented in native code; it is called once for each matching broadcast, on the thread
     * that delivers it.
     */
    public static native void onBluetoothStateChanged(int state);
}
