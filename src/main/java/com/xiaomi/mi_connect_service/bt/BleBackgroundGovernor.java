/*
 * Runs a low-power BLE scan for the Xiaomi service UUID only while the device is charging with at
 * least 20% battery and no power-save mode or Bluetooth restriction is on. PowerStateReceiver
 * updates the charging, battery-level and power-save fields from broadcasts, and
 * BluetoothRestrictObserver updates bluetoothRestricted from a global setting. After each update,
 * both lock the governor, ask shouldScan, and call startScan or stopScan. The scanning flag keeps
 * repeated starts and stops from reaching the scanner twice, and getInstance hands out one shared
 * governor.
 */
package com.xiaomi.mi_connect_service.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.BatteryManager;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.constant.XiaomiUuids;
import text.StringFormatter;

public final class BleBackgroundGovernor {
    public static volatile BleBackgroundGovernor instance;
    /**
     * True only for BATTERY_CHANGED status 2, BATTERY_STATUS_CHARGING; the status of a full
     * battery does not count.
     */
    public boolean charging;
    public final Context context;
    /**
     * Set after a scan is started and cleared by stopScan or onScanFailed; startScan and stopScan
     * both consult it first.
     */
    public boolean scanning = false;
    public final AtomicBoolean scanFlag = new AtomicBoolean(false);
    /**
     * The same callback object is passed to startScan and stopScan, which is how the scanner
     * matches the stop to the running scan.
     */
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public final void onBatchScanResults(List<ScanResult> results) {
        }

        @Override
        public final void onScanFailed(int errorCode) {
            Logger2.error("BleGov.BleBackupgroundService", StringFormatter.format(errorCode, "onScanFailed error="));
            // Clearing scanning lets the next shouldScan check start a fresh scan instead of
            // logging already scanning.
            BleBackgroundGovernor.this.scanning = false;
        }

        @Override
        public final void onScanResult(int callbackType, ScanResult scanResult) {
            Logger2.debug("BleGov.BleBackupgroundService", "onScanResult");
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                BleBackgroundGovernor.this.getClass();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    public boolean powerSaveMode;
    public boolean miuiPowerSaveMode;
    public boolean bluetoothRestricted;
    /**
     * Percent from BATTERY_PROPERTY_CAPACITY, refreshed on each BATTERY_CHANGED broadcast; it
     * stays 0 until the first such broadcast with a BatteryManager available.
     */
    public int batteryLevel;
    public final PowerStateReceiver powerReceiver = new PowerStateReceiver();
    public final BluetoothRestrictObserver restrictObserver = new BluetoothRestrictObserver();

    public final class BluetoothRestrictObserver extends ContentObserver {
        public BluetoothRestrictObserver() {
            // No Handler is given, so onChange runs on whatever thread delivers the change; the
            // governor lock below serialises it with the power receiver.
            super(null);
        }

        @Override
        public final void onChange(boolean selfChange) {
            BleBackgroundGovernor bleBackgroundGovernor = BleBackgroundGovernor.this;
            bleBackgroundGovernor.bluetoothRestricted = Settings.Global.getInt(
                    bleBackgroundGovernor.context.getContentResolver(), "bluetooth_restricte_state", 0) == 1;
            synchronized (bleBackgroundGovernor) {
                if (BleBackgroundGovernor.shouldScan(bleBackgroundGovernor)) {
                    BleBackgroundGovernor.startScan(bleBackgroundGovernor);
                } else {
                    bleBackgroundGovernor.stopScan();
                }
            }
        }
    }

    public final class PowerStateReceiver extends BroadcastReceiver {
        public PowerStateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            Logger2.debug("BleGov.BleBackupgroundService", "onReceive action=" + action);
            int type;
            switch (action) {
                case "android.intent.action.BATTERY_CHANGED":
                    type = 0;
                    break;
                case "miui.intent.action.POWER_SAVE_MODE_CHANGED":
                    type = 1;
                    break;
                case "android.os.action.POWER_SAVE_MODE_CHANGED":
                    type = 2;
                    break;
                default:
                    // An unrecognised action leaves every field untouched but still falls through
                    // to the scan re-evaluation below.
                    type = -1;
                    break;
            }
            BleBackgroundGovernor bleBackgroundGovernor = BleBackgroundGovernor.this;
            switch (type) {
                case 0:
                    // Status 2 is BATTERY_STATUS_CHARGING and property 4 is
                    // BATTERY_PROPERTY_CAPACITY; without a BatteryManager only charging is
                    // updated.
                    BatteryManager batteryManager = (BatteryManager) context.getSystemService("batterymanager");
                    bleBackgroundGovernor.charging = intent.getIntExtra("status", -1) == 2;
                    if (batteryManager != null) {
                        bleBackgroundGovernor.batteryLevel = batteryManager.getIntProperty(4);
                        break;
                    }
                    break;
                case 1:
                    // The MIUI broadcast carries the new mode itself; a missing extra counts as
                    // off.
                    bleBackgroundGovernor.miuiPowerSaveMode = intent.getBooleanExtra("POWER_SAVE_MODE_OPEN", false);
                    break;
                case 2:
                    // The platform broadcast only acts as a trigger: the current mode is read from
                    // PowerManager, and it is left unchanged if that service is absent.
                    PowerManager powerManager = (PowerManager) context.getSystemService("power");
                    if (powerManager != null) {
                        bleBackgroundGovernor.powerSaveMode = powerManager.isPowerSaveMode();
                        break;
                    }
                    break;
                default:
                    break;
            }
            synchronized (bleBackgroundGovernor) {
                if (BleBackgroundGovernor.shouldScan(bleBackgroundGovernor)) {
                    BleBackgroundGovernor.startScan(bleBackgroundGovernor);
                } else {
                    bleBackgroundGovernor.stopScan();
                }
            }
        }
    }

