/*
 * Runs a proxied Bluetooth LE service that lets remote clients run one advertising set at a time
 * and receive results from a background scan. onStart creates the binder implementation and
 * publishes it as "bluetooth_le". Screen, Bluetooth and identity changes start or stop the scan,
 * and the scan runs on an executor. Each scan hit is posted to the main looper, parsed into
 * advertising data and checked against a merged filter list. That list combines hard-coded model
 * rules, filters that clients add at run time and static app configs. A match goes to every
 * registered client callback; when no client is registered, it is sent as a device-found intent,
 * and a cache keeps the same device from being reported again and again.
 */
package com.xiaomi.continuity.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.PeriodicAdvertisingParameters;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.annotation.GuardedBy;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bluetooth.ble.app.IMiuiNearbyScanCallback;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.bt.BleScanRecord;
import com.xiaomi.mi_connect_service.bt.BtCommonUtils;
import com.xiaomi.mi_connect_service.constant.XiaomiUuids;
import com.xiaomi.mi_connect_service.comIdentity.MiIdentityInfo;

import text.StringFormatter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import app.config2.AppStaticConfig;
import app.config2.AppStaticConfigManager;

import app.state.AppStateListener;

public class BluetoothLeManagerService extends ProxyService {
    /**
     * App identifiers used as filter app IDs in getHardCodeFilter; 62 and 63 are the two filters
     * added for device types 1 and 8.
     */
    public static final int MC_MI_MIS_ID = 8;
    public static final int MC_MI_APP_HUANJI_ID = 62;
    public static final int MC_MI_APP_HUANJI_ID_2 = 63;

    private static final String N2_MODEL = "23116PN5BC";
    private static final String N3_MODEL = "23127PN0CC";

    public static final int MC_MI_APP_MUSIC_RELAY_ID = 5;
    public static final int MC_MI_APP_REMOTE_CAMERA_ID = 16374;
    public static final int MC_MI_APP_TAP_ID = 16378;
    private static final String TAG = "ProxyService.BLEService";
    /**
     * Window in milliseconds used by notifyDeviceFoundIfNeed: a device with unchanged data is not
     * announced again until more than 15000 ms have passed since its cached entry was written.
     */
    private static final int SCAN_RESULT_CACHE_TIME = 15 * 1000;

    /**
     * Build.MODEL values that select the hard-coded scan filters; K8_MODEL also enables the UWB
     * branch in onDeviceFound.
     */
    private static final String J1S_MODEL = "M2007J1SC";
    private static final String K1A_MODEL = "M2102K1AC";
    private static final String K1_MODEL_C = "M2102K1C";
    private static final String K1_MODEL_G = "M2102K1G";
    private static final String K8_MODEL = "2106118C";
    private static final String L1_MODEL = "2203121C";

    /**
     * Upper bound in milliseconds for blocking on the advertising start and stop futures inside
     * the synchronized binder calls.
     */
    private static final int FUTURE_TIMEOUT = 2000;

    /**
     * Stays null until onStart finds a default adapter; the scan and status helpers below
     * dereference it, so they need onStart to have run.
     */
    private BluetoothLeManagerImpl mBluetoothLeService;
    private MiIdentityInfo identityInfo;
    /**
     * Starts from the constructor argument; a background scan is only restarted after an identity
     * change while this is true.
     */
    private boolean mIsScreenOn = false;
    /**
     * Static because the static parseAdvData reads it; each construction overwrites it from the
     * current context.
     */
    private static boolean mBluetoothSupportHuanji = false;

    private static final boolean DEBUG = false;

    public BluetoothLeManagerService(
            ProxyServiceManagerService.ProxyServiceManagerStub proxyServiceManagerStub, Context context, MiIdentityInfo miIdentityInfo, boolean isScreenOn) {
        super(proxyServiceManagerStub, context);
        this.identityInfo = miIdentityInfo;
        this.mIsScreenOn = isScreenOn;
        mBluetoothSupportHuanji = BtUtils2.getBluetoothSupportHuanji(context);
    }

    /**
     * Inner classes read the current identity through this accessor; setIdentityInfo swaps the
     * object, so filters built earlier keep the old hashes until they are rebuilt.
     */
    public static MiIdentityInfo getIdentityInfo(BluetoothLeManagerService that) {
        return that.identityInfo;
    }

    public static boolean isHuanjiSupported() {
        return mBluetoothSupportHuanji;
    }

    /**
     * Returns null when the raw scan record has no usable vendor payload; see parseAdvData.
     */
    public static MiConnectAdvData toAdvData(byte[] data) {
        return BluetoothLeManagerService.parseAdvData(data);
    }

    @SuppressLint("MissingPermission")
    public class BluetoothLeManagerImpl extends IBluetoothLeManager.Stub {

        @NonNull
        private final BluetoothAdapter mAdapter;
        /**
         * Fetched lazily from the adapter on the first start and dropped on stop, so a fresh
         * advertiser is taken after Bluetooth restarts.
         */
        private volatile BluetoothLeAdvertiser mAdvertiser = null;
        @Nullable
        private volatile AdvertisingSetCallbackWrapper mAdvertiseCallback;

        @NonNull
        private final BluetoothLeBackgroundScanner mScanner;
        /**
         * Receives raw scan hits from mScanner and holds the active filter list, scan status and
         * result cache.
         */
        @Nullable
        private BackgroundScanCallbackWrapper mScanCallback;

        private final Object lockDynamicFilters = new Object();
        @Nullable
        private List<BluetoothLeDeviceFilter> mDynamicFilters;
        /**
         * Scan start and stop are queued here, so the binder threads and the service callbacks
         * that ask for them do not wait on the scanner.
         */
        private final ExecutorService mExecutorService;
        private AppStateListener iNotifyManagerCallback;
        /**
         * Value set by clients and also written to shared preferences; only the in-memory copy is
         * returned by getAdvModeScreenOff.
         */
        private int advModeScreenOff;

