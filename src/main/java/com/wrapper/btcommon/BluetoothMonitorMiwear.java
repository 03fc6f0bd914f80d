/*
 * Watches two global settings, the bonded device address and the connection status, and turns each
 * change into a call to BluetoothAdapterStateReceiver.onBluetoothProfileStateChanged with the
 * address, -2, and 1 or 0 for the connected flag. startMonitoring registers both observers, whose
 * callbacks arrive on the main looper, and then queues one initial check on the shared BtUtils
 * executor through DispatchRunnable id 0. stopMonitoring unregisters both observers.
 */
package com.wrapper.btcommon;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.CommonUtils;

import java.util.concurrent.Executor;

public class BluetoothMonitorMiwear {
    private static final String BOND_DEVICE_MAC = "bond_device_mac";
    private static final Uri BOND_DEVICE_MAC_URI = Settings.Global.getUriFor("bond_device_mac");
    private static final Uri CONNECT_STATUS_CHANGED_NOTIFICATION_URI = Settings.Global.getUriFor("device_connect_status");
    private static final String TAG = "BluetoothMonitorMiwear";
    private Context mContext;
    private Executor mExecutor;
    /**
     * Both observers call the same method, so a change to either setting re-reads both settings
     * and reports the whole state.
     */
    private final ContentObserver mBindStatusChangedObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            Log.d(BluetoothMonitorMiwear.TAG, "ConnectStatus changed, selfChange=" + selfChange + " ,uri = " + uri);
            BluetoothMonitorMiwear.this.handleConnectStatusChanged();
        }
    };
    private final ContentObserver mBindDeviceMacChangedObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override // android.database.ContentObserver
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            Log.d(BluetoothMonitorMiwear.TAG, "BondDeviceMac changed, selfChange=" + selfChange + " ,uri = " + uri);
            BluetoothMonitorMiwear.this.handleConnectStatusChanged();
        }
    };

    public BluetoothMonitorMiwear(@NonNull Context context) {
        this.mContext = context.getApplicationContext();
        this.mExecutor = BtUtils.getExecutor();
    }

    public static void runDeviceConnectCheck(BluetoothMonitorMiwear monitor) {
        monitor.reportConnectedState();
    }

    private void checkDeviceConnectStatus() {
        Log.d(TAG, "checkDeviceConnectStatus");
        // Id 0 makes DispatchRunnable call runDeviceConnectCheck, so the initial read runs on the
        // executor thread instead of the caller's.
        this.mExecutor.execute(new DispatchRunnable(this, 0));
    }

    private void handleConnectStatusChanged() {
        Log.d(TAG, "handleConnectStatusChanged");
        // Both settings are read at call time, not cached; an absent address arrives as an empty
        // string, and the flag is 1 when the status setting is enabled, else 0.
        BluetoothAdapterStateReceiver.onBluetoothProfileStateChanged(getBondDeviceMac(), -2, isBtConnected() ? 1 : 0);
    }

    private boolean isBtConnected() {
        return CommonUtils.isSystemSettingEnabled(this.mContext, CONNECT_STATUS_CHANGED_NOTIFICATION_URI);
    }

    // Runs on the executor; only reports when the device is already connected.
    private void reportConnectedState() {
        if (isBtConnected()) {
            BluetoothAdapterStateReceiver.onBluetoothProfileStateChanged(getBondDeviceMac(), -2, 1);
        }
    }

    public String getBondDeviceMac() {
        String string = Settings.Global.getString(this.mContext.getContentResolver(), BOND_DEVICE_MAC);
        Log.d(TAG, "getBondDeviceMac, mac=" + string);
        // Returns "" rather than null when the setting is absent, so callers never receive null
        // here.
        return string == null ? "" : string;
    }

    public void startMonitoring() {
        Log.d(TAG, "startMonitoring");
        // Observers are registered before the initial check is queued, so a change made while that
        // check runs still triggers a report; false limits notifications to these exact URIs.
        this.mContext.getContentResolver().registerContentObserver(CONNECT_STATUS_CHANGED_NOTIFICATION_URI, false, this.mBindStatusChangedObserver);
        this.mContext.getContentResolver().registerContentObserver(BOND_DEVICE_MAC_URI, false, this.mBindDeviceMacChangedObserver);
        checkDeviceConnectStatus();
    }

    public void stopMonitoring() {
        Log.d(TAG, "stopMonitoring");
        // Unregistering does not cancel a check already queued by startMonitoring, which may still
        // report after this returns.
        this.mContext.getContentResolver().unregisterContentObserver(this.mBindStatusChangedObserver);
        this.mContext.getContentResolver().unregisterContentObserver(this.mBindDeviceMacChangedObserver);
    }
}
