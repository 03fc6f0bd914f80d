/*
 * Front end for Bluetooth LE work: it owns an advertiser, a regular scanner, an optional offload
 * scanner, a background scanner, a GATT client and a GATT server, and hands each request to the
 * matching component after checking arguments and state. init must succeed before most forwarding
 * methods act; until then they return -2. A missing component gives its own code: -1002 for
 * scanners, -2001 for the advertiser, -3000 for the client, -4000 for the server and -5000 for the
 * background scanner. perfInvoke separately acquires and releases a performance lock by
 * reflection, and the two calls share the handle kept in mPerfHandle. The static native callbacks
 * at the end have their bodies in native code.
 */
package com.wrapper.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.utils.Log;

import text.StringFormatter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

public class BleWrapper {
    private static final String DEFAULT_BLUETOOTH_NAME = "";
    private static final String TAG = "lyra-BleWrapper";
    private final BleAdvertiser mBleAdvertiser;
    private final BleGattClient mBleGattClient;
    private final BleGattServer mBleGattServer;
    private final BleScanner mBleScanner;
    private final BackgroundScanner mBackgroundScanner;
    private final Context mContext;
    /**
     * Filled in by init only when offload scanning is permitted. It is set back to null when that
     * is refused or its init fails, so every offload path has to accept null.
     */
    private OffloadScanner mOffloadScanner = null;
    private final BluetoothAdapter mAdapter;
    /**
     * Set true only at the very end of a fully successful init and cleared by deInit; most
     * forwarding methods check it first.
     */
    private boolean mIsInitiated;
    /**
     * Handle from the last successful lock acquire in perfInvoke; a release uses it and then
     * resets it to 0.
     */
    private int mPerfHandle = 0;

    /**
     * The initialization check comes before the scanner check, so an uninitialised wrapper reports
     * -2 even when no offload scanner is held; filters and scanId pass through unchanged.
     */
    private int startOffloadScan(ArrayList<ScanFilter> scanFilters, int scanId) {
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        OffloadScanner offloadScanner = this.mOffloadScanner;
        if (offloadScanner == null) {
            Log.e(TAG, "startOffloadScan failed for mOffloadScanner is null");
            return -1002;
        }
        return offloadScanner.startOffloadScan(scanFilters, scanId);
    }

    private int startBleScan(ArrayList<ScanFilter> scanFilters, int scanId) {
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        BleScanner bleScanner = this.mBleScanner;
        if (bleScanner == null) {
            Log.e(TAG, "startBleScan failed for BleScanner is null");
            return -1002;
        }
        return bleScanner.startBleScan(scanFilters, scanId);
    }

    /**
     * Needs no init. It reports 1 whenever no offload scanner is held: before init, when offload
     * is not permitted, or after the offload init failed. Otherwise it returns the offload
     * scanner's own answer.
     */
    public int isSupportBleInSensorHub() {
        OffloadScanner offloadScanner = this.mOffloadScanner;
        if (offloadScanner != null) {
            return offloadScanner.isSupportBleInSensorHub();
        }
        Log.d(TAG, "mOffloadScanner is null");
        return 1;
    }

    /**
     * Builds the components but starts none of them, so mIsInitiated stays false until init runs.
     * The background scanner comes from a factory method, the others are created with new, and the
     * offload scanner is left for init.
     */
    private BleWrapper(@NonNull Context context) {
        Objects.requireNonNull(context);
        this.mContext = context;
        Log.i(TAG, "BleWrapper context " + this.mContext);
        // The adapter may be null; isSupportBle, getBluetoothState and getBluetoothName then fall
        // back to their default results.
        this.mAdapter = BtUtils.getBleAdapter(context);
        this.mBleAdvertiser = new BleAdvertiser(this.mContext);
        this.mBleScanner = new BleScanner(this.mContext);
        this.mBackgroundScanner = BackgroundScanner.getBackgroundScanner(this.mContext);
        this.mBleGattClient = new BleGattClient(this.mContext);
        this.mBleGattServer = new BleGattServer(this.mContext);
        this.mIsInitiated = false;
    }

