/*
 * Runs a singleton that drives a nearby BLE discovery client for screen-off scanning and passes
 * each matching advertisement on to listeners. The caller gets the instance, calls init to create
 * the discovery client and the ScreenOffCallback, and then calls startNearbyScan. That call stores
 * the manufacturer filter and either starts SDK initialisation or applies the scan config at once.
 * When initialisation succeeds, onSdkState applies the stored config. onDeviceFound parses each
 * result and hands it to the registered remote callbacks, or, when none are registered, sends a
 * deduplicated DEVICE_FOUND intent. stopNearbyScan and deInit clear the config and the init flag,
 * so the next start initialises the SDK again.
 */
package com.xiaomi.continuity.proxy;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.android.bluetooth.ble.app.MiuiNearbyScanInfoV2;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.wrapper.ble.ActivityCompat;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.bt.BtCommonUtils;
import com.xiaomi.mi_connect_service.constant.XiaomiUuids;
import com.xiaomi.mms.nearby.discovery.DiscoveryCallback;
import com.xiaomi.mms.nearby.discovery.DiscoveryClient;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.ble3.Logger2;

public class BleNearbyScreenOff {

    Context mContext;

    private boolean DBG = false;
    private static final String TAG = "NearbyScreenOff";
    /**
     * Volatile so that the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile BleNearbyScreenOff mInstance = null;
    private DiscoveryClient mDiscoveryClient = null;

    private ScreenOffCallback mScreenOffCallback;
    private static final int INSTANCE_NULL = -1;

    /**
     * Fifteen seconds: the window in which notifyDeviceFoundIfNeed drops a repeat of the same
     * device with equal data.
     */
    private static final int SCAN_RESULT_CACHE_TIME = 1000 * 15;
    /**
     * Set to true only by onSdkState with result 0, and cleared by clearScanConfig and deInit;
     * startNearbyScan reads it to choose between initSdk and setScanConfig.
     */
    private volatile boolean bSdkInit = false;
    ParcelUuid miConnectUuid = new ParcelUuid(XiaomiUuids.xiaomiServiceUuid);

    /**
     * The same id that onDeviceFound passes as a literal to getManufacturerSpecificData.
     */
    int manufacturerId = 0x038F;
    /**
     * Stored by startNearbyScan and read later by setScanConfig, so a config applied after
     * asynchronous SDK init uses the latest filter.
     */
    byte[] targetManufactureData;
    byte[] targetManufactureDataMask;
    private boolean mBluetoothSupportHuanji = false;

    BtUtils2 mBtUtil;

    /**
     * Holds at most 100 devices and drops each entry one minute after its write, on top of the
     * 15-second check in notifyDeviceFoundIfNeed.
     */
    @GuardedBy("scanResultCache")
    final Cache<BluetoothDevice, CacheItem> scanResultCache;

    private BleNearbyScreenOff(Context context) {

        if (mContext == null) {
            mContext = context;
        }
        mBtUtil = BtUtils2.getInstance();

        scanResultCache = CacheBuilder.newBuilder()
                .maximumSize(100L).expireAfterWrite(1L, TimeUnit.MINUTES).build();
        mBluetoothSupportHuanji = BtUtils2.getBluetoothSupportHuanji(context);
    }

    /**
     * Must run before startNearbyScan or addScreenoffScanCallback; until then both see a null
     * mScreenOffCallback and return 0 without doing anything. A second call replaces the callback
     * object and with it every registered listener.
     */
    public void init() {
        if (mContext == null) {
            Logger2.warn(TAG, "context is null, init fail!");
            return;
        }
        mDiscoveryClient = DiscoveryClient.getInstance(mContext);
        mScreenOffCallback = new ScreenOffCallback();
    }


