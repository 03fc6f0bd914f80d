/*
 * Starts and stops a BLE advertisement built from MiConnectAdvData, and reports each outcome to an
 * IntArrayCallback as the apps array, the value 64 and a ResultCode. initialize and release
 * bracket a session: they toggle the initiated flag, clear apps and, when DeviceConstants asks for
 * it, turn discoverability on or off. startMiConnectAdvertising picks either the
 * BluetoothLeManager advertising-set path or the platform BluetoothLeAdvertiser path from device
 * type values. It records in the advertising flag whether the start counts as active, and
 * stopMiConnectAdvertising checks that flag before stopping through whichever callback is set. The
 * callback field must be assigned by the caller before start or stop does anything.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;

import com.xiaomi.continuity.proxy.BluetoothLeManager;
import com.xiaomi.mi_connect_service.IntArrayCallback;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.bt.BtUtils2;

import advertise.AdvertisingSetCallback2;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

public final class BleAdvertising {
    public final BluetoothAdapter bluetoothAdapter;
    /**
     * Apps from the most recent accepted request, sent back with every report; initialize and
     * release set it to null.
     */
    public int[] apps;
    /**
     * Start and stop return silently while this is null, so the caller must assign it first.
     */
    public IntArrayCallback callback = null;
    public final AdvertiseUtils advHelper;
    public BluetoothLeManager leManager;
    public BluetoothLeAdvertiser leAdvertiser;
    /**
     * Replaced on every start that gets past the adapter and device checks; stop uses it only when
     * advertisingSetCallback is null.
     */
    public BleAdvertiseCallback advertiseCallback = null;
    /**
     * Created lazily and reused across starts; nothing in this class sets it back to null, so once
     * created, stop always goes through stopAdvertisingSet.
     */
    public AdvertisingSetCallback2 advertisingSetCallback;
    public BtUtils2 btUtils = null;
    public boolean initiated = false;
    public boolean advertising = false;
    /**
     * Held by the legacy advertiser path while starting; its wait ends after 2000 ms unless
     * something notifies on this object first.
     */
    public final Object lock = new Object();

    public BleAdvertising() {
        Logger2.info("BleAdvertising", " BleAdvertising Consturctor, dev.1.2.0");
        advHelper = new AdvertiseUtils();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Executors.newSingleThreadExecutor();
        // With no adapter, leAdvertiser and btUtils stay null, so a later start reports
        // START_ADVERTISING_ERROR from the btUtils check.
        if (bluetoothAdapter == null) {
            Logger2.error("BleAdvertising", "Fatal error, BluetoothAdapter is null");
            return;
        }

        leAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (leAdvertiser == null) {
            Logger2.error("BleAdvertising", "get BleAdvertiser failed");
        }

        btUtils = BtUtils2.getInstance();
        if (btUtils == null) {
            Logger2.error("BleAdvertising", "get BtUtils failed");
        }
    }

    /**
     * Does nothing unless initialize ran since the last release.
     */
    public final void release() {
        Logger2.debug("BleAdvertising", "deinit enter, mIsInitiated=" + initiated);
        if (!initiated) return;
        // Must run before advertising is cleared below, because stop returns early when the flag
        // is already false.
        stopMiConnectAdvertising();
        if (DeviceConstants.shouldSetDiscoverable()) {
            AdvertiseUtils.disableDiscoverable();
        }
        apps = null;
        initiated = false;
        advertising = false;
    }

    public final void initialize() {
        Logger2.debug("BleAdvertising", "init enter, mIsInitiated=" + initiated);
        // Repeat calls are ignored; initiated becomes true even without an adapter, so a later
        // release still runs.
        if (initiated) return;
        apps = null;
        initiated = true;
        advertising = false;
        final BluetoothAdapter adapter = bluetoothAdapter;
        if (adapter == null) return;
        // Discoverability is only requested when the adapter is not already connectable and
        // discoverable.
        if (DeviceConstants.shouldSetDiscoverable() && adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            AdvertiseUtils.enableDiscoverable();
        }
    }

    /**
     * Each outcome is reported through cb.onData with apps and 64, except the early returns for
     * a missing callback and a failed mode check. apps is replaced before any result from a valid
     * request is sent.
     */
    public final void startMiConnectAdvertising(final MiConnectAdvData miCAdvData, final int gattFlags, final int bleAdvMode) {
        Logger2.debug("BleAdvertising", "startMiConnectAdvertising enter " + bleAdvMode);
        // The manager is fetched from the application context on first use and kept.
        if (leManager == null) {
            leManager = BluetoothLeManager.getInstance(MyApplication.getContext());
        }
        final IntArrayCallback cb = callback;
        if (cb == null) {
            Logger2.error("BleAdvertising", "mCallback is null");
            return;
        }
        if (miCAdvData == null) {
            Logger2.error("BleAdvertising", "ERROR: MiConnectAdvData is null");
            // apps has not been replaced yet, so this report carries the previous request's apps,
            // or null right after initialize.
            cb.onData(apps, 64, ResultCode.ILLEGAL_ARGUMENT_ERROR.getCode());
            return;
        }

        if (btUtils == null) {
            Logger2.error("BleAdvertising", "BtUtils is null");
            // apps is replaced first so the error report names this request's apps.
            apps = miCAdvData.getApps();
            cb.onData(apps, 64, ResultCode.START_ADVERTISING_ERROR.getCode());
            return;
        }

        // If this check fails, the method returns without calling cb.onData.
        if (!btUtils.checkBleAdvParam(bleAdvMode)) {
            return;
        }
        btUtils.checkAdvDataVersion(miCAdvData);

        apps = miCAdvData.getApps();

        // These mode-based parameters are used only on the advertising-set paths taken when
        // btUtils.deviceType is 1 or 8; the deviceType 5 branch uses default parameters instead.
        AdvertisingSetParameters advertisingSetParameters = advHelper.createAdvertisingSetParameters(bleAdvMode);

        AdvertiseSettings advertiseSettings = null;
        // Modes 0 and 2 both map to balanced, 1 to low power and 3 to low latency, all at medium
        // TX power and connectable; any other value leaves advertiseSettings null, which only the
        // legacy startAdvertising calls consume.
        switch (bleAdvMode) {
            case 0:
                advertiseSettings = new AdvertiseSettings.Builder()
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                        .setConnectable(true).build();
                break;
            case 1:
                advertiseSettings = new AdvertiseSettings.Builder()
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                        .setConnectable(true).build();
                break;
            case 3:
                advertiseSettings = new AdvertiseSettings.Builder()
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                        .setConnectable(true).build();
                break;
            case 2:
                advertiseSettings = new AdvertiseSettings.Builder()
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                        .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                        .setConnectable(true).build();
                break;
            default:
                Logger2.error("BleAdvertising", "bleAdvMode is illegal " + bleAdvMode);
                break;
        }

        // Skipped when there is no adapter.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Logger2.error("BleAdvertising", "mBluetoothAdapter is not enable");
            cb.onData(apps, 64, ResultCode.START_ADVERTISING_ERROR.getCode());
            return;
        }
        final int deviceType = DeviceConstants.deviceType;
        if (deviceType == 2 &&
                !btUtils.isMiTVSupportBle()) {
            Logger2.error("BleAdvertising", "TV fail to support BleAdvertiser");
            cb.onData(apps, 64, ResultCode.ERROR_CODE_START_DISC_NOT_SUPPORTED.getCode());
            return;
        }

        // A one-element array is used so BleAdvertiseCallback, which receives it, can hold a
        // status; if nothing overwrites the initial 4, it is not in the set counted as active, so
        // the start is reported as START_ADVERTISING_ERROR with advertising false.
        final int[] result = {4};
        advertiseCallback = new BleAdvertiseCallback(this, result);
        ArrayList<AdvertiseData> advData = advHelper.buildAdvertiseData(miCAdvData, true, gattFlags);

        Logger2.debug("BleAdvertising", "Start BLE Advertising as MI-Connect Server.");
        try {
            // A second non-null entry is passed as the scan response; otherwise the single-packet
            // branch below is taken.
            if (advData.size() >= 2 && advData.get(1) != null && AdvertiseUtils.isBluetoothOn()) {
                int protocol = btUtils.deviceType;
                // btUtils.deviceType 1 or 8 uses the advertising-set path with mode-based
                // parameters; any other value uses an advertising set with default parameters when
                // the local deviceType is 5, and the legacy advertiser otherwise.
                if (protocol != 1 && protocol != 8) {
                    if (deviceType == 5) {
                        AdvertisingSetParameters defaultSetParameters = AdvertiseUtils.createDefaultAdvertisingSetParameters();
                        if (advertisingSetCallback == null) {
                            advertisingSetCallback = new AdvertisingSetCallback2();
                        }
                        // The attempt counter and data list are reset on the shared set callback
                        // before every start.
                        advertisingSetCallback.attemptCount.set(0);
                        advertisingSetCallback.advertiseDataList = advData;
                        int status = leManager.startAdvertisingSet(defaultSetParameters,
                                advData.get(0),
                                advData.get(1),
                                null, null, 0, 0, advertisingSetCallback);
                        result[0] = status;
                    } else if (leAdvertiser != null) {
                        synchronized (lock) {
                            leAdvertiser.startAdvertising(advertiseSettings, advData.get(0), advData.get(1), advertiseCallback);
                            // wait releases the lock while blocked; an InterruptedException lands
                            // in the catch below and is reported as a start error.
                            lock.wait(2000);
                        }
                    }
                } else {
                    if (advertisingSetCallback == null) {
                        advertisingSetCallback = new AdvertisingSetCallback2();
                    }
                    advertisingSetCallback.attemptCount.set(0);
                    advertisingSetCallback.advertiseDataList = advData;
                    int status = leManager.startAdvertisingSet(advertisingSetParameters,
                            advData.get(0),
                            advData.get(1),
                            null, null, 0, 0, advertisingSetCallback);
                    result[0] = status;
                }
            } else {
                // If Bluetooth is off or there is no first packet, nothing is started and result
                // keeps its initial 4.
                if (AdvertiseUtils.isBluetoothOn()) {
                    int protocol = btUtils.deviceType;
                    if (protocol == 1 || protocol == 8) {
                        if (advData.size() >= 1 && advData.get(0) != null) {
                            if (advertisingSetCallback == null) {
                                advertisingSetCallback = new AdvertisingSetCallback2();
                            }
                            advertisingSetCallback.attemptCount.set(0);
                            advertisingSetCallback.advertiseDataList = advData;
                            int status = leManager.startAdvertisingSet(
                                    advertisingSetParameters,
                                    advData.get(0),
                                    null, null, null, 0, 0, advertisingSetCallback);
                            result[0] = status;
                            // Only in this branch is a failed set callback removed from the
                            // manager's wrapper list.
                            if (status != 0) {
                                leManager.getAdvertisingSetCallbackWrappers().remove(advertisingSetCallback);
                            }
                        }
                    } else if (AdvertiseUtils.isBluetoothOn() && advData.size() >= 1 && advData.get(0) != null) {
                        if (leAdvertiser != null) {
                            synchronized (lock) {
                                leAdvertiser.startAdvertising(advertiseSettings, advData.get(0), advertiseCallback);
                                lock.wait(2000);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.exception("BleAdvertising", "Bt's status changed suddenly", e);
            cb.onData(apps, 64, ResultCode.START_ADVERTISING_ERROR.getCode());
            // This message is taken to mean advertising is already running, so the flag is set and
            // a later stop will try; the caller still gets START_ADVERTISING_ERROR.
            if (Objects.equals(e.getMessage(), "callback instance already associated with advertising")) {
                advertising = true;
            }
            return;
        }

        int status = result[0];
        // Example: status 2 gives advertising true but isSuccess false, so the caller gets
        // START_ADVERTISING_ERROR while stop can still act on it.
        advertising = (status == 0 || status == -2 || status == 2 || status == 3);
        boolean isSuccess = status == 0;
        Logger2.info("BleAdvertising", "Is advertising successful : " + isSuccess + ", isAdvertising : " + advertising);
        if (isSuccess) {
            cb.onData(apps, 64, ResultCode.START_ADVERTISING_SUCCESS.getCode());
        } else {
            cb.onData(apps, 64, ResultCode.START_ADVERTISING_ERROR.getCode());
        }
    }

    public final void stopMiConnectAdvertising() {
        Logger2.debug("BleAdvertising", "stopMiConnectBleAdvertising enter " + advertising);
        final IntArrayCallback cb = callback;
        if (cb == null) {
            Logger2.error("BleAdvertising", "mCallback is null");
            return;
        }
        // Nothing is reported when the flag is false, so a stop after a failed start gives no
        // callback.
        if (!advertising) {
            Logger2.error("BleAdvertising", "isAdvertising == false!!!");
            return;
        }
        if (leManager == null) {
            leManager = BluetoothLeManager.getInstance(MyApplication.getContext());
        }

        int result;
        try {
            // The set path takes priority even if the last start used the legacy advertiser,
            // because advertisingSetCallback is never cleared.
            if (advertisingSetCallback != null) {
                result = leManager.stopAdvertisingSet(advertisingSetCallback);
            } else if (advertiseCallback != null && AdvertiseUtils.isBluetoothOn()) {
                if (leAdvertiser != null) {
                    leAdvertiser.stopAdvertising(advertiseCallback);
                    // The legacy stopAdvertising returns no status, so this path is assumed to
                    // have stopped.
                    result = -1;
                } else {
                    Logger2.error("BleAdvertising", "checkAdapterStateOn failed!!!");
                    // 0 is not treated as stopped: the caller gets STOP_ADVERTISING_ERROR and
                    // advertising stays true.
                    result = 0;
                }
            } else {
                Logger2.error("BleAdvertising", "checkAdapterStateOn failed!!!");
                result = 0;
            }
        } catch (Exception e) {
            // On an exception the advertising flag stays true, so a later stop will try again.
            Logger2.error("BleAdvertising", "Bt's Status abnormal, but app fail get it", e.getMessage());
            cb.onData(apps, 64, ResultCode.STOP_ADVERTISING_ERROR.getCode());
            return;
        }
        Logger2.debug("BleAdvertising", "stop result = " + result);

        // -1 means the advertising was stopped
        if (result == -1) {
            advertising = false;
            cb.onData(apps, 64, ResultCode.STOP_ADVERTISING_SUCCESS.getCode());
        } else {
            cb.onData(apps, 64, ResultCode.STOP_ADVERTISING_ERROR.getCode());
        }
    }

}