    /**
     * Wraps the UUID string in a one-element service-UUID filter and passes uuidMask straight
     * through as the scanner's second argument.
     */
    private int startBleScan(@NonNull String uuid, int uuidMask) {
        Log.i(TAG, "startBleScan: " + uuid);
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        ArrayList<ScanFilter> scanFilters = new ArrayList<>();
        // UUID.fromString throws IllegalArgumentException for a malformed string, so a bad UUID
        // surfaces as an exception rather than a return code.
        ParcelUuid parcelUuid = new ParcelUuid(UUID.fromString(uuid));
        scanFilters.add(new ScanFilter.Builder().setServiceUuid(parcelUuid).build());
        BleScanner bleScanner = this.mBleScanner;
        if (bleScanner == null) {
            Log.e(TAG, "startBleScan failed for BleScanner is null");
            return -1002;
        }
        return bleScanner.startBleScan(scanFilters, uuidMask);
    }

    private int stopBleScan() {
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        BleScanner bleScanner = this.mBleScanner;
        if (bleScanner == null) {
            Log.e(TAG, "startBleScan failed for BleScanner is null");
            return -1002;
        }
        return bleScanner.stopBleScan();
    }

    /**
     * This checks for the offload scanner before parsing the UUID, so a missing scanner returns
     * -1002 even for a malformed string, which startBleScan(String, int) would throw on.
     */
    private int startOffloadScan(@NonNull String uuid, int uuidMask) {
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        OffloadScanner offloadScanner = this.mOffloadScanner;
        if (offloadScanner == null) {
            Log.e(TAG, "startOffloadScan failed for mOffloadScanner is null");
            return -1002;
        }
        ArrayList<ScanFilter> scanFilters = new ArrayList<>();
        ParcelUuid parcelUuid = new ParcelUuid(UUID.fromString(uuid));
        scanFilters.add(new ScanFilter.Builder().setServiceUuid(parcelUuid).build());
        return offloadScanner.startOffloadScan(scanFilters, uuidMask);
    }

    private int stopOffloadScan() {
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        OffloadScanner offloadScanner = this.mOffloadScanner;
        if (offloadScanner == null) {
            Log.e(TAG, "stopOffloadScan failed for mOffloadScanner is null");
            return -1002;
        }
        return offloadScanner.stopOffloadScan();
    }

