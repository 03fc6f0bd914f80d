/*
 * Binds to a remote BLE scan service in another package, registers a callback with it, and uses
 * the bound proxy to start and stop offloaded scans. Filtered scan results and failures are
 * forwarded to BleWrapper. The single shared instance is reached through getOffloadScanner. init
 * starts the bind, startOffloadScan needs the bind to exist, and deInit stops the scan,
 * unregisters and unbinds. The binding flag, the service proxy, the callback and the cached
 * support value are shared by the connection callbacks and the public methods. If the remote
 * binder dies, the service is unbound and rebound one second later on a helper thread.
 */
package com.wrapper.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseCallback;
import com.android.bluetooth.ble.app.broadcast.MiuiBleAdvertiseService;
import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class OffloadScanner {
    /**
     * Receives scan events from the remote offload scan service.
     */
    public class SensorHubScanCallback extends MiuiBleAdvertiseCallback.Stub {
        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "onScanFailed: errorCode = " + errorCode);
            BleWrapper.onScanFailed(errorCode);
            // Stopping is a no-op returning -2 unless both init succeeded and the service is
            // bound.
            OffloadScanner.this.stopOffloadScan();
        }

        @Override
        public void onReportScanState(boolean state) {
            Log.i(TAG, "onReportScanState " + state);
            // This remote report is the only thing that sets the value isScanning() returns.
            mIsScanning = state;
        }

        @Override
        public void onReportSupportBleInSensorhub(boolean isSupport) {
        }

        @Override
        public void onReportPid(int pid) {
            Log.d(TAG, "onReportPid: pid = " + pid);
            mScanPid = pid;
        }

        /**
         * Results are walked from last to first, and each result is filtered on its own. Any
         * result that is dropped is skipped with continue, and the others are still processed.
         */
        @Override
        public void onReportScanResult(List<ScanResult> scanResults) {
            byte[] serviceData;
            byte[] manufacturerData;
            if (scanResults != null) {
                if (scanResults.size() != 0) {
                    Log.d(TAG, "onReportScanResult, scanResults size is " + scanResults.size());
                    for (int i = scanResults.size() - 1; i >= 0; i--) {
                        ScanResult scanResult = scanResults.get(i);
                        if (scanResult.getScanRecord() == null) {
                            continue;
                        }
                        BluetoothDevice bluetoothDevice = scanResult.getDevice();
                        int txPower = scanResult.getTxPower();
                        String deviceName = scanResult.getScanRecord().getDeviceName();
                        // Null name and address become empty strings, so onDeviceFound always
                        // receives non-null strings.
                        if (deviceName == null) {
                            deviceName = "";
                        }
                        String address = bluetoothDevice.getAddress();
                        if (address == null) {
                            address = "";
                        }
                        Log.v(TAG, "onReportScanResult, address is " + BtUtils.toPrintableAddress(address));
                        String serviceDataUuid = "";
                        try {
                            // This is the 16-bit UUID 0xFCC0 written in the Bluetooth base UUID
                            // form. serviceDataUuid is filled in only when data exists under it.
                            ParcelUuid parcelUuid = ParcelUuid.fromString("0000fcc0-0000-1000-8000-00805f9b34fb");
                            serviceData = scanResult.getScanRecord().getServiceData(parcelUuid);
                            if (serviceData != null) {
                                serviceDataUuid = "0000fcc0-0000-1000-8000-00805f9b34fb";
                            }
                            int lyraManufacturerId = 911;
                            int manuDataLyraSymbol = 18; // 0x12
                            // Manufacturer-specific data is read under the company id 911.
                            manufacturerData = scanResult.getScanRecord().getManufacturerSpecificData(lyraManufacturerId);
                            // Neither service data nor manufacturer data present
                            if ((serviceData == null || serviceData.length == 0)
                                    && (manufacturerData == null || manufacturerData.length == 0)) {
                                continue;
                            }
                            // Manufacturer data of two or more bytes must have 0x12 as its second
                            // byte. For example {0x01, 0x12} passes and {0x01, 0x05} is skipped.
                            // Data of one byte, or no manufacturer data at all, is not checked.
                            if (manufacturerData != null && manufacturerData.length > 1
                                    && manufacturerData[1] != manuDataLyraSymbol) {
                                Log.v(TAG, "manu data not lyra " + BluetoothDumpUtil.bytesToHexString(manufacturerData));
                                continue;
                            }
                        } catch (Exception e) {
                            // A parsing exception drops only this result, not the rest of the
                            // batch.
                            Log.w(TAG, "Get service Data or Manu Data exception "+e);
                            continue;
                        }
                        int rssi = scanResult.getRssi();
                        Log.d(TAG, "Address=" + BtUtils.toPrintableAddress(bluetoothDevice.getAddress()) +
                              " rssi = " + rssi +
                              " serviceData = " + BluetoothDumpUtil.bytesToHexString(serviceData) +
                              " manufactureData = " + BluetoothDumpUtil.bytesToHexString(manufacturerData));
                        BleWrapper.onDeviceFound(address, deviceName, serviceDataUuid, serviceData, manufacturerData, rssi, txPower,2);
                    }
                    // A non-empty list returns here; null and empty lists fall through to the same
                    // log message.
                    return;
                }
                Log.v(TAG, "scanResults == null or scanResults' size is 0");
                return;
            }
            Log.v(TAG, "scanResults == null or scanResults' size is 0");
        }
    }

    /**
     * Source-only marker annotation with no members; it is not kept in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IsSupportBleInSensorHub {
    }

    /**
     * The three values below are the only ones mIsSupportBleInSensorHub takes: 0 means not known
     * yet, 1 means unsupported and 2 means supported.
     */
    public static final int NOT_SUPPORT_BLE_IN_SENSOR_HUB = 1;
    public static final int SUPPORT_BLE_IN_SENSOR_HUB = 2;
    public static final int UNCERTAIN_SUPPORT_BLE_IN_SENSOR_HUB = 0;
    private static final String TAG = "lyra-OffloadScanner";
    /**
     * Passed as the timeout argument to the remote startScan.
     */
    private static int TIME_OUT_OF_OFFLOAD_SCAN = 60000;
    /**
     * Passed to the remote startScan as the RSSI threshold.
     */
    private static int RSSI_Threshold = -80;

    /**
     * Volatile so the double-checked creation in getOffloadScanner publishes a fully built
     * instance.
     */
    private static volatile OffloadScanner sOffloadScanner;
    /**
     * Serializes bindService and unbindService so that mHasBound and the real binding change
     * together.
     */
    private final Object BIND_LOCK = new Object();
    private final Context mContext;
    private HandlerThread handlerThread;
    /**
     * Linked to the service binder in onServiceConnected and unlinked in
     * stopBindOffloadScanService.
     */
    private final IBinder.DeathRecipient mDeath = () -> this.binderDied();

    private MiuiBleAdvertiseService mIMiuiBleAdvertiseService;
    private MiuiBleAdvertiseCallback mIMiuiBleAdvertiseCallback;

    private boolean mIsInitiated = false;
    private boolean mIsScanning = false;
    /**
     * Set once bindService succeeds, before the proxy arrives; cleared only in
     * stopBindOffloadScanService.
     */
    private volatile boolean mHasBound = false;
    private volatile int mIsSupportBleInSensorHub = UNCERTAIN_SUPPORT_BLE_IN_SENSOR_HUB;
    private int mScanPid;

    /**
     * Receives the proxy once the bind started in startBindOffloadScanService completes.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i(TAG, "OffloadScanService connected");
            mIMiuiBleAdvertiseService = MiuiBleAdvertiseService.Stub.asInterface(service);
            if (mIMiuiBleAdvertiseService == null) {
                Log.e(TAG, "onServiceConnected mIMiuiBleAdvertiseService is null");
                // A null proxy marks the feature unsupported but leaves mHasBound as it is.
                mIsSupportBleInSensorHub = NOT_SUPPORT_BLE_IN_SENSOR_HUB;
                return;
            }
            mHasBound = true;
            // An existing callback is reused; a new one is made only after a disconnect or deInit
            // has cleared it.
            if (mIMiuiBleAdvertiseCallback == null) {
                mIMiuiBleAdvertiseCallback = new SensorHubScanCallback();
            }

            // Registering and querying share one try, so if either fails the feature is recorded
            // as unsupported.
            try {
                mIMiuiBleAdvertiseService.registerCallback(mIMiuiBleAdvertiseCallback);
                boolean isSupport = mIMiuiBleAdvertiseService.isBleInSensorhubSupported();
                mIsSupportBleInSensorHub = (isSupport ?
                        SUPPORT_BLE_IN_SENSOR_HUB :
                        NOT_SUPPORT_BLE_IN_SENSOR_HUB);
                Log.d(TAG, "get mIsSupportBleInSensorHub is " + mIsSupportBleInSensorHub);
            } catch (Exception e) {
                Log.e(TAG, "register or isSupportBleInSensorHub Exception "+e);
                mIsSupportBleInSensorHub = NOT_SUPPORT_BLE_IN_SENSOR_HUB;
            }
            try {
                // If the binder is already dead, linkToDeath throws, and binderDied is called
                // directly so the unbind and delayed rebind still happen.
                service.linkToDeath(mDeath, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "linkToDeath failed: " + e.getMessage());
                OffloadScanner.this.binderDied();
            }
        }

        // Clearing the callback here means the next connection registers a new callback object.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "OffloadScanService disconnected");
            if (mIMiuiBleAdvertiseService != null) {
                try {
                    mIMiuiBleAdvertiseService.unregisterCallback();
                } catch (RemoteException ignored) {
                }
            }
            OffloadScanner.this.stopBindOffloadScanService();
            mIMiuiBleAdvertiseService = null;
            mIMiuiBleAdvertiseCallback = null;
        }
    };

    /**
     * Double-checked locking. Only the context from the first call is kept, and contexts from
     * later calls are ignored.
     */
    public static OffloadScanner getOffloadScanner(@NonNull Context context) {
        if (sOffloadScanner == null) {
            synchronized (OffloadScanner.class) {
                if (sOffloadScanner == null) {
                    sOffloadScanner = new OffloadScanner(context);
                }
            }
        }
        return sOffloadScanner;
    }

    /** The delayed rebind that binderDied schedules. */
    static void invokeBinderDiedRestart(OffloadScanner scanner) {
        // Performs the rebind directly on the given instance.
        scanner.restartBindOffloadScanService();
    }

    /**
     * Unbinds and schedules a rebind of the offload scan service after a delay.
     */
    private void binderDied() {
        Log.i(TAG, "binderDied");
        // Unbinds first, so that the delayed startBindOffloadScanService sees mHasBound false and
        // really binds again.
        OffloadScanner.this.stopBindOffloadScanService();
        try {
            // One helper thread is reused while a rebind is pending; restartBindOffloadScanService
            // quits it afterwards.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("RestartBindServiceHandler");
                handlerThread.start();
            }
            Handler serviceHandler = new Handler(handlerThread.getLooper());
            Runnable bindServiceRunnable = new Runnable() {
                @Override
                public void run() {
                    restartBindOffloadScanService();
                }
            };
            // The rebind is attempted 1000 ms after the death.
            serviceHandler.postDelayed(bindServiceRunnable, 1000L);
        } catch (RuntimeException e) {
            Log.e(TAG, "restart bind service failed: " + e.getMessage());
            // If posting fails, the thread is dropped so the next death starts a new one.
            if (handlerThread != null) {
                handlerThread.quitSafely();
                handlerThread = null;
            }
        }
    }

    private OffloadScanner(@NonNull Context context) {
        mContext = Objects.requireNonNull(context);
    }

    /**
     * Returns -2 if init has not succeeded, otherwise 0. The scan is stopped before unbinding,
     * because stopOffloadScan does nothing once mHasBound is false.
     */
    public int deInit() {
        if (!mIsInitiated) {
            return -2;
        }
        stopOffloadScan();
        if (mIMiuiBleAdvertiseService != null) {
            try {
                mIMiuiBleAdvertiseService.unregisterCallback();
            } catch (RemoteException ignored) {
            }
        }
        stopBindOffloadScanService();
        mIMiuiBleAdvertiseService = null;
        mIMiuiBleAdvertiseCallback = null;
        mIsInitiated = false;
        return 0;
    }

    public boolean isScanning() {
        return mIsScanning;
    }

    /**
     * Returns -3 if already initiated and -5005 if bindService fails. Success only means the bind
     * was accepted; the proxy may not have arrived yet.
     */
    public int init() {
        if (mIsInitiated) {
            return -3;
        }

        if (startBindOffloadScanService()) {
            mIsInitiated = true;
            return 0;
        } else {
            Log.i(TAG, "bindOffloadScanService fail");
            return -5005;
        }
    }

    public int isSupportBleInSensorHub() {
        // The service is queried only while the value is unknown and a proxy exists. Until the
        // connection arrives this returns 0, and after a successful query the answer is cached.
        if (mIsSupportBleInSensorHub == UNCERTAIN_SUPPORT_BLE_IN_SENSOR_HUB && mIMiuiBleAdvertiseService != null) {
            try {
                boolean isSupport = mIMiuiBleAdvertiseService.isBleInSensorhubSupported();
                mIsSupportBleInSensorHub = (isSupport ?
                        SUPPORT_BLE_IN_SENSOR_HUB :
                        NOT_SUPPORT_BLE_IN_SENSOR_HUB);
                Log.d(TAG, "get mIsSupportBleInSensorHub is " + mIsSupportBleInSensorHub);
            } catch (RemoteException e) {
                mIsSupportBleInSensorHub = NOT_SUPPORT_BLE_IN_SENSOR_HUB;
            }
        }
        Log.d(TAG, "isSupportBleInSensorHub result is " + mIsSupportBleInSensorHub);
        return mIsSupportBleInSensorHub;
    }

    /**
     * Returns true at once if already bound. Otherwise it binds under BIND_LOCK, checking
     * mHasBound again so that concurrent callers bind only once.
     */
    public boolean startBindOffloadScanService() {
        Log.i(TAG, "startBindOffloadScanService");
        if (mHasBound) {
            Log.i(TAG, "offload service has bound");
            return true;
        } else {
            synchronized (BIND_LOCK) {
                if (!mHasBound) {
                    // The support value is reset, so it is worked out again for the new
                    // connection.
                    mIsSupportBleInSensorHub = UNCERTAIN_SUPPORT_BLE_IN_SENSOR_HUB;
                    Intent intent = new Intent();
                    intent.setAction("miui.bluetooth.mible.MiuiBleAdvertiseService");
                    intent.setPackage("com.xiaomi.bluetooth");
                    boolean bound;
                    try {
                        // A true result means only that the connection is pending;
                        // onServiceConnected later supplies the proxy.
                        bound = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
                        mHasBound = bound;
                    } catch (Exception e) {
                        mIsSupportBleInSensorHub = NOT_SUPPORT_BLE_IN_SENSOR_HUB;
                        Log.d(TAG, "bindService exception ", new Object[]{e});
                        return false;
                    }
                    if (!bound) {
                        mIsSupportBleInSensorHub = NOT_SUPPORT_BLE_IN_SENSOR_HUB;
                        Log.d(TAG, "bindService fail");
                    }
                    return bound;
                }
            }
        }
        // Reached when another thread bound between the unlocked check and the lock.
        return true;
    }

    public int startOffloadScan(ArrayList<ScanFilter> filters, int scanMode) {
        Log.i(TAG, "startOffloadScan enter " + scanMode + ", mIsInitiated " + mIsInitiated + ", mHasBound " + mHasBound);
        // When not bound, a bind is started and -2 is returned, so the caller must retry after the
        // connection arrives.
        if (!mHasBound) {
            startBindOffloadScanService();
            return -2;
        }
        // The filters list must not be null, because it is iterated before the call.
        Iterator<ScanFilter> it = filters.iterator();
        while (it.hasNext()) {
            Log.i(TAG, "ScanFilter [" + it.next().toString() + "]");
        }
        try {
            if (mIMiuiBleAdvertiseService != null) {
                mIMiuiBleAdvertiseService.startScan(filters, RSSI_Threshold, scanMode, TIME_OUT_OF_OFFLOAD_SCAN);
                return 0;
            }
        } catch (Exception ignored) {
        }
        // Returned when the proxy is still null or startScan throws.
        return -1001;

    }

    /**
     * @return true if the service was bound and has been unbound
     */
    public boolean stopBindOffloadScanService() {
        Log.d(TAG, "stopBindOffloadScanService");
        if (mIMiuiBleAdvertiseService != null) {
            try {
                // Unlinking first means that later death of this binder no longer calls
                // binderDied.
                mIMiuiBleAdvertiseService.asBinder().unlinkToDeath(mDeath, 0);
            } catch (Exception ignored) {
            }
        }
        if (mHasBound) {
            synchronized (BIND_LOCK) {
                if (mHasBound) {
                    try {
                        mContext.unbindService(conn);
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "unbindService Exception ", e);
                    }
                }
                // Cleared even if unbindService threw, so the next startBindOffloadScanService
                // binds again.
                mHasBound = false;
            }
            return true;
        }
        return false;
    }

    public int stopOffloadScan() {
        // Returns 0 without a remote call when the proxy is null, and -1001 if stopScan throws.
        if (!mIsInitiated || !mHasBound) {
            return -2;
        }
        if (mIMiuiBleAdvertiseService != null) {
            try {
                mIMiuiBleAdvertiseService.stopScan();
            } catch (Exception ignored) {
                return -1001;
            }
        }
        return 0;
    }

    private void restartBindOffloadScanService() {
        // Runs on the helper thread; quitSafely lets this message finish, and the next binderDied
        // creates a new thread.
        startBindOffloadScanService();
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }


}