        /**
         * Rebuilds the full merged filter list from the three sources and swaps it into the scan
         * callback.
         */
        private void updateScanFilters() {
            List<BluetoothLeDeviceFilter> filters = getScanFilters();
            if (mScanCallback != null) {
                mScanCallback.setFilters(filters);
            }
        }

        /**
         * Disabling removes every dynamic filter whose app ID is in appIds; enabling only triggers
         * a rebuild, so newly enabled apps come back through the static config filters read during
         * getScanFilters.
         */
        public void updateScanFilters(boolean enable, List<Integer> appIds) {
            if (!enable) {
                synchronized (lockDynamicFilters) {
                    List<BluetoothLeDeviceFilter> filters = mDynamicFilters;
                    List<BluetoothLeDeviceFilter> tempFilters = new ArrayList<>();
                    for (BluetoothLeDeviceFilter filter : filters) {
                        if (!appIds.contains(filter.getAppId())) {
                            tempFilters.add(filter);
                        }
                    }
                    mDynamicFilters = tempFilters;
                }
            }
            updateScanFilters();
        }

        /**
         * Sets up the scanner, the scan callback bound to the main looper and the executor, then
         * subscribes to app enable and disable events.
         */
        public BluetoothLeManagerImpl( @NonNull Context context, @NonNull BluetoothAdapter adapter) {
            mAdapter = adapter;
            mScanner = new BluetoothLeBackgroundScanner(context);
            // getScanFilters runs here before mDynamicFilters is assigned, so getDynamicFilter
            // yields null and mergeScanFilter skips that source; the first list holds only the
            // hard-coded and static filters.
            mScanCallback = new BackgroundScanCallbackWrapper(getScanFilters(), new Handler(Looper.getMainLooper()));
            mDynamicFilters = new ArrayList<>();
            mExecutorService = BtUtils2.getExecutorServiceOfBtAdv();
            iNotifyManagerCallback = new AppStateListener() {
                @Override
                public void onAppDisabled(List<Integer> appIds) {
                    Logger2.debug(TAG, "onAppDisabled");
                    if (mScanCallback != null) {
                        updateScanFilters(false, appIds);
                    }
                }

                @Override
                public void onAppEnabled(List<Integer> appIds) {
                    Logger2.debug(TAG, "onAppEnabled");
                    if (mScanCallback != null) {
                        updateScanFilters(true, appIds);
                    }
                }
            };
            // From here on, app enable and disable events rebuild the filters through
            // updateScanFilters.
            AppStaticConfigManager.getInstance().registerCallback(iNotifyManagerCallback);
        }

        @Override
        public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
            // Prints -1 for advertising and 1 for scanning when there is no callback, matching the
            // defaults returned by the status getters.
            writer.println("advertisingStatus:" + (mAdvertiseCallback == null ? -1 :mAdvertiseCallback.getAdvertisingStatus()));
            writer.println("scanStatus:" + (mScanCallback == null ? 1 :mScanCallback.getScanStatus()));
            if (mScanCallback != null) {
                writer.println("    scanFilters:");
                if (mScanCallback.getFilters() != null){
                    mScanCallback.getFilters().forEach(data -> writer.println("        " + data.toShortString()));
                }
                writer.println("    scanResult:");
                // Locks on the cache object, the same monitor that addScanCallback,
                // notifyDeviceFoundIfNeed and clearScanResult hold while they read or change the
                // cache.
                synchronized (mScanCallback.getScanResultCache()) {
                    mScanCallback.getScanResultCache().asMap().forEach((k,v) ->
                            writer.println("        " + k + ":" + v.toShortString()));
                }
            }
        }

        /**
         * Builds one filter per static app config marked residentBgScan that lists at least one
         * device type; each filter carries the current account and id hashes and the config's SA
         * check flag.
         */
        private List<BluetoothLeDeviceFilter> getAppStaticScanFilters() {
            List<BluetoothLeDeviceFilter> scanFilters = new ArrayList<>();
            Map<Integer, AppStaticConfig> appStaticConfigMap = Collections.unmodifiableMap(
                    AppStaticConfigManager.getInstance().configs);
            byte[] idHash = getIdentityInfo(BluetoothLeManagerService.this).getShortIdHash();
            byte[] uidHash = getIdentityInfo(BluetoothLeManagerService.this).getShortMiAccountHash256();
            Logger2.debug(TAG, "idHash:" + Arrays.toString(idHash) + " uidHash:" + Arrays.toString(uidHash));
            for (Map.Entry<Integer, AppStaticConfig> entry: appStaticConfigMap.entrySet()) {
                AppStaticConfig config = entry.getValue();
                // Configs without a resident background scan, or with a null or empty device type
                // list, add no filter.
                if (config.residentBgScan) {
                    ArrayList<Integer> deviceTypeList = config.bgScanDeviceTypeList;
                    if ((deviceTypeList == null) || (deviceTypeList.size() == 0)) {
                        continue;
                    }
                    // The filter constructor takes an int array, so the boxed list is copied; for
                    // example, [4, 1] becomes int[]{4, 1}.
                    int []deviceTypeArray = new int[deviceTypeList.size()];
                    for (int i = 0; i < deviceTypeArray.length; ++i) {
                        deviceTypeArray[i] = deviceTypeList.get(i);
                    }
                    scanFilters.add(new BluetoothLeDeviceFilter(config.appId,
                            uidHash, // uidHash
                            idHash, // idHash
                            deviceTypeArray, config.bgScanFilterSA));
                }
            }
            return scanFilters;
        }

