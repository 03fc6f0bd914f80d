/*
 * Keeps a BLE screen-off scan running while the screen is off, driven by an id hash and byte
 * offset stored as JSON in the default SharedPreferences. onStart publishes the
 * ScreenoffScanManagerImpl binder stub, and clients use it to register result callbacks and to
 * store or remove the scan config. Screen, Bluetooth, identity and app-disable events call
 * startLocalScreenoffScan or stopLocalScreenoffScan. Those two methods share mScreenoffScanFlag,
 * which records whether a scan was started, so repeated starts or stops do nothing. Each start
 * turns the stored hash into a 20-byte manufacturer-data filter and mask for BleNearbyScreenOff.
 */
package com.xiaomi.continuity.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.comIdentity.MiIdentityInfo;

import text.StringFormatter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.ble3.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.AppStaticConfigManager;

import app.state.AppStateListener;

public class ScreenoffScanManagerService extends ProxyService {
    private static final String TAG = "ProxyService.ScreenoffScanManagerService";
    /**
     * Current identity; setIdentityInfo compares its short hashes against a new one to decide
     * whether the scan and cached results must be dropped.
     */
    private MiIdentityInfo identityInfo;
    /**
     * Stays null until onStart finds a Bluetooth adapter; while null, the local start and stop
     * methods skip scanning and return 0.
     */
    private ScreenoffScanManagerImpl mScreenoffScanManagerService;
    private BleNearbyScreenOff mBleNearbyScreenOff;
    /**
     * Last screen state seen; the local scan is meant to run only while this is false.
     */
    private boolean mIsScreenOn;
    /**
     * Set true only when startScreenoffScan gets 0 back, and cleared before any stop, so start
     * returns early while it is true and stop returns early while it is false.
     */
    private AtomicBoolean mScreenoffScanFlag = new AtomicBoolean(false);
    /**
     * Preference key whose value is a JSON object holding the two keys below; absent or empty
     * means no scan is configured.
     */
    static final String BLE_SCREEN_OFF_SCAN_CACHE = "ble_screenOff_scan_cache";
    private static final String SCAN_ID_HASH = "scan_id_hash";
    private static final String SCAN_HASH_OFFSET = "scan_hash_offset";

    /**
     * When this app id appears in a disabled list, the stored config is removed and the scan
     * stopped.
     */
    public static final int MC_MI_MIS_ID = 8;

    /**
     * Only fetches the BleNearbyScreenOff singleton and records state; the binder stub is created
     * later in onStart.
     */
    public ScreenoffScanManagerService(ProxyServiceManagerService.ProxyServiceManagerStub serviceManagerStub,
            Context context, MiIdentityInfo identityInfo, boolean isScreenOn) {
        super(serviceManagerStub, context);
        this.identityInfo = identityInfo;
        mBleNearbyScreenOff = BleNearbyScreenOff.getInstance(mContext);
        this.mIsScreenOn = isScreenOn;
    }

    @SuppressLint("MissingPermission")
    public class ScreenoffScanManagerImpl extends IScreenoffScanManager.Stub {

        private AppStateListener iNotifyManagerCallback;
        @NonNull
        private Handler mHandler;

        /**
         * Registers an app-state listener with AppStaticConfigManager during construction, so each
         * stub built in onStart adds one listener.
         */
        public ScreenoffScanManagerImpl(@NonNull Handler handler) {
            this.mHandler = handler;
            iNotifyManagerCallback = new AppStateListener() {
                @Override
                public void onAppEnabled(List<Integer> list) {
                }

                @Override
                public void onAppDisabled(List<Integer> list) {
                    // Enable events are ignored; only a disable list containing MC_MI_MIS_ID stops
                    // the scan and clears the config.
                    if (list.contains(MC_MI_MIS_ID)){
                        appDisabledStopLocalScreenoffScan();
                    }
                }
            };
            AppStaticConfigManager.getInstance().registerCallback(iNotifyManagerCallback);
        }

        @Override
        public int registerScreenoffScan(IScreenoffScanCallback callback) throws RemoteException {
            if (callback != null) {
                addScrenoffScanCallback(callback);
                mHandler.post(() -> {
                    for(BleNearbyScreenOff.CacheItem item : BleNearbyScreenOff.getInstance(mContext).
                            scanResultCache.asMap().values()) {
                        try {
                            Logger2.info(TAG, "callback.onDeviceFound caches callback!");
                            callback.onScreenoffScanDeviceFound(item.device, item.adv);
                        } catch (RemoteException e) {
                            Logger2.error(TAG, "callback.onDeviceFound caches callback failed", e);
                        }
                    }
                    // Because the cache is cleared here, a second callback registered later does
                    // not get these results.
                    BleNearbyScreenOff.getInstance(mContext).scanResultCache.asMap().clear();
                });
            }
            return 0;
        }