    public BleBackgroundGovernor(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile instance; the context from the first call is kept and
     * later contexts are ignored.
     */
    public static BleBackgroundGovernor getInstance(Context context) {
        if (instance == null) {
            synchronized (BleBackgroundGovernor.class) {
                if (instance == null) instance = new BleBackgroundGovernor(context);
            }
        }
        return instance;
    }

    /**
     * Charging at 50% with every mode off gives true; charging at 15% gives false through the
     * first branch, and not charging always gives false. Any power-save mode or the restriction
     * also gives false.
     */
    public static boolean shouldScan(BleBackgroundGovernor bleBackgroundGovernor) {
        boolean charging = bleBackgroundGovernor.charging;
        if (charging && bleBackgroundGovernor.batteryLevel < 20) {
            Logger2.debug("BleGov.BleBackupgroundService", "charging");
        } else if (bleBackgroundGovernor.powerSaveMode || bleBackgroundGovernor.miuiPowerSaveMode || bleBackgroundGovernor.bluetoothRestricted) {
            Logger2.debug("BleGov.BleBackupgroundService", "power save mode");
        } else if (charging && bleBackgroundGovernor.batteryLevel >= 20) {
            return true;
        }
        return false;
    }

    public final void stopScan() {
        Logger2.debug("BleGov.BleBackupgroundService", "stopScan");
        if (!this.scanning) {
            return;
        }
        // If the adapter or scanner is unavailable, scanning stays true, so a later stopScan tries
        // again.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            Logger2.debug("BleGov.BleBackupgroundService", "adapter is null");
            return;
        }
        BluetoothLeScanner bluetoothLeScanner = defaultAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            Logger2.debug("BleGov.BleBackupgroundService", "scanner is null");
            return;
        }
        bluetoothLeScanner.stopScan(this.scanCallback);
        this.scanning = false;
    }

    public static void startScan(BleBackgroundGovernor bleBackgroundGovernor) {
        bleBackgroundGovernor.getClass();
        Logger2.debug("BleGov.BleBackupgroundService", "startScan");
        if (bleBackgroundGovernor.scanning) {
            Logger2.error("BleGov.BleBackupgroundService", "already scanning");
            return;
        }
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            Logger2.debug("BleGov.BleBackupgroundService", "adapter is null");
            return;
        }
        BluetoothLeScanner bluetoothLeScanner = defaultAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            Logger2.debug("BleGov.BleBackupgroundService", "scanner is null");
            return;
        }
        ParcelUuid parcelUuid = new ParcelUuid(XiaomiUuids.xiaomiServiceUuid);
        ScanFilter build = new ScanFilter.Builder().setServiceUuid(parcelUuid).build();
        // Low-power mode, non-legacy so extended advertisements are reported too, and a callback
        // for every matching packet.
        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).setLegacy(false).setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build();
        ArrayList<ScanFilter> arrayList = new ArrayList<>();
        arrayList.add(build);
        bluetoothLeScanner.startScan(arrayList, scanSettings, bleBackgroundGovernor.scanCallback);
        // The flag is set once startScan returns; an asynchronous failure clears it again in
        // onScanFailed.
        bleBackgroundGovernor.scanning = true;
    }
}