        /**
         * Returns a copy of the current list taken under the lock, or null while the list is unset.
         */
        private List<BluetoothLeDeviceFilter> getDynamicFilter() {
            List<BluetoothLeDeviceFilter> filters = new ArrayList<>();
            synchronized (lockDynamicFilters) {
                return mDynamicFilters == null ? null : new ArrayList<>(mDynamicFilters);
            }
        }

        /**
         * Returns filters chosen by device type and model: nothing unless
         * DeviceConstants.deviceType is 1 or 8, model-specific filters for type 1, and the two app
         * 62/63 filters for types 1 and 8.
         */
        private List<BluetoothLeDeviceFilter> getHardCodeFilter() {
            List<BluetoothLeDeviceFilter> filters = new ArrayList<>();
            byte[] idHash = getIdentityInfo(BluetoothLeManagerService.this).getShortIdHash();
            byte[] uidHash = getIdentityInfo(BluetoothLeManagerService.this).getShortMiAccountHash256();
            // Filters hard-coded for specific device models
            if(DeviceConstants.deviceType == 1){
                // Models other than the two listed get filters with no hashes, matched only by app
                // ID and, where given, device type; any model not named below adds nothing in this
                // branch.
                if(!Build.MODEL.equals("23116PN5BC") && !Build.MODEL.equals("23127PN0CC")){
                    if(Build.MODEL.equals(J1S_MODEL)){
                        filters.add(new BluetoothLeDeviceFilter(MC_MI_APP_TAP_ID, null, null, null, false));
                    } else if(Build.MODEL.equals(K8_MODEL)){
                        filters.add(new BluetoothLeDeviceFilter(MC_MI_APP_MUSIC_RELAY_ID, null, null, new int[]{4}, false));
                        filters.add(new BluetoothLeDeviceFilter(MC_MI_APP_REMOTE_CAMERA_ID, null, null, new int[]{1}, false));
                    } else if(Build.MODEL.equals(K1_MODEL_C) || Build.MODEL.equals(K1_MODEL_G) || Build.MODEL.equals(L1_MODEL) || Build.MODEL.equals(K1A_MODEL)){
                        filters.add(new BluetoothLeDeviceFilter(MC_MI_APP_REMOTE_CAMERA_ID, null, null, new int[]{1}, false));
                    }
                }else{
                    // Only for the two models excluded above: one hash-bound filter for app 8 with
                    // device type 5, with the SA check flag set.
                    filters.add(new BluetoothLeDeviceFilter(MC_MI_MIS_ID, uidHash, idHash, new int[]{MC_MI_APP_MUSIC_RELAY_ID}, true));
                }
            }

            // Device types 1 and 8 both get the two filters with no hashes and no device types for
            // apps 62 and 63.
            if(DeviceConstants.deviceType == 1 || DeviceConstants.deviceType == 8){
                BluetoothLeDeviceFilter huanji = new BluetoothLeDeviceFilter(MC_MI_APP_HUANJI_ID, null, null, null, false);
                BluetoothLeDeviceFilter huanji2 = new BluetoothLeDeviceFilter(MC_MI_APP_HUANJI_ID_2, null, null, null, false);
                filters.add(huanji);
                filters.add(huanji2);
            }

            return  filters;
        }

        /**
         * Appends each entry of the source that the target does not already contain by equals, so
         * duplicates across sources collapse to the first copy; a null or empty source changes
         * nothing.
         */
        private void mergeScanFilter(List<BluetoothLeDeviceFilter> dynamicFilters, List<BluetoothLeDeviceFilter> scanFilters) {
            if (dynamicFilters != null && !dynamicFilters.isEmpty()) {
                for (BluetoothLeDeviceFilter filer: dynamicFilters) {
                    if (!scanFilters.contains(filer)) {
                        scanFilters.add(filer);
                    }
                }
            }
        }

        @Override
        public int addAppFilter(int appGroupIdentifier, int[] deviceType, boolean saSignatureCheckRequired) throws RemoteException {
            Logger2.debug(TAG, "addAppFilter");
            byte[] idHashFilter = getIdentityInfo(BluetoothLeManagerService.this).getShortIdHash();
            byte[] uidHashFilter = getIdentityInfo(BluetoothLeManagerService.this).getShortMiAccountHash256();

            BluetoothLeDeviceFilter filter = new BluetoothLeDeviceFilter(appGroupIdentifier,
                    uidHashFilter, idHashFilter, deviceType, saSignatureCheckRequired);
            synchronized (lockDynamicFilters) {
                // A filter equal to one already present is not added twice, so repeated calls with
                // the same arguments are harmless.
                if (!mDynamicFilters.contains(filter)) {
                    mDynamicFilters.add(filter);
                }
            }

            // Rebuilt outside the lock; getScanFilters takes the lock itself through
            // getDynamicFilter.
            if (mScanCallback != null) {
                mScanCallback.setFilters(getScanFilters());
            }
            return 0;
        }

        @Override
        public int removeAppFilter(int appGroupIdentifier, int[] deviceType, boolean saSignatureCheckRequired) throws RemoteException {
            Logger2.debug(TAG, "removeAppFilter");
            byte[] idHash = getIdentityInfo(BluetoothLeManagerService.this).getShortIdHash();
            byte[] uidHash = getIdentityInfo(BluetoothLeManagerService.this).getShortMiAccountHash256();

            BluetoothLeDeviceFilter filter = new BluetoothLeDeviceFilter(appGroupIdentifier,
                    uidHash, idHash, deviceType, saSignatureCheckRequired);
            synchronized (lockDynamicFilters) {
                if (mDynamicFilters.contains(filter)) {
                    mDynamicFilters.remove(filter);
                }
            }

            if (mScanCallback != null) {
                mScanCallback.setFilters(getScanFilters());;
            }
            return 0;
        }