    /**
     * Only the context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static BleNearbyScreenOff getInstance(Context context) {

        if (mInstance == null) {
            synchronized (BleNearbyScreenOff.class) {
                if (mInstance == null) {
                    mInstance = new BleNearbyScreenOff(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public class ScreenOffCallback extends DiscoveryCallback {
        @GuardedBy("callbackList")
        @NonNull
        private final RemoteCallbackList<IScreenoffScanCallback> callbackList = new RemoteCallbackList<>();

        @Override
        public void onSdkState(int result) {
            // Result 0 completes the asynchronous start begun in startNearbyScan by pushing the
            // stored filter; any other result leaves bSdkInit false.
            if (result == 0) {
                Logger2.info(TAG, "SDK init successful");
                bSdkInit = true;
                setScanConfig();
            } else {
                Logger2.warn(TAG, "SDK init fail, result = " + result);
            }
        }


        @Override
        public void onScanStart() {
            Logger2.info(TAG, "onScanStart");
        }

        @Override
        public void onScanStop() {
            Logger2.info(TAG, "onScanStop");
        }

        @Override
        public void onDeviceFound(ScanResult scanResult, MiuiNearbyScanInfoV2 infoV2) {

            if (DBG) {
                Logger2.debug(TAG, "onDeviceFound enter");
            }

            ScanRecord scanRecord = scanResult.getScanRecord();
            BluetoothDevice device = scanResult.getDevice();

            if (DBG) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    Logger2.warn("NearbyScreenOff", "Missing permission");
                    return;
                }
                Logger2.debug(TAG,
                        "Address=" + device.getAddress() + " , Name=" + device.getName());

            }


            byte[] miAdvData = scanRecord.getManufacturerSpecificData(0x038F);
            if (miAdvData == null) {
                if (DBG) {
                    Logger2.debug(TAG, "Not Mi Advertisement!");
                }
                return;
            }

            // Service data under the service UUID is appended after the manufacturer bytes: 10
            // manufacturer bytes and 6 service bytes give a 16-byte buffer, with the service bytes
            // at offsets 10 to 15.
            byte[] serviceManuAssData = scanRecord.getServiceData(ParcelUuid.fromString(XiaomiUuids.xiaomiServiceUuid.toString()));
            byte[] manufactureData = null;

            if (serviceManuAssData != null) {
                byte[] tmp = new byte[miAdvData.length + serviceManuAssData.length];
                System.arraycopy(miAdvData, 0, tmp, 0, miAdvData.length);
                System.arraycopy(serviceManuAssData, 0, tmp, miAdvData.length, serviceManuAssData.length);
                manufactureData = tmp;
            } else {
                manufactureData = miAdvData;
            }
            Map<Integer, Object> result = BtCommonUtils.getMiConnectDataAndWifiMacAddressFromManufacturePlusServiceData(manufactureData);

            // Key 0 of the parsed map holds the beacon bytes; null means the advertisement is
            // dropped.
            byte[] mbeaconData = (byte[]) result.get(0);
            if (mbeaconData == null) {
                if (DBG) {
                    Logger2.debug(TAG, "Not a MiConnect Beacon, address =" + device.getAddress());
                }
                return;
            }

            MiConnectAdvData advDataFromCloud = MiConnectAdvData.getFromManufactureData(mbeaconData, true, mBluetoothSupportHuanji);
            if (advDataFromCloud == null) {
                return;
            }

            if (DBG) {
                Logger2.warn(TAG, "advData" + advDataFromCloud.toString());
                Logger2.debug(TAG, "onScanResult: found MiConnect Server, address =" + device.getAddress());
            }

            // Results whose apps array is empty are not delivered anywhere.
            if (advDataFromCloud.getApps().length == 0) {
                if (DBG) {
                    Logger2.warn(TAG, "MiConnect apps_field isn't matched , apps=" + advDataFromCloud.getApps());
                }
            } else {
                synchronized (callbackList) {
                    // beginBroadcast returns the number of live registered callbacks and must be
                    // paired with finishBroadcast; a count of 0 switches to the intent path.
                    int len = callbackList.beginBroadcast();
                    if (len == 0) {
                        notifyDeviceFoundIfNeed(device, advDataFromCloud);
                    }
                    for (int i = 0; i < len; ++i) {
                        IScreenoffScanCallback callback = callbackList.getBroadcastItem(i);
                        try {
                            callback.onScreenoffScanDeviceFound(device, advDataFromCloud);
                        } catch (RemoteException e) {
                            Logger2.error(TAG, "callback notifyScanStopped failed", e);
                        }
                    }
                    callbackList.finishBroadcast();
                }
            }
        }

        /**
         * After kill, the list drops every callback and refuses new registrations, so the object
         * cannot be reused.
         */
        public void release() {
            synchronized (callbackList) {
                callbackList.kill();
            }
        }

        public void addScanCallback(IScreenoffScanCallback callback) {

            synchronized (callbackList) {
                callbackList.register(callback);
            }
        }

        public void removeScanCallback(IScreenoffScanCallback callback) {
            synchronized (callbackList) {
                callbackList.unregister(callback);
            }
        }