        @Override
        public int unregisterScreenoffScan(IScreenoffScanCallback callback) throws RemoteException {
            if (callback != null) {
                removeScrenoffScanCallback(callback);
            }
            return 0;
        }

        @Override
        public int reStartScreenoffScan() throws RemoteException {
            if (isScreenOn(ScreenoffScanManagerService.this)) {
                return 0;
            } else {
                stopLocalScreenoffScan();
                return startLocalScreenoffScan();
            }
        }

        @Override
        public int getScreenoffScanStatus() throws RemoteException {
            return 0;
        }

        @Override
        public int updateScreenOffScanConfig(int op, String idHash, int offset)
                throws RemoteException {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(mContext);
            // Read before the switch but used only by op 2.
            String cache = sharedPreferences.getString(BLE_SCREEN_OFF_SCAN_CACHE, null);
            // ops 1 and 4 store the scan config, op 2 removes it
            switch (op) {
                case 1:
                case 4:
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put(SCAN_ID_HASH, idHash);
                        jsonObject.put(SCAN_HASH_OFFSET, offset);
                        sharedPreferences.edit()
                                .putString(BLE_SCREEN_OFF_SCAN_CACHE, jsonObject.toString())
                                .apply();
                    } catch (JSONException e) {
                        Logger2.error(TAG, "addBleBgDiscoveryEndpoint failed", e);
                    }
                    break;

                case 2:
                    // Nothing stored means nothing to remove, so the scan is left as it is.
                    if (!TextUtils.isEmpty(cache)) {
                        try {
                            JSONObject cachedConfig = new JSONObject(cache);
                            String shareCacheScanKey = cachedConfig.optString(SCAN_ID_HASH);
                            if (idHash.equals(shareCacheScanKey)) {
                                // Putting null removes the key, so a later startLocalScreenoffScan
                                // finds no config and returns without scanning.
                                sharedPreferences.edit()
                                        .putString(BLE_SCREEN_OFF_SCAN_CACHE, null)
                                        .apply();
                                // Cleared before stopping so a later local start is not blocked by
                                // the flag.
                                mScreenoffScanFlag.set(false);
                                stopScreenoffScan();
                            }
                        } catch (JSONException e) {
                            Logger2.error(TAG, "updateNearbyScreenOffEndpoint error", e);
                        }
                    }
                    break;
                default:
                    Logger2.warn(TAG, StringFormatter.concat(op, "invalid command:"));
                    break;
            }
            return 0;
        }

        /**
         * Converts the hash with the platform default charset and starts with no callback. A
         * rejected offset returns -1 and leaves the flag false, so a later start tries again.
         */
        public int startScreenoffScan(int type, String idHash, int offset) {
            int ret = startNearbyScreenOffScanWithIdHash(null, idHash.getBytes(),
                    offset);
            if (ret == 0) {
                mScreenoffScanFlag.set(true);
            }
            return ret;
        }

        /**
         * Returns 0 even when the underlying stop returns -1 or -2.
         */
        public int stopScreenoffScan() {
            stopNearbyScreenOffScan();
            return 0;
        }

        @MainThread
        public void onStart() {
            Logger2.info(TAG, "onStart");
        }

        @MainThread
        public synchronized void onStop() {
            Logger2.info(TAG, "onStop");
        }

