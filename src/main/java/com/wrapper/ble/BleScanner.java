/*
 * Wraps the platform BLE scanner: init looks up the adapter and scanner and creates one
 * BleScanCallback, startBleScan builds scan settings and starts a scan with that callback, and
 * stopBleScan or deInit stops it. Scan results are posted to the executor from BtUtils, filtered
 * by signal strength and advertisement content, and forwarded to BleWrapper.onDeviceFound. init
 * must succeed before starting or stopping, or those calls return -2. deInit clears the state, so
 * init can run again afterwards. mIsInitiated and mIsScanning are shared by all these paths and by
 * the callback's failure handling.
 */
package com.wrapper.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Executor;

public class BleScanner {
    private static final String TAG = "lyra-BleScanner";

    /**
     * Used in three places: as the low RSSI threshold in the scan settings, plus 10 (that is, -80)
     * as the high and plain thresholds, and as the cut-off below which the callback drops results.
     */
    private static final int RSSI_THRESHOLD = -90;

    private final Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBleScanner;
    private final Executor mExecutor;
    private boolean mIsInitiated = false;
    private boolean mIsScanning = false;

    /**
     * Created in init and cleared in deInit; stopScan is given this same instance that startScan
     * was given.
     */
    private BleScanCallback mBleScanCallback;

    public BleScanner(Context context) {
        mContext = context;
        mExecutor = BtUtils.getExecutor();
    }

    // Calls an optional builder setter by reflection; keeps the given builder if the call fails.
    private ScanSettings.Builder setRssiThrold(ScanSettings.Builder builder, String thold, int rssiThrold) {
        try {
            // getMethod finds only a public setter that takes an int; on a builder without it, the
            // NoSuchMethodException falls into the catch below.
            Method method = builder.getClass().getMethod(thold, int.class);
            ScanSettings.Builder newBuilder = (ScanSettings.Builder) method.invoke(builder, rssiThrold);
            Log.d(TAG, "invoke " + thold + " successful rssiThrold=" + rssiThrold);
            builder = newBuilder;
        } catch (Exception e) {
            Log.d(TAG, "invoke " + thold + " failed rssiThrold=" + rssiThrold + " e:" + e);
        }
        return builder;
    }

