/*
 * Provides one process-wide receiver for Bluetooth adapter state changes and fans each new state
 * out to listeners. getInstance registers the shared receiver once, using the application context,
 * and destory unregisters it. The context and the registration flag are static and shared between
 * them. onReceive checks a global setting and an intent extra for a restricted state and, if it is
 * restricted, notifies nobody. Otherwise the new state goes to three single-slot callbacks in a
 * fixed order and then to each entry of a locked callback list.
 */
package com.xiaomi.continuity.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.ble3.Logger2;

public class BluetoothAdapterStateReceiver extends BroadcastReceiver {

    /**
     * Static, so every getInstance call overwrites mContext, and destory unregisters through
     * whichever context was stored last.
     */
    private static BluetoothAdapterStateReceiver mAdapterStateReceive;
    private static Context mContext;
    private static boolean mIsRegisterBroadcaster = false;
    private static final String TAG = "BluetoothAdapterStateReceiver";
    private IBluetoothState mBtCallback;
    private IBluetoothState mBleCallback;
    private IBluetoothState mBtClassicCallback;

    /**
     * onReceive holds this lock while notifying, so register and unregister calls wait until the
     * dispatch finishes.
     */
    @GuardedBy("mBlueToothStateCallbacks")
    private final ArrayList<IBluetoothState> mBlueToothStateCallbacks = new ArrayList<>();
    private final static boolean DBG = false;

    /**
     * The instance is created when the holder class is first used, and JVM class initialisation
     * makes that creation happen once.
     */
    public static class BluetoothAdapterStateReceiverHolder {
        public static BluetoothAdapterStateReceiver sInstance = new BluetoothAdapterStateReceiver();

        private BluetoothAdapterStateReceiverHolder() {
        }
    }

    /**
     * Registers the receiver only while the static flag is false; later calls just refresh
     * mContext. It falls back to the given context when getApplicationContext returns null.
     */
    public static BluetoothAdapterStateReceiver getInstance(final Context context) {
        mContext = context.getApplicationContext();
        if (mContext == null) {
            mContext = context;
        }
        mAdapterStateReceive = BluetoothAdapterStateReceiverHolder.sInstance;
        if (mIsRegisterBroadcaster == false) {
            IntentFilter intentFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // The flag value 2 is passed as a literal, which the inline comment gives as
                // RECEIVER_EXPORTED.
                mContext.registerReceiver(mAdapterStateReceive, intentFilter, 2 /* Context.RECEIVER_EXPORTED */);
            } else {
                mContext.registerReceiver(mAdapterStateReceive, intentFilter);
            }
            mIsRegisterBroadcaster = true;
        }
        return mAdapterStateReceive;
    }

    public void destory() {
        if (mAdapterStateReceive != null && mIsRegisterBroadcaster == true) {
            mContext.unregisterReceiver(mAdapterStateReceive);
            mIsRegisterBroadcaster = false;
        }
    }

    /**
     * 蓝牙状态：
     * STATE_OFF 	10	蓝牙关闭
     * STATE_TURNING_ON	11	打开蓝牙中
     * STATE_ON 	12	蓝牙打开
     * STATE_TURNING_OFF	13	关闭中
     * STATE_BLE_ON	    15	蓝牙打开ON
     * STATE_BLE_TURNING_ON	14	打开BLE中
     * STATE_BLE_TURNING_OFF	16	关闭BLE中
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The previous state is only logged; both extras default to -1 when missing.
        int state = intent.getIntExtra("android.bluetooth.adapter.extra.PREVIOUS_STATE", -1);
        int newState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
        if (!("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction()))){
            Logger2.warn(TAG,"It's not the aim Action");
            return;
        }
        Logger2.info(TAG, "Previous state: " + state + " New state: " + newState);
        boolean isBluetoothRestrictState = false;
        boolean isSupportBluetoothRestrict = false;
        try{
            // Read on every broadcast; a missing setting yields 0, meaning unsupported, and an
            // exception leaves the flag false.
            int isSupportOpen = android.provider.Settings.Global.getInt(context.getContentResolver(), "enable_bluetooth_restricte", 0);
            //1支持Restrict属性 0不支持
            isSupportBluetoothRestrict = (isSupportOpen == 1) ? true : false;
        }catch (Exception e){
            Logger2.warn(TAG,e.getMessage());
        }
        Logger2.info(TAG, "isSupportBluetoothRestrict " + isSupportBluetoothRestrict);
        if(isSupportBluetoothRestrict){
            isBluetoothRestrictState = intent.getBooleanExtra("android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false);
            Logger2.info(TAG, "BluetoothRestrict is " + isBluetoothRestrictState);
        }
        // When restricted, the state is not passed to any callback, including those in the list.
        if(isSupportBluetoothRestrict && isBluetoothRestrictState){
            Logger2.info(TAG, "current state is restricted");
        }else{
            // A RemoteException from any of the three single-slot callbacks is rethrown as
            // RuntimeException, which ends onReceive before the later callbacks and the list are
            // reached.
            if (mBtCallback != null) {
                try {
                    mBtCallback.onBluetoothState(newState);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            } else {
                Logger2.warn(TAG, "Bt GovernorCallback is null");
            }
            if (mBleCallback != null) {
                try {
                    mBleCallback.onBluetoothState(newState);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            } else {
                Logger2.warn(TAG, "Ble GovernorCallback is null");
            }

            if (mBtClassicCallback != null) {
                try {
                    mBtClassicCallback.onBluetoothState(newState);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            } else {
                Logger2.warn(TAG, "BtClassic GovernorCallback is null");
            }

            // Unlike the single-slot callbacks, a failing list callback is only logged and the
            // loop continues.
            synchronized (mBlueToothStateCallbacks) {
                for (IBluetoothState callback : mBlueToothStateCallbacks) {
                    try {
                        callback.onBluetoothState(newState);
                    } catch (RemoteException e) {
                        Logger2.warn(TAG, "onBluetoothState failed: " + e);
                    }
                }
            }
        }
    }

    /**
     * Duplicates are allowed: a callback added twice is notified twice, and one unregister removes
     * only its first occurrence.
     */
    public void registerBlueToothStateCallback(@NonNull IBluetoothState callback) {
        synchronized (mBlueToothStateCallbacks) {
            mBlueToothStateCallbacks.add(callback);
        }
    }

    public void unRegisterBlueToothStateCallback(@NonNull IBluetoothState callback) {
        synchronized (mBlueToothStateCallbacks) {
            mBlueToothStateCallbacks.remove(callback);
        }
    }

    /**
     * Each setter replaces the previous callback; passing null stops that slot and causes a
     * warning on every broadcast.
     */
    public void setBleCallback(IBluetoothState callback) {
        mBleCallback = callback;
    }

    public void setBtCallback(IBluetoothState callback) {
        mBtCallback = callback;
    }
}