        @Override
        public int clearDynamicAppFilter() throws RemoteException {
            Logger2.debug(TAG, "clearDynamicAppFilter");
            synchronized (lockDynamicFilters) {
                mDynamicFilters = new ArrayList<>();
            }

            if (mScanCallback != null) {
                mScanCallback.setFilters(getScanFilters());
            }
            return 0;
        }

        @Override
        public int getAdvModeScreenOff() {
            return advModeScreenOff;
        }

        @Override
        public synchronized int getAdvertisingStatus() {
            return mAdvertiseCallback != null ? mAdvertiseCallback.getAdvertisingStatus() : -1;
        }

        @Override
        public int getBackgroundScanStatus() {
            // Returns 0 while scanning, 1 when stopped (also the value with no callback) and -10
            // after a failed stop.
            return mScanCallback != null ? mScanCallback.getScanStatus() : 1;
        }

        /**
         * Merges hard-coded, dynamic and static filters in that order into a new list each call;
         * an empty result makes onDeviceFound drop every device except the hard-coded pc match.
         */
        public List<BluetoothLeDeviceFilter> getScanFilters() {
            List<BluetoothLeDeviceFilter> hardCodeFilters = getHardCodeFilter();
            List<BluetoothLeDeviceFilter> dynamicFilters = getDynamicFilter();
            List<BluetoothLeDeviceFilter> appStaticFilters = getAppStaticScanFilters();

            List<BluetoothLeDeviceFilter> scanFilters = new ArrayList<>();
            mergeScanFilter(hardCodeFilters, scanFilters);
            mergeScanFilter(dynamicFilters, scanFilters);
            mergeScanFilter(appStaticFilters, scanFilters);
            if (scanFilters.isEmpty()) {
                Logger2.info(TAG, "getScanFilters no element");
            }
            return scanFilters;
        }

        @MainThread
        public void onStart() {
            Logger2.debug(TAG, "onStart");
        }

        @MainThread
        public synchronized void onStop() {
            Logger2.debug(TAG, "onStop");
            if (mAdvertiseCallback != null) {
                if (mAdvertiser != null) {
                    mAdvertiser.stopAdvertisingSet(mAdvertiseCallback);
                }
                mAdvertiseCallback = null;
                mAdvertiser = null;
            }
        }

        @Override
        public int registerBackgroundScan(IBackgroundScanCallback callback) throws RemoteException {
            Logger2.debug(TAG, "registerBackgroundScan");
            if (callback == null) {
                Logger2.info(TAG, "registerBackgroundScan callback is null");
                return 1;
            }
            if (mScanCallback != null) {
                mScanCallback.addScanCallback(callback);
            }
            return 0;
        }