        /**
         * Skips a repeat only when the cached data is equal and was sent within 15 s. With an
         * entry stamped at 1,000 ms uptime and equal data, a result at 14,000 ms (elapsed 13,000)
         * is ignored; one at 17,000 ms (elapsed 16,000) is sent and restamped. Changed data is
         * sent at once.
         */
        private void notifyDeviceFoundIfNeed(BluetoothDevice device, MiConnectAdvData advData) {
            Logger2.debug(TAG, "notifyDeviceFoundIfNeed");
            synchronized (scanResultCache) {
                CacheItem entry = scanResultCache.getIfPresent(device);
                if (entry != null && Objects.equals(advData, entry.adv)
                        && SystemClock.uptimeMillis() - entry.timestamp <= SCAN_RESULT_CACHE_TIME) {
                    //same one or not expired
                    Logger2.debug(TAG, "ignore device found for result not expired");
                    return;
                }
                // The cache entry is written before the intent goes out, so a result arriving
                // during the send is measured from this timestamp.
                entry = new CacheItem(device, advData, SystemClock.uptimeMillis());
                scanResultCache.put(device, entry);

                Intent intent = new Intent("com.xiaomi.continuity.ble.DEVICE_FOUND");
                intent.putExtra("device", device);
                intent.putExtra("data", (Parcelable) advData);
                ProxyListenerServiceManager proxyListenerServiceManager = ProxyListenerServiceManager.getInstance(mContext);
                proxyListenerServiceManager.notifyReceiveEvent(intent);
            }
        }

    }

    /**
     * Records the data last sent for a device and its SystemClock.uptimeMillis stamp, as compared
     * in notifyDeviceFoundIfNeed.
     */
    public class CacheItem {
        BluetoothDevice device;
        MiConnectAdvData adv;
        long timestamp;

        private final long timeoutInMilliSeconds = 10000L;

        public CacheItem(BluetoothDevice dev, MiConnectAdvData adv, long timeMillis) {
            this.device = dev;
            this.adv = adv;
            this.timestamp = timeMillis;
        }

    }

    /**
     * Returns 0 even when nothing was registered because the callback or mScreenOffCallback is
     * null.
     */
    public int addScreenoffScanCallback(IScreenoffScanCallback callback) {

        if (callback != null && mScreenOffCallback != null) {
            Logger2.info(TAG, "addIScreenoffScanCallback");
            mScreenOffCallback.addScanCallback(callback);
        }

        return 0;
    }

    public int removeScreenoffScanCallback(IScreenoffScanCallback callback) {

        if (callback != null && mScreenOffCallback != null) {
            Logger2.info(TAG, "removeIScreenoffScanCallback");
            mScreenOffCallback.removeScanCallback(callback);
        }

        return 0;
    }


    /**
     * Returns 0 after starting initSdk, in which case the filter is applied later from onSdkState.
     * Returns INSTANCE_NULL (-1) when there is no discovery client; otherwise returns the result
     * of setNearbyScanConfig.
     */
    public int startNearbyScan(IScreenoffScanCallback callback, byte[] manufactureData, byte[] manufactureDataMask) {
        Logger2.debug(TAG, "startNearbyScan 1");
        if (mScreenOffCallback == null) {
            Logger2.warn(TAG, "mScreenOffCallback is null");
            return 0;
        }

        if (callback != null) {
            mScreenOffCallback.addScanCallback(callback);
        }
        targetManufactureData = manufactureData;
        targetManufactureDataMask = manufactureDataMask;

        if (!bSdkInit) {
            Logger2.debug(TAG, "start initSDK");
            if (mDiscoveryClient == null) {
                Logger2.warn(TAG, "DiscoveryClient instance is null");
                return INSTANCE_NULL;
            }
            mDiscoveryClient.initSdk(mScreenOffCallback);
            return 0;
        } else {
            return setScanConfig();
        }
    }

    /**
     * Returns -1 when there is no client. Unlike deInit, it keeps the client reference and does
     * not touch bSdkInit.
     */
    public int clearUp() {
        if (mDiscoveryClient != null) {
            mDiscoveryClient.clearUp();
            return 0;
        } else {
            return INSTANCE_NULL;
        }

    }

    /**
     * Returns 0 whatever clearScanConfig returns.
     */
    public int stopNearbyScan() {
        clearScanConfig();
        return 0;
    }

    private int setScanConfig() {
        if (mDiscoveryClient == null) {
            Logger2.warn(TAG, " mDiscovery is null");
            return INSTANCE_NULL;
        }
        return mDiscoveryClient.setNearbyScanConfig(miConnectUuid, manufacturerId, targetManufactureData, targetManufactureDataMask);
    }

    /**
     * Resetting bSdkInit makes the next startNearbyScan run initSdk again instead of only setting
     * the config.
     */
    private boolean clearScanConfig() {
        boolean ret = false;
        if (mDiscoveryClient != null) {
            ret = mDiscoveryClient.clearNearbyScanConfig();
            bSdkInit = false;

        }
        return ret;
    }

    public boolean isSdkInit(){
        return bSdkInit;
    }

    /**
     * After this, init must be called again, because both the client and the callback object are
     * gone.
     */
    public void deInit() {
        if (mDiscoveryClient != null) {
            mDiscoveryClient.clearUp();
            mDiscoveryClient = null;
        }
        bSdkInit = false;
        if (mScreenOffCallback != null) {
            mScreenOffCallback.release();
        }
        mScreenOffCallback = null;
    }

    public DiscoveryClient getDiscoveryClient() {
        return mDiscoveryClient;
    }

    public static final int MAX_MI_CONNECT_DATA_LEN = 20;
}
