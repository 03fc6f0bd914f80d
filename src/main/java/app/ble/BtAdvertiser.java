/*
 * Drives one process-wide BLE advertiser: init clears the classic EIR manufacturer data, turns on
 * discoverability when configured and starts the beacon set when isMiTVSupportBle holds, and
 * deinit reverses this. startMiConnectAdvertising writes EIR data from an app payload and, when
 * BLE is supported, replaces any running advertising set with one built from the remaining app
 * data; stopMiConnectAdvertising tears it down and restores the beacon. Only one set is tracked,
 * through setCallback, and each start or stop blocks on startLock or stopLock until the set
 * callback signals or 2000 ms pass. Results go to the callback field as result codes.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.PeriodicAdvertisingParameters;

import com.xiaomi.mi_connect_service.IntArrayCallback;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.bt.BtUtils2;

import text.StringFormatter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

public final class BtAdvertiser {
    /**
     * Refetched in init when no advertiser was obtained; setEirManufactureData invokes its
     * reflective method on this object, so it must be non-null there.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Stays null when the adapter was missing or off at construction; init retries the lookup, and
     * the start and stop methods check for null before use.
     */
    public BluetoothLeAdvertiser leAdvertiser;
    /**
     * Makes repeated init or deinit calls return at once until the opposite call has run.
     */
    public boolean initialized;
    /**
     * Set true after a mode-2 start, on both the EIR-only and the BLE-set path;
     * stopMiConnectAdvertising stops the tracked set and reports success only when it is true,
     * otherwise it just restarts the beacon.
     */
    public boolean eirOnly;
    /**
     * Monitors that the set callbacks notify; start and stop calls are issued while holding them,
     * so a callback arriving on another thread cannot notify until wait has released the monitor,
     * and the signal is not missed.
     */
    public final Object startLock = new Object();
    public final Object stopLock = new Object();
    /**
     * Receives every result as (appIds, 1, code); startMiConnectAdvertising returns without
     * stopping or starting anything while it is null.
     */
    public IntArrayCallback callback = null;
    /**
     * App ids of the latest start request, echoed in each result; init and deinit clear it.
     */
    public int[] appIds;
    /**
     * Identifies the single running advertising set, since stopAdvertisingSet takes the callback
     * it was started with; null means no set is tracked.
     */
    public AdvertisingSetCallback setCallback = null;
    public static BtAdvertiser instance;
    public final BtUtils2 miTvConfig;
    public final AdvertiseUtils utils;

    /**
     * Class-level synchronization keeps two threads from each creating an instance.
     */
    public static synchronized BtAdvertiser getInstance() {
        if (instance == null) {
            instance = new BtAdvertiser();
        }
        return instance;
    }

    /**
     * When the adapter is absent or off, the advertiser is left null here and the lookup is
     * retried by init.
     */
    public BtAdvertiser() {
        this.initialized = false;
        this.eirOnly = false;
        Logger2.info("BtAdvertising", " BtAdvertising Consturctor, dev.1.2.0");
        this.utils = new AdvertiseUtils();
        this.miTvConfig = BtUtils2.getInstance();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (this.bluetoothAdapter == null) {
            Logger2.error("BtAdvertising", "Fatal error, BluetoothAdapter is null");
            return;
        }
        AdvertiseCallback mAdvCallback = new LegacyAdvertiseCallback();
        if (this.bluetoothAdapter.isEnabled()) {
            this.leAdvertiser = this.bluetoothAdapter.getBluetoothLeAdvertiser();
            if (this.leAdvertiser == null) {
                Logger2.error("BtAdvertising", "get BleAdvertiser failed");
            }
        } else {
            Logger2.error("BtAdvertising", "BLE was not supported !");
            this.leAdvertiser = null;
        }
    }

    public final void init() {
        Logger2.verbose("BtAdvertising", "init enter");
        if (this.initialized) {
            return;
        }
        if (this.leAdvertiser == null) {
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (this.bluetoothAdapter == null) {
                Logger2.error("BtAdvertising", "Fatal error, BluetoothAdapter is null");
                return;
            } else if (this.bluetoothAdapter.isEnabled() && (this.leAdvertiser = this.bluetoothAdapter.getBluetoothLeAdvertiser()) == null) {
                Logger2.error("BtAdvertising", "get BleAdvertiser failed");
                return;
            }
        }
        this.appIds = null;
        this.initialized = true;
        this.eirOnly = false;
        // Discoverability is requested only when an adapter exists, the feature is enabled and the
        // scan mode is not already connectable-discoverable.
        if (!(this.bluetoothAdapter == null || !DeviceConstants.isDiscoverableEnabled() || this.bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)) {
            AdvertiseUtils.enableDiscoverable();
        }
        if (this.bluetoothAdapter != null) {
            // An empty array replaces any earlier EIR manufacturer data.
            setEirManufactureData(new byte[0]);
        } else {
            Logger2.error("BtAdvertising", "Fatal error, BluetoothAdapter is null");
        }
        if (this.miTvConfig != null && this.miTvConfig.isMiTVSupportBle()) {
            startMiNearbyBeaconAdvertising();
        }
    }

    public final void deinit() {
        Logger2.verbose("BtAdvertising", "deinit enter, mIsInitiated=" + this.initialized);
        if (!this.initialized) {
            return;
        }
        if (DeviceConstants.isDiscoverableEnabled()) {
            AdvertiseUtils.disableDiscoverable();
        }
        // Uses the configured mode, so for mode 2 the EIR data is cleared as well.
        stopMiConnectAdvertising(DeviceConstants.advertisingMode);
        this.appIds = null;
        this.initialized = false;
        this.eirOnly = false;
    }

    /**
     * Stops any tracked set, then for mode 2 writes EIR data and, when BLE is supported, starts a
     * new set for every app except id 4. Exactly one result is sent per call once callback is set,
     * except for a mode other than 2, which returns with none.
     */
    public final void startMiConnectAdvertising(MiConnectAdvData advData, int mode) {
        Logger2.info("BtAdvertising", "startMiConnectAdvertising enter");
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null && defaultAdapter.isEnabled()) {
            if (this.callback == null) {
                Logger2.error("BtAdvertising", "mCallback is null");
                return;
            }
            Logger2.info("BtAdvertising", "stopMiNearbyBeaconAdvertising enter");
            if (this.leAdvertiser == null) {
                Logger2.error("BtAdvertising", "mBleAdvertiser is null");
            } else {
                try {
                    // Whatever set is still running, beacon or earlier request, is stopped first
                    // and setCallback cleared, so the set started below is the only one tracked;
                    // when Bluetooth is reported off, setCallback is kept.
                    if (this.setCallback != null) {
                        if (AdvertiseUtils.isBluetoothOn()) {
                            synchronized (this.stopLock) {
                                this.leAdvertiser.stopAdvertisingSet(this.setCallback);
                                try {
                                    this.stopLock.wait(2000);
                                } catch (Exception e) {
                                }
                            }
                            this.setCallback = null;
                        }
                    }
                } catch (NullPointerException e) {
                    Logger2.error("BtAdvertising", "Bt State change,app fail get status");
                } catch (Exception e) {
                    Logger2.error("BtAdvertising", "Bt Status changed");
                }
            }
            // The old set has already been stopped at this point, so a null payload leaves nothing
            // advertising.
            if (advData == null) {
                Logger2.error("BtAdvertising", "advData is null");
                this.callback.onData(this.appIds, 1, ResultCode.ILLEGAL_ARGUMENT_ERROR.getCode());
                return;
            }
            // Recorded before the remaining checks so each error result carries the requested ids.
            this.appIds = advData.getApps();
            if (this.miTvConfig.isMiTVSupportBle() && this.leAdvertiser == null) {
                Logger2.error("BtAdvertising", "mBleAdvertiser is null");
                this.callback.onData(this.appIds, 1, ResultCode.START_ADVERTISING_ERROR.getCode());
                return;
            }
            Logger2.info("BtAdvertising", "startMiConnectBtAdvertising Version:" + advData.getVersionMinor());
            this.miTvConfig.checkAdvDataVersion(advData);
            if (mode == 2) {
                byte[] rawPayload = null;
                // buildMiotPayload returns the 12 bytes, or the copy below throws.
                byte[] header = this.utils.buildMiotPayload();
                byte[] tvPayload = advData.getManufactureDataBytes(advData.getApps(), true, 88);
                // A null payload still clears the EIR data through the empty array.
                if (tvPayload == null) {
                    Logger2.error("AdvertiseUtils", "ERROR generateClassicBtInquiryEIRData:" + advData.toString());
                    rawPayload = new byte[0];
                } else {
                    // The first 12 bytes of the header precede the manufacturer data
                    byte[] rawData = new byte[(12 + tvPayload.length)];
                    System.arraycopy(header, 0, rawData, 0, 12);
                    System.arraycopy(tvPayload, 0, rawData, 12, tvPayload.length);
                    byte[] eirData = new byte[(rawData.length + 2)];
                    eirData[0] = -113;
                    eirData[1] = 3;
                    System.arraycopy(rawData, 0, eirData, 2, rawData.length);
                    rawPayload = eirData;
                }
                setEirManufactureData(rawPayload);
                // Without BLE support the EIR write alone counts as success.
                if (!this.miTvConfig.isMiTVSupportBle()) {
                    this.eirOnly = true;
                    Logger2.error("BtAdvertising", "eirData only");
                    this.callback.onData(this.appIds, 1, ResultCode.START_ADVERTISING_SUCCESS.getCode());
                    return;
                }
                // Drop the app data that belongs to app id 4 from the BLE payload
                MiConnectAdvData bleData = advData;
                int[] apps = advData.getApps();
                if (apps != null) {
                    List appsData = advData.getAppsData();
                    // Removes only the first entry whose id is 4, assuming appsData lines up index
                    // for index with apps. Example: apps {1, 4, 7} with appsData [a, b, c] becomes
                    // [a, c]. The list is changed in place, so advData is modified as well.
                    for (int index = 0; index < apps.length; index++) {
                        if (index < appsData.size() && apps[index] == 4) {
                            appsData.remove(index);
                            break;
                        }
                    }
                    // When only id 4 had data, no BLE set is started and success is reported for
                    // the EIR write.
                    if (appsData.size() != 0) {
                        advData.setAppsData(appsData);
                    } else {
                        bleData = null;
                    }
                } else {
                    Logger2.error("BtUtils", "apps is null");
                    bleData = null;
                }
                if (bleData == null) {
                    this.callback.onData(this.appIds, 1, ResultCode.START_ADVERTISING_SUCCESS.getCode());
                    return;
                }
                // Keep every app id except 4
                int[] bleApps = null;
                // A list of exactly {4} is skipped directly. Example: {4, 7, 4} fills kept as {7,
                // 0, 0} with count 1, giving bleApps {7}.
                if (this.appIds != null && (this.appIds.length != 1 || this.appIds[0] != 4)) {
                    int[] kept = new int[this.appIds.length];
                    int count = 0;
                    for (int index = 0; index < this.appIds.length; index++) {
                        int appId = this.appIds[index];
                        if (appId != 4) {
                            kept[count] = appId;
                            count++;
                        }
                    }
                    if (count != 0) {
                        bleApps = new int[count];
                        for (int index = 0; index < count; index++) {
                            bleApps[index] = kept[index];
                            Logger2.error("BtUtils", " App Id is " + kept[index]);
                        }
                    }
                }
                // No id other than 4 remains, so as above only EIR data is advertised.
                if (bleApps == null) {
                    this.callback.onData(this.appIds, 1, ResultCode.START_ADVERTISING_SUCCESS.getCode());
                    return;
                }
                // The caller's advData now carries only the kept ids before it is encoded.
                advData.setApps(bleApps);
                this.setCallback = new AdvertisingSetListener(this);
                // Legacy, connectable and scannable; the interval is in 0.625 ms units, so 160
                // means 100 ms.
                AdvertisingSetParameters.Builder parameter = new AdvertisingSetParameters.Builder().setLegacyMode(true).setConnectable(true).setScannable(true).setInterval(160).setTxPowerLevel(1);
                // Entry 0 is used as advertising data and entry 1, when present, as scan response.
                ArrayList<AdvertiseData> advertiseDatas = this.utils.buildAdvertiseData(advData, true, mode);
                // Stays 0 unless the data list is empty, so a set skipped because Bluetooth is off
                // still reports success.
                int ret = 0;
                if (advertiseDatas.isEmpty()) {
                    Logger2.error("BtAdvertising", "advData List null");
                    ret = -1;
                } else {
                    try {
                        AdvertiseUtils.buildAdvertiseSettings(true);
                        // Once the set with scan response data is started, the fallback below is skipped
                        advertise:
                        {
                            // With a scan response available the set is started with it and the
                            // single-data fallback is skipped.
                            if (advertiseDatas.size() >= 2 && advertiseDatas.get(1) != null) {
                                if (AdvertiseUtils.isBluetoothOn()) {
                                    Logger2.verbose("BtAdvertising", "startAdvertising O Version");
                                    synchronized (this.startLock) {
                                        this.leAdvertiser.startAdvertisingSet(parameter.build(), advertiseDatas.get(0), advertiseDatas.get(1), (PeriodicAdvertisingParameters) null, (AdvertiseData) null, 0, 0, this.setCallback);
                                        try {
                                            this.startLock.wait(2000);
                                        } catch (Exception e) {
                                        }
                                    }
                                    break advertise;
                                }
                            }
                            if (advertiseDatas.size() >= 1 && advertiseDatas.get(0) != null) {
                                if (AdvertiseUtils.isBluetoothOn()) {
                                    Logger2.verbose("BtAdvertising", "startAdvertising O Version");
                                    synchronized (this.startLock) {
                                        this.leAdvertiser.startAdvertisingSet(parameter.build(), advertiseDatas.get(0), (AdvertiseData) null, (PeriodicAdvertisingParameters) null, (AdvertiseData) null, 0, 0, this.setCallback);
                                        try {
                                            this.startLock.wait(2000);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                        // Marks a BLE set as tracked, so stopMiConnectAdvertising will stop it and
                        // send a result.
                        this.eirOnly = true;
                    } catch (NullPointerException e) {
                        Logger2.error("BtAdvertising", "Bt's State Changed but app fail get it", e.getMessage());
                        this.callback.onData(this.appIds, 1, ResultCode.ILLEGAL_ARGUMENT_ERROR.getCode());
                        return;
                    } catch (Exception e) {
                        Logger2.error("BtAdvertising", "Bt's State Changed but app fail get it", e.getMessage());
                        this.callback.onData(this.appIds, 1, ResultCode.ILLEGAL_ARGUMENT_ERROR.getCode());
                        return;
                    }
                }
                if (this.callback == null) {
                    Logger2.error("BtAdvertising", "mCallback is null");
                    return;
                } else if (ret == 0) {
                    this.callback.onData(this.appIds, 1, ResultCode.START_ADVERTISING_SUCCESS.getCode());
                } else {
                    this.callback.onData(this.appIds, 1, ResultCode.ILLEGAL_ARGUMENT_ERROR.getCode());
                }
            } else {
                return;
            }
        } else {
            Logger2.error("BtAdvertising", "startMiConnectAdvertising:adapter is null or enable fail");
        }
    }

    /**
     * Clears EIR data for mode 2, then either just restarts the beacon or stops the tracked set
     * and reports, depending on eirOnly. Returns with no result when the adapter is missing, off
     * or throws while queried.
     */
    public final void stopMiConnectAdvertising(int mode) {
        Logger2.info("BtAdvertising", "stopMiConnectAdvertising enter");
        try {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
                Logger2.error("BtAdvertising", "stopMiConnectBtAdvertising:adapter is null or fail");
                return;
            }
        } catch (Exception e) {
            Logger2.error("BtAdvertising", "Bt Status abnornal", e.getMessage());
            return;
        }
        if (mode == 2) {
            setEirManufactureData(new byte[0]);
        }
        // startMiNearbyBeaconAdvertising stops any tracked set itself, so this path replaces it
        // without sending a result.
        if (!this.eirOnly && this.miTvConfig != null && this.miTvConfig.isMiTVSupportBle()) {
            Logger2.debug("BtAdvertising", "is MiNearBy Adv start 1");
            startMiNearbyBeaconAdvertising();
            return;
        }
        if (this.leAdvertiser == null) {
            Logger2.error("BtAdvertising", "Fatal Error. mBleAdvertiser is null");
            return;
        }
        // setCallback is cleared only after a stop was issued with Bluetooth on; if off, the
        // callback stays for a later stop.
        try {
            if (this.setCallback != null) {
                if (AdvertiseUtils.isBluetoothOn()) {
                    synchronized (this.stopLock) {
                        this.leAdvertiser.stopAdvertisingSet(this.setCallback);
                        try {
                            this.stopLock.wait(2000);
                        } catch (Exception e) {
                        }
                    }
                    this.setCallback = null;
                }
            }
        } catch (NullPointerException e) {
            Logger2.error("BtAdvertising", "Bt Status not turn on", e.getMessage());
            if (this.callback != null) {
                this.callback.onData(this.appIds, 1, ResultCode.STOP_ADVERTISING_ERROR.getCode());
            }
            return;
        } catch (Exception e) {
            Logger2.error("BtAdvertising", "Bt Exception", e.getMessage());
            if (this.callback != null) {
                this.callback.onData(this.appIds, 1, ResultCode.STOP_ADVERTISING_ERROR.getCode());
            }
            return;
        }
        if (this.callback == null) {
            return;
        }
        this.callback.onData(this.appIds, 1, ResultCode.STOP_ADVERTISING_SUCCESS.getCode());
        // After a reported stop the beacon set is restored when BLE is supported.
        if (this.miTvConfig != null && this.miTvConfig.isMiTVSupportBle()) {
            Logger2.debug("BtAdvertising", "is MiNearBy Adv start 2");
            startMiNearbyBeaconAdvertising();
        }
    }

    /**
     * Starts the beacon set from data built without an app payload, stopping any tracked set
     * first. Failures are only logged, and no result is sent to callback.
     */
    public final void startMiNearbyBeaconAdvertising() {
        Logger2.info("BtAdvertising", "startMiNearbyBeaconAdvertising enter");
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
            Logger2.error("BtAdvertising", "startMiNearbyBeaconAdvertising:adapter is null or fail");
            return;
        }
        if (this.leAdvertiser == null) {
            Logger2.error("BtAdvertising", "mBleAdvertiser is null");
            return;
        }
        ArrayList<AdvertiseData> advertiseDatas = this.utils.buildAdvertiseData((MiConnectAdvData) null, false, 2);
        AdvertiseUtils.buildAdvertiseSettings(false);
        // Settings and data are built before this check, but nothing is stopped or started while
        // Bluetooth is off.
        if (!AdvertiseUtils.isBluetoothOn()) {
            return;
        }
        try {
            // A set that is still running is stopped before its callback is replaced.
            if (this.setCallback != null) {
                synchronized (this.stopLock) {
                    this.leAdvertiser.stopAdvertisingSet(this.setCallback);
                    try {
                        this.stopLock.wait(2000);
                    } catch (Exception e) {
                    }
                }
            }
            // Waits here are ended the same way AdvertisingSetListener does it; this callback also
            // logs the start status.
            this.setCallback = new AdvertisingSetCallback() {
                @Override
                public final void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
                    Logger2.debug("BtAdvertising", StringFormatter.concat(status, "onAdvertisingSetStarted "));
                    synchronized (BtAdvertiser.this.startLock) {
                        BtAdvertiser.this.startLock.notifyAll();
                    }
                }

                @Override
                public final void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
                    Logger2.debug("BtAdvertising", "onAdvertisingSetStopped");
                    synchronized (BtAdvertiser.this.stopLock) {
                        BtAdvertiser.this.stopLock.notifyAll();
                    }
                }
            };
            // Non-connectable but scannable; 400 units of 0.625 ms give a 250 ms interval.
            AdvertisingSetParameters.Builder parameter = new AdvertisingSetParameters.Builder().setLegacyMode(true).setConnectable(false).setScannable(true).setInterval(400).setTxPowerLevel(1);
            // Returns after the scan-response variant so the single-data start below is not issued
            // as well.
            if (advertiseDatas.size() >= 2 && advertiseDatas.get(1) != null) {
                if (AdvertiseUtils.isBluetoothOn()) {
                    Logger2.verbose("BtAdvertising", "startMiNearbyBeaconAdvertising O Version");
                    synchronized (this.startLock) {
                        this.leAdvertiser.startAdvertisingSet(parameter.build(), advertiseDatas.get(0), advertiseDatas.get(1), (PeriodicAdvertisingParameters) null, (AdvertiseData) null, 0, 0, this.setCallback);
                        try {
                            this.startLock.wait(2000);
                        } catch (Exception e) {
                        }
                    }
                    return;
                }
            }
            if (advertiseDatas.size() >= 1 && advertiseDatas.get(0) != null) {
                if (AdvertiseUtils.isBluetoothOn()) {
                    Logger2.verbose("BtAdvertising", "startMiNearbyBeaconAdvertising O Version");
                    synchronized (this.startLock) {
                        this.leAdvertiser.startAdvertisingSet(parameter.build(), advertiseDatas.get(0), (AdvertiseData) null, (PeriodicAdvertisingParameters) null, (AdvertiseData) null, 0, 0, this.setCallback);
                        try {
                            this.startLock.wait(2000);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            Logger2.error("BtAdvertising", "message is " + e.getMessage());
        } catch (Exception e) {
            Logger2.error("BtAdvertising", "message is " + e.getMessage());
        }
    }

    /**
     * Looks up a public method with this name taking byte[] on the adapter's runtime class; if it
     * is absent or throws, the stack trace is printed and the call returns normally. A null
     * bluetoothAdapter throws NullPointerException, which is not caught here.
     */
    public final void setEirManufactureData(byte[] data) {
        Logger2.verbose("BtAdvertising", "startSetEirManufactureData");
        // Hidden adapter API, reached through reflection
        try {
            this.bluetoothAdapter.getClass().getMethod("startSetEirManufactureData", new Class[]{byte[].class}).invoke(this.bluetoothAdapter, new Object[]{data});
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the outcome of a legacy advertising start; it keeps no state and signals neither lock.
     */
    public final class LegacyAdvertiseCallback extends AdvertiseCallback {

        @Override
        public void onStartFailure(int errorCode) {
            Logger2.error("BtAdvertising", StringFormatter.concat(errorCode, "onStartFailure. error code: "));
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settings) {
            Logger2.debug("BtAdvertising", "onStartSuccess.setting=".concat(String.valueOf(settings)));
        }
    }
}