        @Override
        public void setAdvModeScreenOff(int advMode) {
            advModeScreenOff = advMode;

            SharedPreferences shared = mContext.getSharedPreferences("ProxyBleAdvertisingConfig",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = shared.edit();
            edit.putInt("advMode", advMode);
            edit.apply();
        }

        @Override
        public synchronized int startAdvertisingSet(@NonNull AdvertisingSetParameters parameters, @Nullable AdvertiseData advertiseData,
                                                    @Nullable AdvertiseData scanResponse, @Nullable PeriodicAdvertisingParameters periodicParameters,
                                                    @Nullable AdvertiseData periodicData, int duration, int maxExtendedAdvertisingEvents,
                                                    @NonNull IAdvertisingSetCallback callback) throws RemoteException {
            // Only one set at a time: the caller hears ADVERTISE_FAILED_ALREADY_STARTED through
            // its callback as well as the -2 return.
            if (mAdvertiseCallback != null) {
                callback.onAdvertisingSetStarted(AdvertisingSetCallback.ADVERTISE_FAILED_ALREADY_STARTED);
                Logger2.debug(TAG, "startAdvertisingSet failed for already started");
                return -2;
            }

            AdvertisingSetCallbackWrapper callbackWrapper = new AdvertisingSetCallbackWrapper();
            callbackWrapper.addAdvertisingSetCallback(callback);
            // The advertiser can be null while Bluetooth is off; then the wrapper is not handed to
            // the stack, nothing in this code completes its start future, and the wait below ends
            // in a timeout with -1.
            if (mAdvertiser == null) {
                mAdvertiser = mAdapter.getBluetoothLeAdvertiser();
            }
            if (mAdvertiser != null) {
                mAdvertiser.startAdvertisingSet(parameters, advertiseData, scanResponse, periodicParameters,
                        periodicData, duration, maxExtendedAdvertisingEvents, callbackWrapper);
                mAdvertiseCallback = callbackWrapper;
            }
            int status = -1;
            try {
                // Runs inside the synchronized method, so other advertising calls on this object
                // wait for this result.
                status = callbackWrapper.getStartFuture().get(FUTURE_TIMEOUT, TimeUnit.MILLISECONDS);
                Logger2.debug(TAG, "startAdvertisingSet result:" + status);
                // A failed start clears the active wrapper so the next start is not refused; the
                // identity check skips clearing if the field now holds another wrapper.
                if (status != AdvertisingSetCallback.ADVERTISE_SUCCESS && mAdvertiseCallback == callbackWrapper) {
                    mAdvertiseCallback = null;
                }
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                Logger2.error(TAG, "startAdvertising future exception", e);
                return status;
            }
            return status;
        }

        /**
         * Queues a start on the executor; a running scan (status 0) is left alone, and any other
         * status, including -10, leads to a new start whose result becomes the new status.
         */
        public void startBackgroundScan() {
            Logger2.info(TAG, "startBackgroundScan local scan!");
            mExecutorService.execute(() -> {
                if (mScanCallback == null) {
                    Logger2.warn(TAG, "startBackgroundScan mScanCallback is null");
                    return;
                }
                if (mScanCallback.getScanStatus() == 0) {
                    Logger2.info(TAG, "startBackgroundScan already running");
                    return;
                }
                // mScanner.startScan's return value is stored as the status that the status
                // getters and dump report.
                mScanCallback.setScanStatus(mScanner.startScan(mScanCallback));
            });
        }

        @Override
        public synchronized int stopAdvertisingSet(@NonNull IAdvertisingSetCallback callback) throws RemoteException {
            if (mAdvertiseCallback == null) {
                Logger2.debug(TAG, "stopAdvertisingSet failed for not already started");
                callback.onAdvertisingSetStopped();
                return -1;
            }
            if (mAdvertiser != null) {
                mAdvertiser.stopAdvertisingSet(mAdvertiseCallback);
                try {
                    // Only logged: a timeout or error here does not stop the clean-up below, so
                    // state is reset even when the stack never confirms.
                    int status = mAdvertiseCallback.getStopFuture().get(FUTURE_TIMEOUT, TimeUnit.MILLISECONDS);
                    Logger2.info(TAG, "stopAdvertisingSet result:" + status);
                } catch (ExecutionException | InterruptedException | TimeoutException e) {
                    Logger2.logException(TAG, "stopAdvertisingSet future exception", e);
                }
            } else {
                Logger2.info(TAG, "stopAdvertisingSet skipped BT is OFF");
            }
            // Unregistered after the wait so the caller still gets onAdvertisingSetStopped from
            // the broadcast in the wrapper.
            mAdvertiseCallback.removeAdvertisingSetCallback(callback);
            mAdvertiseCallback = null;
            mAdvertiser = null;
            return -1;
        }

        /**
         * Queues a stop on the executor; a status of 1 means already stopped, otherwise the status
         * becomes 1 when mScanner.stopScan succeeds and -10 when it fails.
         */
        public void stopBackgroundScan() {
            Logger2.debug(TAG, "stopBackgroundScan local scan!");
            mExecutorService.execute(() -> {
                if (mScanCallback == null) {
                    Logger2.warn(TAG, "stopBackgroundScan mScanCallback is null");
                    return;
                }
                if (mScanCallback.getScanStatus() == 1) {
                    Logger2.info(TAG, "stopBackgroundScan already stopped");
                    return;
                }
                if (!mScanner.stopScan()) {
                    mScanCallback.setScanStatus(-10);
                } else {
                    mScanCallback.setScanStatus(1);
                }
            });
        }

        @Override
        public int unregisterBackgroundScan(IBackgroundScanCallback callback) throws RemoteException {
            Logger2.debug(TAG, "unregisterBackgroundScan");
            if (mScanCallback != null) {
                mScanCallback.removeScanCallback(callback);
            }
            return 1;
        }

        /**
         * Created fresh for each start, so its two futures complete at most once per advertising
         * set and the start and stop waits never see an earlier set's result.
         */
        public final class AdvertisingSetCallbackWrapper extends android.bluetooth.le.AdvertisingSetCallback {
            private final CompletableFuture<Integer> startFuture = new CompletableFuture<>();
            private final CompletableFuture<Integer> stopFuture = new CompletableFuture<>();
            /**
             * -1 means not advertising; set to the stack status on start and back to -1 on stop.
             */
            private int advertisingStatus = -1;

            private AdvertisingSetCallbackWrapper() {
                callbackList = new RemoteCallbackList<>();
            }

            /**
             * Remote client callbacks for this set; RemoteCallbackList drops entries whose process
             * has died, and the list is locked so broadcasts do not overlap.
             */
            @GuardedBy("callbackList")
            @NonNull
            private final RemoteCallbackList<IAdvertisingSetCallback> callbackList;
            private CompletableFuture<Integer> getStartFuture() {
                return startFuture;
            }

            private CompletableFuture<Integer> getStopFuture() {
                return stopFuture;
            }

            private int getAdvertisingStatus() {
                return advertisingStatus;
            }

            public void addAdvertisingSetCallback(IAdvertisingSetCallback callback) {
                synchronized (callbackList) {
                    callbackList.register(callback);
                }
            }

            public void removeAdvertisingSetCallback(IAdvertisingSetCallback callback) {
                synchronized (callbackList) {
                    callbackList.unregister(callback);
                }
            }

            @Override
            public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
                super.onAdvertisingSetStarted(advertisingSet, txPower, status);
                Logger2.debug(TAG, StringFormatter.concat(status, "onAdvertisingSetStarted:"));
                advertisingStatus = status;
                // A later call to complete has no effect, so only the first status reported for
                // this set reaches the waiting start call.
                startFuture.complete(status);
                synchronized (callbackList) {
                    final int n = callbackList.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        IAdvertisingSetCallback callback = callbackList.getBroadcastItem(i);
                        try {
                            callback.onAdvertisingSetStarted(status);
                        } catch (RemoteException e) {
                            Logger2.error(TAG, "callback onAdvertisingSetStarted failed", e);
                        }
                    }
                    callbackList.finishBroadcast();
                }
            }

