package com.xiaomi.mi_connect_service.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.ParcelUuid;
import android.provider.Settings;

import com.xiaomi.mi_connect_service.constant.XiaomiUuids;

import app.discovery.BackgroundScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class BleBackgroundGovernorTest {

    @Test
    public void scansWhileChargingAboveTwentyPercentAndStopsWhileRestrictedOrInPowerSaveMode() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        BluetoothLeScanner leScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ShadowBluetoothLeScanner scanner = shadowOf(leScanner);
        // The background scan starts the governor on the maker's ROM only; the manager is made anew
        // for this application (the governors clear it the same way on destroy).
        boolean wasMiui = miui.os.Build.IS_MIUI;
        miui.os.Build.IS_MIUI = true;
        BackgroundScanManager.instance = null;
        BackgroundScanManager manager = BackgroundScanManager.getInstance(app);
        try {
            manager.startBackgroundScan(64);

            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, scanner.getActiveScans().size());
            assertEquals(new ParcelUuid(XiaomiUuids.xiaomiServiceUuid),
                    scanner.getActiveScans().get(0).scanFilters().get(0).getServiceUuid());

            // the Bluetooth restriction set and cleared from outside (the observer hears selfChange false)
            BleBackgroundGovernor governor = BleBackgroundGovernor.getInstance(app);
            Settings.Global.putInt(app.getContentResolver(), "bluetooth_restricte_state", 1);
            governor.restrictObserver.onChange(false);
            assertTrue(scanner.getActiveScans().isEmpty());
            Settings.Global.putInt(app.getContentResolver(), "bluetooth_restricte_state", 0);
            governor.restrictObserver.onChange(false);
            assertEquals(1, scanner.getActiveScans().size());

            app.sendBroadcast(new Intent("miui.intent.action.POWER_SAVE_MODE_CHANGED")
                    .putExtra("POWER_SAVE_MODE_OPEN", true));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(scanner.getActiveScans().isEmpty());
        } finally {
            manager.stopBackgroundScan();
            miui.os.Build.IS_MIUI = wasMiui;
        }
    }
}