        @Override
        public void dump(FileDescriptor fd, PrintWriter writer,
                String[] args) {
        }
    }

    @Override
    @MainThread
    public void onStart() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Logger2.info(TAG, "onStart");
        if (bluetoothAdapter != null) {
            mScreenoffScanManagerService = new ScreenoffScanManagerImpl(new Handler(Looper.getMainLooper()));
            publishBinderService("scrrenoff_scan", mScreenoffScanManagerService);
            mScreenoffScanManagerService.onStart();
        }
    }


    @Override
    @MainThread
    public void onStop() {
        if (mScreenoffScanManagerService != null) {
            mScreenoffScanManagerService.onStop();
        }
        deInit();
    }

    @Override
    @MainThread
    public void onDisconnected(int state) {
        Logger2.info(TAG, "onDisconnected");
        if (mScreenoffScanManagerService != null) {
            mScreenoffScanManagerService.onStop();
        }
    }

    @Override
    public void onConnected() {

    }

    /**
     * Static accessor reading the instance's screen flag.
     */
    public static boolean isScreenOn(ScreenoffScanManagerService service) {
        return service.mIsScreenOn;
    }

    /**
     * Returns the live flag object, so a caller's set changes what start and stop see.
     */
    public static AtomicBoolean getScreenoffScanFlag(ScreenoffScanManagerService service) {
        return service.mScreenoffScanFlag;
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("BluetoothLeManagerService:");
        if (mScreenoffScanManagerService != null) {
            mScreenoffScanManagerService.dump(fd, writer, args);
        }
    }

    /**
     * When Bluetooth becomes available the scan starts only if the screen is off; when it goes
     * away the scan stops either way.
     */
    public void setBluetoothState(boolean available) {
        if (available) {
            if (!mIsScreenOn) {
                startLocalScreenoffScan();
            }
        } else {
            stopLocalScreenoffScan();
        }
    }

    /**
     * A null identity is ignored. If the current account hash is set and both short hashes match,
     * nothing changes. Otherwise the scan is stopped, cached results are dropped and the new
     * identity is kept, including every case where the current account hash is null. The scan is
     * not restarted here.
     */
    public synchronized void setIdentityInfo(boolean reset, MiIdentityInfo identityInfo) {
        if (identityInfo == null) {
            return;
        }
        if (this.identityInfo.getShortMiAccountHash256() != null) {
            if (this.identityInfo.getShortMiAccountHash256().equals(
                    identityInfo.getShortMiAccountHash256()) && this.identityInfo.getShortIdHash()
                    .equals(identityInfo.getShortIdHash())) {
                return;
            }
        }
        stopLocalScreenoffScan();
        clearScanResult();
        this.identityInfo = identityInfo;
    }

    public synchronized void setScreenStatus(boolean isScreenOn) {
        // A repeated state is ignored, so the same event twice does not restart the scan.
        if (isScreenOn == mIsScreenOn) {
            return;
        }
        mIsScreenOn = isScreenOn;
        if (isScreenOn) {
            stopLocalScreenoffScan();
        } else {
            startLocalScreenoffScan();
        }
    }

    /**
     * Returns 0 on every path, including parse failure and a failed start, so callers cannot tell
     * whether a scan began. Skips the scan when the proxy manager reports no Bluetooth, when no
     * stub exists, when the flag shows a scan running, or when no config is stored.
     */
    public int startLocalScreenoffScan() {
        Logger2.info(TAG, "startLocalScreenoffScan");
        if (!ProxyServiceManagerService.getInstance().isAvailable()) {
            Logger2.info(TAG, "startLocalScreenoffScan fail, no bluetooth");
            return 0;
        }
        if (mScreenoffScanManagerService != null) {
            if (mScreenoffScanFlag.get()) {
                return 0;
            }
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(mContext);
            String cache = sharedPreferences.getString(BLE_SCREEN_OFF_SCAN_CACHE, null);
            if (TextUtils.isEmpty(cache)) {
                Logger2.info(TAG,"startLocalScreenoffScan no shared preference "
                        + BLE_SCREEN_OFF_SCAN_CACHE);
                return 0;
            }
            String idHash;
            int startOffset;
            try {
                JSONObject jsonObject = new JSONObject(cache);
                // optString and optInt give defaults for missing keys instead of throwing, so only
                // malformed JSON reaches the catch.
                idHash = jsonObject.optString(SCAN_ID_HASH);
                startOffset = jsonObject.optInt(SCAN_HASH_OFFSET);
            } catch (JSONException e) {
                Logger2.error(TAG, "startLocalScreenoffScan parse json failed",
                        e);
                return 0;
            }
            // The result is dropped; the flag is set inside startScreenoffScan only on success.
            mScreenoffScanManagerService.startScreenoffScan(0, idHash, startOffset);
        }
        return 0;
    }

    /**
     * Returns 0 without stopping when no scan was started through the flag; otherwise it clears
     * the flag first and returns the stub's result, which is always 0.
     */
    public int stopLocalScreenoffScan() {
        Logger2.info(TAG, "stopLocalScreenoffScan");
        if (mScreenoffScanManagerService != null) {
            if (!mScreenoffScanFlag.get()) {
                return 0;
            }
            mScreenoffScanFlag.set(false);
            return mScreenoffScanManagerService.stopScreenoffScan();
        }
        return 0;
    }

    /**
     * Returns -1 when BleNearbyScreenOff is missing, 0 otherwise; the callback is kept by
     * BleNearbyScreenOff.
     */
    public int addScrenoffScanCallback(IScreenoffScanCallback callback) {
        Logger2.info(TAG, "setScrenoffScanCallback enter");
        if (mBleNearbyScreenOff == null) {
            Logger2.warn(TAG, "setScrenoffScanCallback bleNearbyScreenOff is null");
            return -1;
        }
        mBleNearbyScreenOff.addScreenoffScanCallback(callback);
        return 0;
    }

    public int removeScrenoffScanCallback(IScreenoffScanCallback callback) {
        Logger2.info(TAG, "removeScrenoffScanCallback enter");
        if (mBleNearbyScreenOff == null) {
            Logger2.warn(TAG, "removeScrenoffScanCallback bleNearbyScreenOff is null");
            return -1;
        }
        mBleNearbyScreenOff.removeScreenoffScanCallback(callback);
        return 0;
    }

    /**
     * Returns -1 only when BleNearbyScreenOff is missing; an SDK that is already initialised is
     * logged but the scan still starts, and 0 is returned.
     */
    public int startNearbyScreenOffScan(IScreenoffScanCallback callback, byte[] byteManufacturerData,
            byte[] byteManufacturerDataMask) {
        Logger2.debug(TAG, "BleApi startNearbyScreenOffScan enter");
        if (mBleNearbyScreenOff == null) {
            Logger2.warn(TAG, "BleApi startNearbyScreenOffScan bleNearbyScreenOff is null");
            return -1;
        }
        if (mBleNearbyScreenOff.isSdkInit()) {
            Logger2.warn(TAG, "BleApi startNearbyScreenOffScan sdk already init");
        }
        mBleNearbyScreenOff.startNearbyScan(callback, byteManufacturerData,
                byteManufacturerDataMask);
        return 0;
    }

    /**
     * Builds a 20-byte filter with the hash at offset and a mask that marks just those bytes for
     * matching. Example: a 6-byte hash at offset 4 fills data bytes 4 to 9 with the hash and sets
     * mask bytes 4 to 9 to 0xFF, with all other bytes 0. Offset 14 still fits, since 6 is not more
     * than 20 - 14, but offset 15 is rejected with -1.
     */
    public int startNearbyScreenOffScanWithIdHash(IScreenoffScanCallback callback,
            byte[] idHash, int offset) {
        int length = idHash.length;
        byte[] data = new byte[20];
        // Checking the length against data.length - offset avoids overflow in offset + length, and
        // the check also keeps arraycopy in bounds.
        if (offset < 0 || length > data.length - offset) {
            Logger2.warn(TAG, "BleApi startNearbyScreenOffScanWithIdHash invalid idHash length or offset");
            return -1;
        }
        Arrays.fill(data, (byte) 0);
        System.arraycopy(idHash, 0, data, offset, length);

        byte[] mask = new byte[20];
        byte[] filter = new byte[length];
        Arrays.fill(mask, (byte) 0);
        // Byte -1 is 0xFF, all bits set, so each hash byte must match exactly while zero mask
        // bytes are ignored.
        Arrays.fill(filter, (byte) -1);
        System.arraycopy(filter, 0, mask, offset, length);

        Logger2.debug(TAG, "set manufactureData:" + Arrays.toString(data));
        Logger2.debug(TAG, "set manufactureDataMask:" + Arrays.toString(mask));

        return startNearbyScreenOffScan(callback, data, mask);
    }

    /**
     * Returns -1 without BleNearbyScreenOff and -2 when its SDK is not initialised, and in both
     * cases does not stop anything.
     */
    public int stopNearbyScreenOffScan() {
        Logger2.info(TAG, "BleApi stopNearbyScreenOffScan enter");
        if (mBleNearbyScreenOff == null) {
            Logger2.warn(TAG, "BleApi stopNearbyScreenOffScan bleNearbyScreenOff is null");
            return -1;
        }
        if (!mBleNearbyScreenOff.isSdkInit()) {
            Logger2.warn(TAG, "BleApi stopNearbyScreenOffScan sdk init fail");
            return -2;
        }
        mBleNearbyScreenOff.stopNearbyScan();
        return 0;
    }

    /**
     * Passes on whatever clearUp returns, or -1 without BleNearbyScreenOff.
     */
    public int clearNearbyScreenOffScan() {
        if (mBleNearbyScreenOff == null) {
            Logger2.warn(TAG, "BleApi stopNearbyScreenOffScan bleNearbyScreenOff is null");
            return -1;
        }
        return mBleNearbyScreenOff.clearUp();
    }

    /**
     * Called from onStop to tear down BleNearbyScreenOff.
     */
    public void deInit() {
        mBleNearbyScreenOff.deInit();
    }

    /**
     * Counterpart to deInit, initialising BleNearbyScreenOff.
     */
    public void init() {
        mBleNearbyScreenOff.init();
    }

    public void appDisabledStopLocalScreenoffScan() {
        // The config is removed before stopping, so no later screen-off or Bluetooth event
        // restarts the scan until a client stores a new config.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putString(BLE_SCREEN_OFF_SCAN_CACHE, null)
                .apply();
        stopLocalScreenoffScan();
    }

    /**
     * Invalidates every cached scan result while holding the cache object's monitor, so results
     * from a previous identity are not replayed to new callbacks.
     */
    public void clearScanResult() {
        if (mBleNearbyScreenOff != null) {
            synchronized (mBleNearbyScreenOff.scanResultCache) {
                mBleNearbyScreenOff.scanResultCache.invalidateAll();
            }
        }
    }
}