    /**
     * Returns 0 on success, -3 if already initiated, or -5 if there is no adapter or no LE
     * scanner; on failure nothing is marked initiated, so init can be retried.
     */
    public int init() {
        Log.i(TAG, "init enter, mIsInitiated=" + mIsInitiated);
        if (mIsInitiated) {
            return -3;
        }
        mBluetoothAdapter = BtUtils.getBleAdapter(mContext);
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "init enter, mBluetoothAdapter null");
            return -5;
        }
        mBleScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (mBleScanner == null) {
            Log.e(TAG, "mBleScanner is null");
            return -5;
        }
        mBleScanCallback = new BleScanCallback();
        mIsInitiated = true;
        mIsScanning = false;
        return 0;
    }

    /**
     * Returns -2 if not initiated, -4 if the scan permission is missing, -1001 if stopScan throws,
     * and 0 otherwise.
     */
    public int deInit() {
        Log.i(TAG, "deInit enter, mIsInitiated=" + mIsInitiated);
        if (!mIsInitiated) {
            return -2;
        }
        int ret = 0;
        if (!BtUtils.checkBluetoothPermission(mContext, Manifest.permission.BLUETOOTH_SCAN)) {
            ret = -4;
        }
        if (ret == 0) {
            if (mBleScanCallback != null && mBleScanner != null && mIsScanning) {
                try {
                    mBleScanner.stopScan(mBleScanCallback);
                    mIsScanning = false;
                } catch (Exception e) {
                    Log.e(TAG, "Stop BLE Scan exception " + e);
                    ret = -1001;
                }
            }
        }
        // Runs on every path past the first check, even after a permission or stop failure, so the
        // object always ends up uninitiated.
        mBleScanner = null;
        mBleScanCallback = null;
        mIsInitiated = false;
        return ret;
    }

    public boolean isScanning() {
        return mIsScanning;
    }

    /**
     * filters is iterated below and must not be null; mode goes straight to setScanMode.
     */
    public int startBleScan(ArrayList<ScanFilter> filters, int mode) {
        Log.i(TAG, "startBleScanning enter " + mode);
        if (!mIsInitiated) {
            return -2;
        }
        if (!BtUtils.checkBluetoothPermission(mContext,
                Manifest.permission.BLUETOOTH_SCAN)) {
            return -4;
        }
        // A report delay of 0 asks for each result as it arrives rather than in batches, and only
        // the LE 1M PHY is scanned.
        ScanSettings.Builder builder = new ScanSettings.Builder()
                .setScanMode(mode)
                .setLegacy(false)
                .setReportDelay(0L)
                .setPhy(BluetoothDevice.PHY_LE_1M_MASK);
        // With the threshold at -90 this requests high -80, low -90 and plain -80; any setter the
        // builder lacks is skipped and the others still apply.
        builder = setRssiThrold(builder, "setRssiHighThreshold", RSSI_THRESHOLD + 10);
        builder = setRssiThrold(builder, "setRssiLowThreshold", RSSI_THRESHOLD);
        builder = setRssiThrold(builder, "setRssiThreshold", RSSI_THRESHOLD + 10);
        ScanSettings settings = builder.build();
        // This check runs after the settings are built, so a powered-off adapter returns -5
        // without starting anything.
        if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON || mBleScanner == null) {
            Log.e(TAG, "BT state is not ON");
            return -5;
        }
        for (ScanFilter filter: filters) {
            Log.i(TAG, "ScanFilter [" + filter.toString() + "]");
        }
        try {
            mBleScanner.startScan(filters, settings, mBleScanCallback);
            // Set only when startScan returns without throwing; a failure reported later arrives
            // through onScanFailed instead.
            mIsScanning = true;
        } catch (Exception e) {
            Log.e(TAG, "Start BLE Scan exception " + e);
            return -1001;
        }
        return 0;
    }

    /**
     * Returns -2, -4, -6 or -1001 like the other methods; if the callback or scanner is null it
     * returns 0 and leaves mIsScanning unchanged.
     */
    public int stopBleScan() {
        Log.i(TAG, "stopBleScanning enter");
        int ret = 0;
        if (!mIsInitiated) {
            return -2;
        }
        if (!BtUtils.checkBluetoothPermission(mContext,
                Manifest.permission.BLUETOOTH_SCAN)) {
            return -4;
        }
        // Asks BtUtils for the adapter again instead of using mBluetoothAdapter, and marks
        // scanning as stopped without calling stopScan when it is missing or disabled.
        BluetoothAdapter adapter = BtUtils.getBleAdapter(mContext);
        if (adapter == null || !adapter.isEnabled()) {
            Log.e(TAG, "stopBleScan:adapter is null or enable fail");
            mIsScanning = false;
            return -6;
        }
        if (mBleScanCallback != null && mBleScanner != null) {
            try {
                mBleScanner.stopScan(mBleScanCallback);
                mIsScanning = false;
            } catch (Exception e) {
                Log.e(TAG, "Stop BLE Scan exception " + e);
                ret = -1001;
            }
        }
        return ret;
    }

    public class BleScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Every result is handled on the executor, so the filtering and the BleWrapper call
            // run there rather than in the caller of onScanResult.
            mExecutor.execute(() -> {
                ScanRecord scanRecord = result.getScanRecord();
                if (null == scanRecord) {
                    Log.i(TAG, "onScanResult, null, CbType=" + callbackType);
                    return;
                }
                int rssi = result.getRssi();
                // The comparison is inclusive: an RSSI of -90 is dropped, while -89 is passed on.
                if (rssi <= RSSI_THRESHOLD) {
                    return;
                }
                BluetoothDevice bleDevice = result.getDevice();
                int txPowerLevel = result.getTxPower();
                String bleName = result.getScanRecord().getDeviceName();
                // Null name and address become empty strings, so onDeviceFound always gets
                // non-null strings.
                if (bleName == null) {
                    bleName = "";
                }
                String address = bleDevice.getAddress();
                if (address == null) {
                    address = "";
                }
                byte[] serviceData = null;
                byte[] manuData = null;
                String pseudoUuid = "";
                try {
                    ParcelUuid lyraParcelUuid =
                            ParcelUuid.fromString("0000fcc0-0000-1000-8000-00805f9b34fb");
                    ParcelUuid appleParcelUuid =
                            ParcelUuid.fromString("0000fc66-0000-1000-8000-00805f9b34fb");
                    List<ParcelUuid> uuids = result.getScanRecord().getServiceUuids();
                    boolean isAppleAdv = false;
                    if (uuids != null) {
                        Log.d(TAG, "getServiceUuids size is " +
                                result.getScanRecord().getServiceUuids().size());
                        ListIterator listIter =
                                result.getScanRecord().getServiceUuids().listIterator();
                        // A UUID equal to appleParcelUuid only sets isAppleAdv; each other UUID
                        // overwrites serviceData with its bytes, so the last one in the list wins.
                        while(listIter.hasNext()) {
                            ParcelUuid uuid = (ParcelUuid) listIter.next();
                            Log.d(TAG, "uuids " + (listIter.nextIndex()) +
                                    "[" + uuid.toString() + "]");
                            if (uuid.equals(appleParcelUuid)) {
                                isAppleAdv = true;
                                continue;
                            } else {
                                serviceData = BtUtils.asBytes(uuid.getUuid());
                            }
                        }
                        pseudoUuid = "0000fcc0-0000-1000-8000-00805f9b34fb";
                    } else {
                        pseudoUuid = "0000fcc0-0000-1000-8000-00805f9b34fb";
                        Log.d(TAG, "getServiceUuids is null");
                    }
                    // Reads the service data under lyraParcelUuid and the manufacturer data under
                    // id 911; either may be null.
                    byte[] lyraServiceData = result.getScanRecord().getServiceData(lyraParcelUuid);
                    manuData = result.getScanRecord().getManufacturerSpecificData(911);
                    // In this branch, pseudoUuid is cleared when there is no lyra service data,
                    // and the result is dropped when both data fields are null or empty.
                    if (!isAppleAdv) {
                        if (lyraServiceData == null) {
                            pseudoUuid = "";
                        }
                        if ((lyraServiceData == null || lyraServiceData.length == 0)
                                && (manuData == null || manuData.length == 0)) {
                            return;
                        }
                        // Only the second byte is checked: {0x01, 0x12} and a one-byte array pass,
                        // while {0x01, 0x13} is dropped.
                        if (manuData != null && manuData.length > 1 && manuData[1] != 0x12) {
                            Log.v(TAG, "manu data not lyra " +
                                    BluetoothDumpUtil.bytesToHexString(manuData));
                            return;
                        }
                        // This replaces any bytes taken from the service UUID list, even with null
                        // when there is no lyra service data.
                        serviceData = lyraServiceData;
                    } else {
                        // With isAppleAdv set, the result is reported only when neither data field
                        // is present.
                        if (lyraServiceData != null || manuData != null) {
                            Log.d(TAG, "this is not apple device's adv, not report");
                            return;
                        } else {
                            // Apple advertisements carry the device name in place of manufacturer data
                            Log.d(TAG, "this is apple device's adv");
                            // getBytes uses the platform default charset; an empty name gives an
                            // empty array.
                            manuData = bleName.getBytes();
                            pseudoUuid = "0000fc66-0000-1000-8000-00805f9b34fb";
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the scan record drops this result without
                    // reporting it.
                    Log.w(TAG, "Get service Data or Manu Data exception " + e);
                    return;
                }
                Log.d(TAG, "Uuid = " + pseudoUuid + " address=" + BtUtils.toPrintableAddress(bleDevice.getAddress())
                        + " rssi = " + rssi
                        + " serviceData = " + BluetoothDumpUtil.bytesToHexString(serviceData)
                        + " manufactureData = " + BluetoothDumpUtil.bytesToHexString(manuData));
                BleWrapper.onDeviceFound(address, bleName, pseudoUuid, serviceData, manuData, rssi, txPowerLevel, 1);
            });
        }

        @Override
        public void onScanFailed(int error) {
            // Failures are handled on the same executor as results, so onScanFailed reaches
            // BleWrapper after any results already queued.
            mExecutor.execute(() -> {
                Log.i(TAG, "onScanFailed: errorCode = " + error);
                BleWrapper.onScanFailed(error);
                // Clears mIsScanning after the failure is reported, unless a scan is already
                // running; it returns early without init or permission.
                if (error != ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                    stopBleScan();
                }
            });
        }
    }
}
