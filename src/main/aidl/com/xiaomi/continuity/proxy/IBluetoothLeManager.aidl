package com.xiaomi.continuity.proxy;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.PeriodicAdvertisingParameters;
import com.xiaomi.continuity.proxy.IAdvertisingSetCallback;
import com.xiaomi.continuity.proxy.IBackgroundScanCallback;

/** BLE background scan, app filters and advertising sets, proxied for apps. */
interface IBluetoothLeManager {
    int addAppFilter(int appGroupIdentifier, in int[] deviceType, boolean saSignatureCheckRequired);
    int removeAppFilter(int appGroupIdentifier, in int[] deviceType, boolean saSignatureCheckRequired);
    int clearDynamicAppFilter();
    int getAdvModeScreenOff();
    int getAdvertisingStatus();
    int getBackgroundScanStatus();
    int registerBackgroundScan(IBackgroundScanCallback callback);
    void setAdvModeScreenOff(int advMode);
    int startAdvertisingSet(in AdvertisingSetParameters parameters, in AdvertiseData advertiseData,
            in AdvertiseData scanResponse, in PeriodicAdvertisingParameters periodicParameters,
            in AdvertiseData periodicData, int duration, int maxExtendedAdvertisingEvents,
            IAdvertisingSetCallback callback);
    int stopAdvertisingSet(IAdvertisingSetCallback callback);
    int unregisterBackgroundScan(IBackgroundScanCallback callback);
}