    /**
     * Returns false both before init and when no advertiser exists, so a false result does not by
     * itself mean the feature is absent.
     */
    private boolean isLeExtendedAdvertisingSupported() {
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return false;
        }
        BleAdvertiser bleAdvertiser = this.mBleAdvertiser;
        if (bleAdvertiser != null) {
            return bleAdvertiser.isLeExtendedAdvertisingSupported();
        }
        Log.e(TAG, "mBleAdvertiser is null");
        return false;
    }

    /**
     * Needs both a non-null adapter and the FEATURE_BLUETOOTH_LE system feature; it works without
     * init.
     */
    private boolean isSupportBle() {
        BluetoothAdapter bluetoothAdapter = this.mAdapter;
        if (bluetoothAdapter != null) {
            return this.mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }
        Log.e(TAG, "BluetoothAdapter is null");
        return false;
    }

    /**
     * Starts from BluetoothAdapter.STATE_OFF and reads the adapter's live state only when the
     * adapter exists and the BLUETOOTH permission is granted; every other path returns STATE_OFF.
     */
    private int getBluetoothState() {
        int state = BluetoothAdapter.STATE_OFF;
        if (this.mContext == null) {
            Log.e(TAG, "context is null");
            return state;
        }
        BluetoothAdapter bluetoothAdapter = this.mAdapter;
        if (bluetoothAdapter != null) {
            if (ActivityCompat.checkSelfPermission(this.mContext, "android.permission.BLUETOOTH")
                    != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Mission Manifest.permission.BLUETOOTH");
                return state;
            }
            state = bluetoothAdapter.getState();
            Log.v(TAG, StringFormatter.concat(state, "Get Bt State:"));
        } else {
            Log.e(TAG, "BT No Supported, use default state");
        }
        return state;
    }

    /**
     * There are three outcomes. The adapter's name is returned when the adapter exists and
     * BLUETOOTH_CONNECT is granted, null when that permission is missing, and the initial empty
     * name when the context or adapter is null, so callers must handle null on its own.
     */
    private String getBluetoothName() {
        String name = "";
        if (this.mContext == null) {
            Log.e(TAG, "context is null");
            return name;
        }
        BluetoothAdapter bluetoothAdapter = this.mAdapter;
        if (bluetoothAdapter != null) {
            if (ActivityCompat.checkSelfPermission(this.mContext, "android.permission.BLUETOOTH_CONNECT")
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            name = bluetoothAdapter.getName();
            Log.v(TAG, "Get Bt name " + name);
        } else {
            Log.e(TAG, "BT No Supported, use default name");
        }
        return name;
    }

    private int startAdvertising(int slot, @NonNull byte[] servData, @NonNull String servUuid, @NonNull byte[] servExtData, int duration, int restartDelay, boolean connectable, boolean carKey, int advMode) {
        if (servData == null || servExtData == null || servUuid == null) {
            Log.e(TAG, "startAdvertising param null manu[" + servData + "] servData[" + servExtData + "] servUuid[" + BtUtils.toPrintableUuid(servUuid) + "]");
            return -7;
        }
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        BleAdvertiser bleAdvertiser = this.mBleAdvertiser;
        if (bleAdvertiser == null) {
            Log.e(TAG, "mLyraAdvertiser is null");
            return -2001;
        }
        return bleAdvertiser.startAdvertising(slot, servData, servUuid, servExtData, duration, restartDelay, connectable, carKey, advMode);
    }

    /**
     * Not gated by mIsInitiated. requireNonNull throws NullPointerException for a null package
     * name instead of returning a code.
     */
    private int startBackgroundScanner(@NonNull String packageName) {
        Objects.requireNonNull(packageName);
        BackgroundScanner backgroundScanner = this.mBackgroundScanner;
        if (backgroundScanner == null) {
            Log.e(TAG, "startBackgroundScanner failed for BackgroundScanner is null");
            return -5000;
        }
        return backgroundScanner.startBindBackgroundService(packageName);
    }

    /**
     * Makes the same checks with the same codes, in the same order, as startAdvertising, but
     * forwards to the advertiser's update path. It is one of only two public instance methods
     * here.
     */
    public int updateAdvertising(int slot, @NonNull byte[] servData, @NonNull String servUuid, @NonNull byte[] servExtData, int duration, int restartDelay, boolean connectable, boolean carKey, int advMode) {
        if (servData == null || servExtData == null || servUuid == null) {
            Log.e(TAG, "updateAdvertising param null manu[" + servData + "] servData[" + servExtData + "] servUuid[" + BtUtils.toPrintableUuid(servUuid) + "]");
            return -7;
        }
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        BleAdvertiser bleAdvertiser = this.mBleAdvertiser;
        if (bleAdvertiser == null) {
            Log.e(TAG, "mLyraAdvertiser is null");
            return -2001;
        }
        return bleAdvertiser.updateAdvertising(slot, servData, servUuid, servExtData, duration, restartDelay, connectable, carKey, advMode);
    }

    /**
     * Only the slot says which advertisement to stop; it is passed through unchanged.
     */
    private int stopAdvertising(int slot) {
        Log.i(TAG, "stopAdvertising");
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        BleAdvertiser bleAdvertiser = this.mBleAdvertiser;
        if (bleAdvertiser == null) {
            Log.e(TAG, "stopAdvertising failed for BleAdvertiser is null");
            return -2001;
        }
        return bleAdvertiser.stopAdvertising(slot);
    }

    /**
     * Like startBackgroundScanner, this skips the init check, so it still reaches the background
     * scanner after deInit.
     */
    private int stopBackgroundScanner() {
        BackgroundScanner backgroundScanner = this.mBackgroundScanner;
        if (backgroundScanner == null) {
            Log.e(TAG, "startBackgroundScanner failed for BackgroundScanner is null");
            return -5000;
        }
        return backgroundScanner.stopBindBackgroundService();
    }

    /**
     * synchronized on this wrapper, as is notifyAttribute, so those two server calls cannot
     * overlap; the other server methods take no lock and skip the init check.
     */
    private synchronized int openGattServer(@NonNull String devName, @NonNull String serviceUuid, int servicetype, @NonNull String charUuid, int charProperty) {
        Objects.requireNonNull(devName);
        Objects.requireNonNull(serviceUuid);
        Objects.requireNonNull(charUuid);
        BleGattServer bleGattServer = this.mBleGattServer;
        if (bleGattServer == null) {
            Log.e(TAG, "openGattServer failed for BleGattServer is null");
            return -4000;
        }
        return bleGattServer.openGattServer(devName, serviceUuid, servicetype, charUuid, charProperty);
    }

    /**
     * Needs no init; only a missing server changes the result, to -4000.
     */
    private int removeService() {
        BleGattServer bleGattServer = this.mBleGattServer;
        if (bleGattServer == null) {
            Log.e(TAG, "removeService failed for BleGattServer is null");
            return -4000;
        }
        return bleGattServer.removeService();
    }

    /**
     * Needs no init; only a missing server changes the result, to -4000.
     */
    private int closeGattServer() {
        BleGattServer bleGattServer = this.mBleGattServer;
        if (bleGattServer == null) {
            Log.e(TAG, "closeGattServer failed for BleGattServer is null");
            return -4000;
        }
        return bleGattServer.closeGattServer();
    }

    /**
     * The address and UUIDs must be non-null or NullPointerException is thrown, while data is
     * handed to the server as given.
     */
    private synchronized int notifyAttribute(@NonNull String deviceAddress, @NonNull String serviceUuid, @NonNull String characteristicUuid, byte[] data) {
        Objects.requireNonNull(deviceAddress);
        Objects.requireNonNull(serviceUuid);
        Objects.requireNonNull(characteristicUuid);
        BleGattServer bleGattServer = this.mBleGattServer;
        if (bleGattServer == null) {
            Log.e(TAG, "notifyAttribute failed for BleGattServer is null");
            return -4000;
        }
        return bleGattServer.notifyAttribute(deviceAddress, serviceUuid, characteristicUuid, data);
    }

    /**
     * A null address or service UUID throws NullPointerException before the init check; the
     * client's discoverService gets only those two values.
     */
    private int discoveryService(@NonNull String deviceAddress, @NonNull String serviceUuid, String characteristicUuid, String descriptorUuid) {
        Objects.requireNonNull(deviceAddress);
        Objects.requireNonNull(serviceUuid);
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        BleGattClient bleGattClient = this.mBleGattClient;
        if (bleGattClient == null) {
            Log.e(TAG, "discoveryService failed for BleGattClient is null");
            return -3000;
        }
        return bleGattClient.discoverService(deviceAddress, serviceUuid);
    }

    /**
     * A null address is returned as -7 rather than thrown, unlike the client methods that use
     * requireNonNull.
     */
    private int disconnectServer(@NonNull String deviceAddress) {
        if (deviceAddress == null) {
            Log.e(TAG, "disconnectServer address is null");
            return -7;
        }
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        return this.mBleGattClient.disconnectServer(deviceAddress);
    }

    /**
     * requestMtu is passed as the size asked of the client's exchangeMtuSize, and that method's
     * code is returned as is.
     */
    private int requestMtu(@NonNull String deviceId, int requestMtu) {
        Objects.requireNonNull(deviceId);
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        BleGattClient bleGattClient = this.mBleGattClient;
        if (bleGattClient == null) {
            Log.e(TAG, "requestMtu failed for BleGattClient is null");
            return -3000;
        }
        return bleGattClient.exchangeMtuSize(deviceId, requestMtu);
    }

    /**
     * Acts on the server side and needs no init; a null deviceId throws NullPointerException.
     */
    private int disconnectClient(@NonNull String deviceId) {
        Objects.requireNonNull(deviceId);
        BleGattServer bleGattServer = this.mBleGattServer;
        if (bleGattServer == null) {
            Log.e(TAG, "disconnectClient failed for BleGattServer is null");
            return -4000;
        }
        return bleGattServer.disconnectClient(deviceId);
    }

    /**
     * Null identifiers throw before the init check, while data goes to the client as given.
     */
    private int writeAttribute(@NonNull String deviceAddress, @NonNull String serviceUuid, @NonNull String characteristicUuid, byte[] data) {
        Objects.requireNonNull(deviceAddress);
        Objects.requireNonNull(serviceUuid);
        Objects.requireNonNull(characteristicUuid);
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        BleGattClient bleGattClient = this.mBleGattClient;
        if (bleGattClient == null) {
            Log.e(TAG, "writeAttribute failed for BleGattClient is null");
            return -3000;
        }
        return bleGattClient.writeAttribute(deviceAddress, serviceUuid, characteristicUuid, data);
    }

    /**
     * Null identifiers throw before the init check; enable is passed to the client unchanged.
     */
    private int subscribeCharacteristicChanged(@NonNull String deviceAddress, @NonNull String serviceUuid, @NonNull String characteristicUuid, boolean enable) {
        Log.i(TAG, "subscribeCharacteristicChanged");
        Objects.requireNonNull(deviceAddress);
        Objects.requireNonNull(serviceUuid);
        Objects.requireNonNull(characteristicUuid);
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        return this.mBleGattClient.subscribeCharacteristicChanged(deviceAddress, serviceUuid, characteristicUuid, enable);
    }

    /**
     * enable and directly are passed unchanged to the client's connectService after the null and
     * init checks.
     */
    private int connectDevice(@NonNull String address, int enable, boolean directly) {
        if (address == null) {
            Log.e(TAG, "connectDevice address is null");
            return -7;
        }
        if (!this.mIsInitiated) {
            Log.w(TAG, "Not initiated yet!");
            return -2;
        }
        BleGattClient bleGattClient = this.mBleGattClient;
        if (bleGattClient == null) {
            Log.e(TAG, "connectDevice:address or mBleGattClient is null");
            return -3000;
        }
        return bleGattClient.connectService(address, enable, directly);
    }

    /**
     * Brings the components up in a fixed order: advertiser, scanner, optional offload scanner,
     * GATT client, then the GATT server, which is given the client, and the background scanner. A
     * sub-init result of -3 counts as success along with 0. Example: the advertiser returns 0 and
     * the scanner returns -5, so the advertiser is torn down, -5 is returned and mIsInitiated
     * stays false. Calling this again after success returns -3.
     */
    private int init(@NonNull Context context) {
        Objects.requireNonNull(context);
        if (this.mIsInitiated) {
            Log.w(TAG, "already initiated!");
            return -3;
        }
        int ret = this.mBleAdvertiser.init();
        if (ret != 0 && ret != -3) {
            Log.e(TAG, "bleAdvertiser int failed!");
            return ret;
        }
        int scannerRet = this.mBleScanner.init();
        if (scannerRet != 0 && scannerRet != -3) {
            Log.e(TAG, "bleScanner int failed!");
            // Undoes the advertiser so a failed init leaves nothing half-started.
            this.mBleAdvertiser.deinit();
            return scannerRet;
        }
        // Offload failure is not fatal: the reference is dropped and init goes on, so later
        // offload calls return -1002 and isSupportBleInSensorHub reports 1.
        if (BtUtils.isOffloadScanPermitted()) {
            if (this.mOffloadScanner == null) {
                this.mOffloadScanner = OffloadScanner.getOffloadScanner(this.mContext);
            }
            int offloadScannerRet = this.mOffloadScanner.init();
            if (offloadScannerRet != 0 && offloadScannerRet != -3) {
                Log.i(TAG, "offloadScanner int failed!");
                this.mOffloadScanner = null;
            }
        } else {
            Log.i(TAG, " offload scan not permitted");
            this.mOffloadScanner = null;
        }
        int gattClientRet = this.mBleGattClient.init();
        // Teardown runs in reverse order of setup, and the offload scanner is deinitialised only
        // if it survived its own init.
        if (gattClientRet != 0 && gattClientRet != -3) {
            Log.e(TAG, "bleGattClient int failed!");
            OffloadScanner offloadScanner = this.mOffloadScanner;
            if (offloadScanner != null) {
                offloadScanner.deInit();
            }
            this.mBleScanner.deInit();
            this.mBleAdvertiser.deinit();
            return gattClientRet;
        }
        // Nothing after the client step can make this method fail. mIsInitiated is set last, so
        // gated methods act only once every earlier step has passed.
        this.mBleGattServer.init(this.mBleGattClient);
        this.mBackgroundScanner.init();
        this.mIsInitiated = true;
        return 0;
    }

    /**
     * Tears down every component, including the offload scanner when one is held, and shuts the
     * server down before the client it was given. It then clears mIsInitiated so init can run
     * again, and returns -2 if not initiated.
     */
    private int deInit() {
        if (!this.mIsInitiated) {
            Log.w(TAG, "bleWrapper not initiated yet!");
            return -2;
        }
        this.mBleAdvertiser.deinit();
        this.mBleScanner.deInit();
        OffloadScanner offloadScanner = this.mOffloadScanner;
        if (offloadScanner != null) {
            offloadScanner.deInit();
        }
        this.mBackgroundScanner.deinit();
        this.mBleGattServer.deInit();
        this.mBleGattClient.deInit();
        this.mIsInitiated = false;
        return 0;
    }

    /**
     * Acquires (isAcquire true) or releases a performance lock through a framework class looked up
     * by name, and does nothing when BtUtils reports no support. Longer durations are clamped:
     * with a maximum of 3000, a request of 5000 becomes 3000. Any failure, such as a missing class
     * or method, failed instantiation or failed invocation, is caught and logged, and mPerfHandle
     * is left as it was.
     */
    private void perfInvoke(boolean isAcquire, int duration) {
        if (BtUtils.isSupportPerfInvoke()) {
            if (duration > BtUtils.getMaxPerfInvokeDuration()) {
                duration = BtUtils.getMaxPerfInvokeDuration();
            }
            Log.i(TAG, "PerfInvoke isAcquire:" + isAcquire + ", perfDuration: " + duration);
            try {
                Class<?> classType = Class.forName("android.util.MtkBoostFramework");
                if (isAcquire) {
                    // The method is resolved with an int and an int[] parameter; the array below
                    // is passed as is, along with the clamped duration.
                    Method perfLockAcquire = classType.getDeclaredMethod("perfLockAcquire", Integer.TYPE, int[].class);
                    Log.d(TAG, "PerfInvoke perfLockAcquire=" + perfLockAcquire);
                    int[] opcode = {4194304, 1200000, 4194560, 1500000, 4194816, 1000000};
                    if (perfLockAcquire != null) {
                        // A fresh instance is made on each call, so the stored handle is the only
                        // thing linking an acquire to its later release.
                        Object boostFramework = classType.newInstance();
                        Object[] args = {Integer.valueOf(duration), opcode};
                        Object result = perfLockAcquire.invoke(boostFramework, args);
                        // A second acquire before a release overwrites this handle.
                        this.mPerfHandle = ((Integer) result).intValue();
                        Log.d(TAG, "PerfInvoke perfLockAcquire.invoke handle:" + this.mPerfHandle);
                    }
                } else {
                    Method perfLockReleaseHandler = classType.getDeclaredMethod("perfLockReleaseHandler", Integer.TYPE);
                    Log.d(TAG, "PerfInvoke perfLockReleaseHandler=" + perfLockReleaseHandler);
                    if (perfLockReleaseHandler != null) {
                        Object boostFramework = classType.newInstance();
                        // Releases the handle from the last acquire; it is reset to 0 only after
                        // the invocation returns.
                        Object[] args = {this.mPerfHandle};
                        perfLockReleaseHandler.invoke(boostFramework, args);
                        Log.d(TAG, "PerfInvoke perfLockReleaseHandler.invoke handle:" + this.mPerfHandle);
                        this.mPerfHandle = 0;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "PerfInvoke Exception e:" + e.getMessage());
            }
        }
    }

    /**
     * Native declarations: a library providing these bodies must be loaded before any of them is
     * called, or UnsatisfiedLinkError is thrown.
     */
    public static native void onServicesDiscovered(String address, boolean success);

    public static native void onCharacteristicChanged(String address, String serviceUuid, String characteristicUuid, byte[] value);

    public static native void onCharacteristicWrite(String address, String characteristicUuid, int status);

    public static native void onCharacteristicWriteRequest(String address, int requestId, String serviceUuid, String characteristicUuid, byte[] value);

    public static native void onClientConnectStateChange(String address, int status, int newState);

    public static native void onClientMtuExchanged(String address, int mtu);

    public static native void onDeviceFound(String address, String name, String serviceUuid, byte[] manufacturerData, byte[] serviceData, int rssi, int txPower, int flags);

    public static native void onNotificationSent(String address, int status);

    public static native void onScanFailed(int errorCode);

    public static native void onServerConnectionStateChange(String address, int status, int newState);

    public static native void onServerMtuExchanged(String address, int mtu);

    public static native void onServiceSubscribeChanged(String address, String serviceUuid, String characteristicUuid, boolean enabled);

    public static native void onSubscribeCharacteristicChanged(String address, String serviceUuid, String characteristicUuid, boolean enabled, int status);

    public static native void onAdvStarted(int slot, String serviceUuid, int status);

    public static native void onAdvStopped(int slot, int status);
}