            @Override
            public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
                super.onAdvertisingSetStopped(advertisingSet);
                Logger2.debug(TAG, "onAdvertisingSetStopped");
                advertisingStatus = -1;
                synchronized (callbackList) {
                    final int n = callbackList.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        IAdvertisingSetCallback callback = callbackList.getBroadcastItem(i);
                        try {
                            callback.onAdvertisingSetStopped();
                        } catch (RemoteException e) {
                            Logger2.error(TAG, "callback onAdvertisingSetStopped failed", e);
                        }
                    }
                    callbackList.finishBroadcast();
                }
                // Always completes with -1, because the status was reset above.
                stopFuture.complete(advertisingStatus);
            }
        }
    }

    /**
     * Receives raw scan hits as a binder callback and does all parsing, filtering and fan-out on
     * the handler's thread, which keeps the cache and client notifications in arrival order.
     */
    public final class BackgroundScanCallbackWrapper extends IMiuiNearbyScanCallback.Stub {
        /**
         * Written by the executor tasks and read by binder calls and dump, hence volatile; starts
         * at 1 (stopped).
         */
        private volatile int scanStatus = 1;

        private final Object lockFilters = new Object();
        /**
         * Replaced as a whole by setFilters with a freshly built list, never edited in place by
         * this class; onDeviceFound reads it under lockFilters.
         */
        @Nullable
        private List<BluetoothLeDeviceFilter> filters;

        /**
         * Bound to the main looper by the manager's constructor.
         */
        private Handler mHandler;

        /**
         * Registered client callbacks; each registration stores the filter list current at that
         * moment as its cookie.
         */
        @GuardedBy("callbackList")
        @NonNull
        private final RemoteCallbackList<IBackgroundScanCallback> callbackList;

        private BackgroundScanCallbackWrapper(@Nullable List<BluetoothLeDeviceFilter> filters, @NonNull Handler handler) {
            synchronized (lockFilters) {
                this.filters = filters;
            }
            mHandler = handler;

            callbackList = new RemoteCallbackList<IBackgroundScanCallback>();

            // Holds at most 100 devices, and each entry expires one minute after its last write,
            // which bounds the results replayed to new clients.
            CacheBuilder cacheBuilder = CacheBuilder.newBuilder();
            cacheBuilder.maximumSize(100L);
            cacheBuilder.expireAfterWrite(1L, TimeUnit.MINUTES);
            scanResultCache = cacheBuilder.build();
        }

        public int getScanStatus() {
            return scanStatus;
        }

        /**
         * Returns the list reference without taking lockFilters; readers get the whole old or
         * whole new list because updates swap references.
         */
        public List<BluetoothLeDeviceFilter> getFilters() {
            return filters;
        }

        public Cache<BluetoothDevice, ScanResult> getScanResultCache() {
            return scanResultCache;
        }

        public void setScanStatus(int status) {
            this.scanStatus = status;
        }

        public void setFilters(List<BluetoothLeDeviceFilter> f) {
            synchronized (lockFilters) {
                this.filters = f;
            }
        }

        /**
         * Registers the client, then replays every cached result to it on the handler thread and
         * empties the cache, so each cached hit reaches one client.
         */
        public void addScanCallback(IBackgroundScanCallback callback) {
            synchronized (callbackList) {
                callbackList.register(callback, filters);
            }
            // Posted rather than run inline so the replay is ordered with onDeviceFound work on
            // the same handler thread.
            mHandler.post(() -> {
                if (callback != null) {
                    synchronized (scanResultCache) {
                        scanResultCache.asMap().forEach((device, result) -> {
                            if (result instanceof ScanResult) {
                                try {
                                    Logger2.debug(TAG, "callback.onDeviceFound caches callback!");
                                    callback.onDeviceFound(result.getDevice(), result.getRssi(), result.getAdvData());
                                } catch (RemoteException e) {
                                    Logger2.warn(TAG, "addScanCallback onDeviceFound exception " + e);
                                }

                            }
                        });
                        // Cleared after the replay, so a later client does not get the same
                        // results again, and notifyDeviceFoundIfNeed will announce these devices
                        // afresh.
                        scanResultCache.invalidateAll();
                    }
                }
            });
        }

        public void removeScanCallback(IBackgroundScanCallback callback) {
            synchronized (callbackList) {
                callbackList.unregister(callback);
            }
        }

        @Override
        @Deprecated
        public void onScanStart() {
        }

        @Override
        @Deprecated
        public void onScanStop() {
        }

        public void release() {
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] advertiseData) {
            mHandler.post(() -> {
                MiConnectAdvData advData = toAdvData(advertiseData);
                // Unparsable data is dropped, except on the K8 model where a record that passes
                // parseUwbAdvData is passed raw to each client's onUwbDeviceFound.
                if (advData == null) {
                    if (Build.MODEL.equals(K8_MODEL) && parseUwbAdvData(advertiseData)) {
                        synchronized (callbackList) {
                            final int n = callbackList.beginBroadcast();
                            for (int i = 0; i < n; i++) {
                                IBackgroundScanCallback callback = callbackList.getBroadcastItem(i);
                                try {
                                    callback.onUwbDeviceFound(device, rssi, advertiseData);
                                } catch (RemoteException e) {
                                    Logger2.error(TAG, "callback onK8DeviceFound failed", e);
                                }
                            }
                            callbackList.finishBroadcast();
                        }
                    }
                    return;
                }
                // Advertisements that carry the Huanji app are not delivered while Huanji support
                // is on.
                if (advData.hasHuanjiApp() && BluetoothLeManagerService.isHuanjiSupported()) {
                    Logger2.info(TAG, "has Huanji app and bluetooth support huanji");
                    return;
                }
                // A hit that matches the pc rule bypasses the filter list entirely.
                if (hardcodeFilterForMiuiPlusPc(advData)) {
                    Logger2.info(TAG, "hardcodeFilterForMiuiPlusPc matched");
                } else {
                    // The lock keeps setFilters from swapping the list during the check; no match
                    // means the hit goes nowhere.
                    synchronized (lockFilters) {
                        if (!filter(filters, advData)) {
                            return;
                        }
                    }
                }

                synchronized (callbackList) {
                    final int n = callbackList.beginBroadcast();
                    // With no registered client, the hit goes to the intent path instead of being
                    // lost; with clients, it is sent to each of them and not cached.
                    if (n == 0) {
                        notifyDeviceFoundIfNeed(device, rssi, advData);
                    }
                    for (int i = 0; i < n; i++) {
                        IBackgroundScanCallback callback = callbackList.getBroadcastItem(i);
                        try {
                            callback.onDeviceFound(device, rssi, advData);
                        } catch (RemoteException e) {
                            Logger2.error(TAG, "callback onDeviceFound failed", e);
                        }
                    }
                    callbackList.finishBroadcast();
                }

            });
        }

        /**
         * Accepts when any filter matches; a null or empty list accepts nothing.
         */
        private boolean filter(List<BluetoothLeDeviceFilter> filters, MiConnectAdvData advData) {
            if (filters == null || filters.isEmpty()) {
                return false;
            }
            for (BluetoothLeDeviceFilter filter: filters) {
                if (filter.matches(advData)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * True only when device type is 0, the low bit of the first flags byte is set and the app
         * list contains 3; for example, flags[0] = 0x05 with apps {1, 3} matches, while flags[0] =
         * 0x04 does not.
         */
        private boolean hardcodeFilterForMiuiPlusPc(MiConnectAdvData advData) {
            if (advData.getDeviceType() == 0
                    && (advData.getFlags()[0] & 1) == 1) {
                int[] appIds = advData.getApps();
                if (appIds != null && appIds.length > 0) {
                    for (int appId : appIds) {
                        if (appId == 3) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Keyed by device, one entry each; every access in this file synchronizes on this object.
         */
        @GuardedBy("scanResultCache")
        private final Cache<BluetoothDevice, ScanResult> scanResultCache;
        /**
         * Sends a device-found intent when the device is not cached, its advertising data changed,
         * or the cached entry is older than SCAN_RESULT_CACHE_TIME, and rewrites the entry each
         * time it sends.
         */
        private void notifyDeviceFoundIfNeed(BluetoothDevice device, int rssi, MiConnectAdvData advData) {
            Logger2.debug(TAG, "notifyDeviceFoundIfNeed");
            synchronized (scanResultCache) {
                ScanResult scanResult = scanResultCache.getIfPresent(device);
                // For example, with an entry written at uptime 10000 ms, the same data at 20000 ms
                // (10000 elapsed) is skipped, while at 26000 ms (16000 elapsed) it is sent again
                // and the entry is rewritten.
                if (scanResult == null
                        || !Objects.equals(advData, scanResult.getAdvData())
                        || SystemClock.uptimeMillis() - scanResult.getTime() > SCAN_RESULT_CACHE_TIME) {
                    scanResultCache.put(device, new ScanResult(device, rssi, advData, SystemClock.uptimeMillis()));

                    //notify listener
                    Intent intent = new Intent("com.xiaomi.continuity.ble.DEVICE_FOUND");
                    intent.putExtra("device", device);
                    intent.putExtra("data", (Parcelable) advData);
                    // Handed to the listener manager rather than sent as a system broadcast.
                    ProxyListenerServiceManager.getInstance(mContext).notifyReceiveEvent(intent);
                }
            }
        }

        /**
         * Returns true only when the record parses and its manufacturer entry under key 0x38f has
         * at least 3 bytes; for example, 2 bytes leave an empty copy and return false, and 3 bytes
         * leave one byte and return true.
         */
        private boolean parseUwbAdvData(byte[] manufactureData) {
            if (manufactureData == null) {
                return false;
            }
            BleScanRecord record = BleScanRecord.parse(manufactureData);
            if (record == null) {
                return false;
            }
            byte[] mData = null;
            SparseArray<byte[]> manufactureSpecificData = record.manufacturerData;
            if (manufactureSpecificData != null) {
                mData = manufactureSpecificData.get(0x38f);
            }
            // The first two bytes are skipped below
            if (mData == null || mData.length < 2) {
                return false;
            }
            // Copies everything after the first two bytes; the copy is used only for its length
            // check.
            byte[] advData = new byte[mData.length - 2];
            System.arraycopy(mData, 2, advData, 0, mData.length - 2);
            if (advData.length < 1) {
                Logger2.warn(TAG, "getWakeUpAdvData error 1");
                return false;
            }
            return true;
        }

        /**
         * Cached hit: device, signal strength, parsed data and the uptime when it was stored.
         */
        public class ScanResult {

            private final BluetoothDevice device;
            private final int rssi;
            private final MiConnectAdvData advData;
            /**
             * SystemClock.uptimeMillis at the time of storing, which notifyDeviceFoundIfNeed
             * compares against the current uptime.
             */
            private final long time;
            private ScanResult(BluetoothDevice device, int rssi, MiConnectAdvData advData, long time) {
                this.device = device;
                this.rssi = rssi;
                this.advData = advData;
                this.time = time;
            }

            /**
             * Compact form used by dump: device, advertised name, then the stored uptime.
             */
            public String toShortString() {
                return device.toString() + advData.getName() + "," + time;
            }

            public MiConnectAdvData getAdvData() {
                return advData;
            }

            public BluetoothDevice getDevice() {
                return device;
            }

            public int getRssi() {
                return rssi;
            }

            public long getTime() {
                return time;
            }
        }
    }

    /**
     * Empties the scan result cache under its monitor; does nothing before onStart has created the
     * manager and its callback.
     */
    public void clearScanResult() {
        if(mBluetoothLeService == null || mBluetoothLeService.mScanCallback == null){
            return;
        }
        synchronized (mBluetoothLeService.mScanCallback.scanResultCache){
            mBluetoothLeService.mScanCallback.scanResultCache.invalidateAll();
        }
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("BluetoothLeManagerService:");
        if (mBluetoothLeService != null) {
            mBluetoothLeService.dump(fd, writer, args);
        }
    }

    /**
     * Requires onStart to have created the manager; there is no null check here.
     */
    public int getScanStatus(){
        return mBluetoothLeService.getBackgroundScanStatus();
    }

    @Override
    public void onConnected() {

    }

    @MainThread
    @Override
    public void onDisconnected(int reason) {
        Logger2.debug(TAG, "onDisconnected");
        if (mBluetoothLeService == null) {
            return;
        }
        if (mBluetoothLeService.mScanCallback != null) {
            mBluetoothLeService.mScanCallback.release();
        }
        mBluetoothLeService.onStop();
    }

    @MainThread
    @Override
    public void onStart() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Logger2.debug(TAG, "onStart");
        if (adapter != null) {
            mBluetoothLeService = new BluetoothLeManagerImpl(mContext, adapter);
            publishBinderService("bluetooth_le", mBluetoothLeService);
            mBluetoothLeService.onStart();
        }
    }

    @MainThread
    @Override
    public void onStop() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.onStop();
        }
    }

    /**
     * Turning on starts a scan unless it is already running (status 0), so a failed stop (-10)
     * also leads to a restart; turning off stops only a running scan.
     */
    public void setBluetoothState(boolean isOn) {
        if (isOn) {
            if (getScanStatus() != 0) {
                startLocalBackgroundScan();
            }
        } else {
            if (getScanStatus() == 0) {
                stopLocalBackgroundScan();
            }
        }
    }

    /**
     * Replaces the identity used in filters and, when it really changed, stops the scan and clears
     * cached results; with refreshFilters it also rebuilds the filters and restarts the scan if
     * the screen is on.
     */
    public synchronized void setIdentityInfo(boolean refreshFilters, MiIdentityInfo identityInfo) {
        if (identityInfo == null) {
            return;
        }
        // Matching account and id hashes mean no change; a null current account hash always counts
        // as changed, even if the new one is null too.
        if (this.identityInfo.getShortMiAccountHash256() != null
                && Arrays.equals(this.identityInfo.getShortMiAccountHash256(), identityInfo.getShortMiAccountHash256())
                && Arrays.equals(this.identityInfo.getShortIdHash(), identityInfo.getShortIdHash())) {
            return;
        }
        this.identityInfo = identityInfo;
        // The scan is stopped and cached results cleared first, so results tied to the old
        // identity are neither reported nor replayed.
        stopLocalBackgroundScan();
        clearScanResult();
        // Without refresh, the old filters stay in place and the scan stays stopped until another
        // start request.
        if(!refreshFilters){
            return;
        }
        if (mBluetoothLeService != null) {
            mBluetoothLeService.updateScanFilters();
        }
        // Rebuilt filters take effect before the restart; both the stop and the start go through
        // the executor queue.
        if (mIsScreenOn) {
            startLocalBackgroundScan();
        }
    }

    /**
     * Repeating the current state does nothing; otherwise the scan follows the screen, on when it
     * is lit and off when it is dark.
     */
    public synchronized void setScreenStatus(boolean isOn) {
        if(isOn == mIsScreenOn){
            return;
        }
        mIsScreenOn = isOn;
        if (mIsScreenOn) {
            startLocalBackgroundScan();
        } else {
            stopLocalBackgroundScan();
        }
    }

    /**
     * Skips the start when the manager service reports itself unavailable; otherwise the manager
     * queues it.
     */
    public void startLocalBackgroundScan() {
        Logger2.debug(TAG, "startLocalBackgroundScan 5");
        if (!ProxyServiceManagerService.getInstance().isAvailable()) {
            Logger2.debug(TAG, "startLocalBackgroundScan fail, no bluetooth");
            return;
        }
        mBluetoothLeService.startBackgroundScan();
    }

    /**
     * Queues a stop without any availability check; the manager skips it when the scan is already
     * stopped.
     */
    public void stopLocalBackgroundScan() {
        Logger2.debug(TAG, "stopLocalBackgroundScan 7");
        mBluetoothLeService.stopBackgroundScan();
    }

    @Nullable
    private static MiConnectAdvData parseAdvData(byte[] advData) {
        if (advData == null) {
            return null;
        }
        //merge data.
        byte[] mData = null;
        // Null means the bytes are not a parsable scan record.
        BleScanRecord record = BleScanRecord.parse(advData);
        if (record == null) {
            return null;
        }
        //get manufacture data
        SparseArray<byte[]> manufactureSpecificData = record.manufacturerData;
        if (manufactureSpecificData != null) {
            mData = manufactureSpecificData.get(0x38f);
        }
        //get service data
        ParcelUuid uuid = ParcelUuid.fromString(XiaomiUuids.xiaomiServiceUuid.toString());
        byte[] serviceData = null;
        if (uuid != null && record.serviceData != null) {
            serviceData = record.serviceData.get(uuid);
        }
        if (serviceData != null) {
            //merge two.
            if (mData != null) {
                // Manufacturer bytes come first, then service bytes; for example, 5 manufacturer
                // bytes and 3 service bytes become an 8-byte buffer with the service data at
                // indexes 5 to 7.
                byte[] temp = new byte[mData.length + serviceData.length];
                System.arraycopy(mData, 0, temp, 0, mData.length);
                System.arraycopy(serviceData, 0, temp, mData.length, serviceData.length);
                mData = temp;
            } else {
                mData = new byte[serviceData.length];
                System.arraycopy(serviceData, 0, mData, 0, serviceData.length);
            }
        }
        byte[] data = null;
        Map<Integer, Object> maps = null;
        if (mData != null) {
            // Neither source present means nothing to parse, so null is returned.
            maps = BtCommonUtils.getMiConnectDataAndWifiMacAddressFromManufacturePlusServiceData(mData);
        } else {
            return null;
        }
        if (maps != null) {
            // A value of another type makes the cast throw; the exception is swallowed and leaves
            // data null, which returns null below.
            try {
                data = (byte[]) maps.get(0);
            } catch (Exception e) {
            }
        }
        if (null == data) {
            return null;
        }
        // Huanji support is passed through so the parsed data reflects the current static flag.
        MiConnectAdvData mAdvData = MiConnectAdvData.getFromManufactureData(data, false, BluetoothLeManagerService.isHuanjiSupported());
        if (null == mAdvData) {
            return null;
        }
        return mAdvData;
    }
}
