package com.xiaomi.continuity.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.PeriodicAdvertisingParameters;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import android.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.mi_connect_service.MiConnectAdvData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.ble3.Logger2;

/**
 * Process-wide client for the proxy's "bluetooth_le" service. Caller callbacks are mapped to
 * binder wrappers so that when the binder dies, advertising can be reported stopped and background
 * scans registered again.
 */
public class BluetoothLeManager {

    /**
     * Background scanning callback error code - Scanning service shutting down
     *
     * <p>The scanning service is shutting down and unable to handle new scanning requests.
     */
    public static final int BACKGROUND_SCAN_FAILED_SERVER_NOT_READY = -1;

    /**
     * Background scanning callback error code - Resource Insufficient
     *
     * <p>The number of background scanning apps exceeds the upper limit, and new scanning requests
     * cannot be processed.
     */
    public static final int BACKGROUND_SCAN_FAILED_TOO_MUCH = -2;

    /**
     * Background scanning callback error code - App not in allowed list
     *
     * <p>This app is not in the connectivity app list, and background scanning security
     * policies are not approved.
     */
    public static final int BACKGROUND_SCAN_FAILED_WHITELIST_APP = -3;

    /**
     * Background scanning callback error code - Incorrect scan request format
     *
     * <p>The format of the background scan request is incorrect and cannont be processed.
     */
    public static final int BACKGROUND_SCAN_FAILED_DEVICE_FORMAT_ERROR = -4;
    /**
     * Scan failed due to other errors.
     */
    public static final int BACKGROUND_SCAN_FAILED_OTHER_ERROR = -10;

    /**
     * Background scanning callback status - Scanning successful
     *
     * <p>The scanning request is successful, and the application will start receiving search
     * results. This is the default status code.
     */
    public static final int BACKGROUND_SCAN_SUCCESS = 0;

    /**
     * Background scanning callback status - Scanning stopped
     *
     * <p>Scanning has stopped, and the application will no longer receive search result
     * callbacks.
     */
    public static final int BACKGROUND_SCAN_STOPPED = 1;

    // Error status of app background scanning whitelist
    public static final int APP_FILTER_STATUS_ERROR = -1;
    public static final int APP_FILTER_STATUS_ADD = 0;
    public static final int APP_FILTER_STATUS_REMOVE = 1;
    public static final int APP_FILTER_STATUS_CLEAR = 2;

    /**
     * Advertising set stopped.
     */
    public static final int ADVERTISE_STOPPED = -1;

    /**
     * Advertising successfully started.
     */
    public static final int ADVERTISE_SUCCESS = 0;

    /**
     * Failed to start advertising as the advertise data to be broadcasted is too large.
     */
    public static final int ADVERTISE_FAILED_DATA_TOO_LARGE = 1;

    /**
     * Failed to start advertising because no advertising instance is available.
     */
    public static final int ADVERTISE_FAILED_TOO_MANY_ADVERTISERS = 2;

    /**
     * Failed to start advertising as the advertising is already started.
     */
    public static final int ADVERTISE_FAILED_ALREADY_STARTED = 3;

    /**
     * Operation failed due to an internal error.
     */
    public static final int ADVERTISE_FAILED_INTERNAL_ERROR = 4;

    /**
     * This feature is not supported on this platform.
     */
    public static final int ADVERTISE_FAILED_FEATURE_UNSUPPORTED = 5;
    /**
     * startAdvertisingSet treats this like ADVERTISE_SUCCESS. The wrapper stays registered and no
     * stop is sent.
     */
    public static final int ADVERTISE_FAILED_ALREADY_STARTED_IN_IDM = -2;

    /**
     * The given callback is still associated with advertising. The caller has to call
     * stopAdvertisingSet with the original callback instance.
     */
    public static final String ADVERTISE_EXCEPTION_CALLBACK_ALREADY_ASSOCIATED =
            "callback instance already associated with advertising";
    public static final String ACTION_DEVICE_FOUND =
            "com.xiaomi.continuity.ble.DEVICE_FOUND";

    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_DATA = "data";
    private static final String TAG = "ProxyService.BLEManager";
    @SuppressLint("StaticFieldLeak")
    private static volatile BluetoothLeManager sInstance;
    /**
     * Kept as one instance so removeCallbacks can cancel a pending re-registration.
     */
    private final Runnable mBinderDeathRunnable = this::reRegisterBackgroundScans;
    /**
     * Keyed by the caller's callback instance, so each callback has at most one wrapper. Every
     * public path copies values before iterating.
     */
    private final Map<BackgroundScanCallback, BackgroundScanCallbackWrapper>
            mBackgroundScanCallbackWrappers = Collections.synchronizedMap(new HashMap<>());
    private final Map<AdvertisingSetCallback, AdvertisingSetCallbackWrapper>
            mAdvertisingSetCallbackWrappers = Collections.synchronizedMap(new HashMap<>());
    @NonNull
    private final ProxyServiceManager mProxyManager;

    @NonNull
    private final Handler mHandler;
    @Nullable
    private IBluetoothLeManager mService;

    public BluetoothLeManager(@NonNull Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        mProxyManager = ProxyServiceManager.getInstance(context);
        mProxyManager.addServiceListener(new ProxyServiceLifecycleListener() {
            @Override
            public void onBinderDied() {
                // Takes a snapshot and clears the map before notifying, because
                // notifyAdvertisingSetStopped also removes from this map. Each callback is called
                // directly here, not posted to its handler.
                final ArrayList<AdvertisingSetCallbackWrapper> wrappers =
                        new ArrayList<>(mAdvertisingSetCallbackWrappers.values());
                mAdvertisingSetCallbackWrappers.clear();
                wrappers.forEach(wrapper -> wrapper.notifyAdvertisingSetStopped());
                // Removing first means several deaths in a row cause only one re-registration,
                // 1000 ms after the last death.
                mHandler.removeCallbacks(mBinderDeathRunnable);
                mHandler.postDelayed(mBinderDeathRunnable, 1000);
                Logger2.error(TAG, "BluetoothLeManager onBinderDied");
            }
        });
    }

    public static synchronized BluetoothLeManager getInstance(Context context) {
        if (sInstance == null) {
            // Uses the application context so the static instance holds no shorter-lived context.
            sInstance = new BluetoothLeManager(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Returns the cached binder, fetching a new one if the cached binder is dead.
     *
     * @return the binder, or null if a binder is not ready.
     */
    synchronized IBluetoothLeManager getService() {
        // Fetches again when the binder is null, dead or does not answer a ping. The result may
        // still be null if the proxy is not ready.
        if (mService == null
                || !mService.asBinder().isBinderAlive()
                || !mService.asBinder().pingBinder()) {
            mService = IBluetoothLeManager.Stub.asInterface(
                    mProxyManager.getService("bluetooth_le"));
        }

        return mService;
    }

    /**
     * Runs on the main looper after binder death. The same wrapper objects are sent again, so the
     * service gets the binders the callers already own. On RemoteException only that wrapper is
     * dropped and the loop goes on. If the service is null, the loop stops, and that wrapper and
     * all later ones stay out of the map. For example, with three wrappers and a null service on
     * the first, all three are gone.
     */
    void reRegisterBackgroundScans() {
        final ArrayList<BackgroundScanCallbackWrapper> wrappers =
                new ArrayList<>(mBackgroundScanCallbackWrappers.values());
        mBackgroundScanCallbackWrappers.clear();

        for (BackgroundScanCallbackWrapper wrapper : wrappers) {
            try {
                // Each wrapper is added back before the remote call, so the map shows what is
                // being registered. putIfAbsent fails only if the caller registered the same
                // callback since the clear.
                if (mBackgroundScanCallbackWrappers.putIfAbsent(wrapper.mCallback, wrapper) !=
                        null) {
                    Logger2.warn(TAG, "callback instance already associated with background scanning");
                }
                Logger2.error(TAG, "register background scanning BluetoothLeManager onBinderDied");

                IBluetoothLeManager bluetoothLeManager = getService();
                if (bluetoothLeManager == null) {
                    mBackgroundScanCallbackWrappers.remove(wrapper.mCallback);
                    break;
                }
                bluetoothLeManager.registerBackgroundScan(wrapper);
            } catch (RemoteException e) {
                Logger2.debug(TAG, "BluetoothLeManager registerBackgroundScan onBinderDied");
                mBackgroundScanCallbackWrappers.remove(wrapper.mCallback);
                e.printStackTrace();
            }

        }
    }

    /**
     * An unavailable service or a remote failure reports BACKGROUND_SCAN_STOPPED.
     */
    @BackgroundScanStatus
    public int getBackgroundScanStatus() {
        try {
            IBluetoothLeManager bluetoothLeManager = getService();
            if (bluetoothLeManager == null) {
                return BACKGROUND_SCAN_STOPPED;
            }

            return bluetoothLeManager.getBackgroundScanStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return BACKGROUND_SCAN_STOPPED;
    }

    /**
     * Register for the callback of background scan status and search results. '
     *
     * @param backgroundScanCallback Background scan status and search result callbacks
     * @return Background scanning status, which can be: BACKGROUND_SCAN_SUCCESS or
     * BACKGROUND_SCAN_STOPPED
     */
    @BackgroundScanStatus
    public int registerBackgroundScan(@NonNull BackgroundScanCallback backgroundScanCallback) {
        Objects.requireNonNull(backgroundScanCallback);

        try {
            // Results are posted to the main thread.
            BackgroundScanCallbackWrapper scanCallbackWrapper = new
                    BackgroundScanCallbackWrapper(backgroundScanCallback,
                    new Handler(Looper.getMainLooper()));
            // Inserted before the remote call, and rolled back if the service is null or throws
            // RemoteException. A duplicate callback throws IllegalArgumentException, which the
            // catch below does not handle, so it reaches the caller.
            if (mBackgroundScanCallbackWrappers.putIfAbsent(backgroundScanCallback,
                    scanCallbackWrapper) != null) {
                Logger2.info(TAG, "callback instance already associated with background scanning");
                throw new IllegalArgumentException(
                        "callback instance already associated with background scanning");
            }

            Logger2.info(TAG, "callback instance associated with background scanning");

            IBluetoothLeManager bluetoothLeManager = getService();
            if (bluetoothLeManager == null) {
                mBackgroundScanCallbackWrappers.remove(backgroundScanCallback);
                return BACKGROUND_SCAN_STOPPED;
            }

            return bluetoothLeManager.registerBackgroundScan(scanCallbackWrapper);
        } catch (RemoteException e) {
            mBackgroundScanCallbackWrappers.remove(backgroundScanCallback);
            e.printStackTrace();
        }
        return BACKGROUND_SCAN_STOPPED;
    }

    /**
     * Unregister the callback for app background scanning.
     *
     * @param backgroundScanCallback Background scan status and search result callback.
     * @return Background scanning status, which can be: BACKGROUND_SCAN_SUCCESS or:
     * BACKGROUND_SCAN_STOPPED
     */
    @BackgroundScanStatus
    public int unregisterBackgroundScan(@NonNull BackgroundScanCallback backgroundScanCallback) {
        Objects.requireNonNull(backgroundScanCallback);

        try {
            // The local entry is removed even if the service turns out to be unavailable. For an
            // unknown callback a fresh wrapper is built so the remote call is still made.
            BackgroundScanCallbackWrapper scanCallbackWrapper =
                    mBackgroundScanCallbackWrappers.remove(backgroundScanCallback);
            if (scanCallbackWrapper == null) {
                scanCallbackWrapper =
                        new BackgroundScanCallbackWrapper(
                                backgroundScanCallback, new Handler(Looper.getMainLooper()));
            }

            IBluetoothLeManager bluetoothLeManager = getService();
            if (bluetoothLeManager == null) {
                return BACKGROUND_SCAN_STOPPED;
            }

            return bluetoothLeManager.unregisterBackgroundScan(scanCallbackWrapper);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return BACKGROUND_SCAN_STOPPED;
    }

    /**
     * clear all dynamic app configured for background scan.
     *
     * @return app filter status or error code.
     */
    @AppFilterAction
    public int clearDynamicAppFilter() {

        try {
            IBluetoothLeManager bluetoothLeManager = getService();
            if (bluetoothLeManager == null) {
                return APP_FILTER_STATUS_ERROR;
            }
            return bluetoothLeManager.clearDynamicAppFilter();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return APP_FILTER_STATUS_ERROR;
    }

    /**
     * add appIds into BLE background scan filter list.
     *
     * @param appIds the app id list.
     * @return app filter status or error code.
     */
    @AppFilterAction
    public int addBgScanAppFilter(int scene, int[] appIds, boolean granted) {

        try {
            IBluetoothLeManager bluetoothLeManager = getService();
            if (bluetoothLeManager == null) {
                return APP_FILTER_STATUS_ERROR;
            }

            return bluetoothLeManager.addAppFilter(scene, appIds, granted);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return APP_FILTER_STATUS_ERROR;
    }

    /**
     * remove appIds from the background scan filter list.
     *
     * @param appIds the app id list.
     * @return app filter status or error code.
     */
    @AppFilterAction
    public int removeBgScanAppFilter(int scene, int[] appIds, boolean granted) {

        try {
            IBluetoothLeManager bluetoothLeManager = getService();
            if (bluetoothLeManager == null) {
                return APP_FILTER_STATUS_ERROR;
            }

            return bluetoothLeManager.removeAppFilter(scene, appIds, granted);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return APP_FILTER_STATUS_ERROR;
    }

    /**
     * get current status of advertising.
     *
     * @return advertising status.
     */
    @AdvertisingStatus
    public int getAdvertiseStatus() {

        try {
            IBluetoothLeManager bluetoothLeManager = getService();
            if (bluetoothLeManager == null) {
                return ADVERTISE_STOPPED;
            }

            return bluetoothLeManager.getAdvertisingStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ADVERTISE_STOPPED;
    }

    /**
     * Set bluetooth advertising mode in screen off mode
     *
     * @param mode the advertising mode
     */
    public void setAdvMode(int mode) {

        try {
            IBluetoothLeManager bluetoothLeManager = getService();
            if (bluetoothLeManager == null) {
                return;
            }

            bluetoothLeManager.setAdvModeScreenOff(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @AdvertisingStatus
    public int startAdvertisingSet(@NonNull AdvertisingSetParameters parameters,
                                   @Nullable AdvertiseData advertiseData,
                                   @Nullable AdvertiseData scanResponse,
                                   @Nullable PeriodicAdvertisingParameters periodicParameters,
                                   @Nullable AdvertiseData periodicData,
                                   int duration,
                                   int maxExtendedAdvertisingEvents,
                                   @NonNull AdvertisingSetCallback advertisingSetCallback) {

        Objects.requireNonNull(parameters);
        Objects.requireNonNull(advertisingSetCallback);

        try {
            AdvertisingSetCallbackWrapper wrapper = new
                    AdvertisingSetCallbackWrapper(advertisingSetCallback,
                    new Handler(Looper.getMainLooper()));

            // Checked before putIfAbsent, so a null service leaves the map unchanged. A duplicate
            // callback throws before any remote call.
            IBluetoothLeManager bluetoothLeManager = getService();
            if (bluetoothLeManager == null) {
                Logger2.debug(TAG, "startAdvertisingSet, bluetoothLeManager == null");
                return ADVERTISE_STOPPED;
            }

            if (mAdvertisingSetCallbackWrappers.putIfAbsent(advertisingSetCallback, wrapper)
                    != null) {
                throw new IllegalArgumentException(
                        ADVERTISE_EXCEPTION_CALLBACK_ALREADY_ASSOCIATED);
            }

            @AdvertisingStatus int startAdvResult =
                    bluetoothLeManager.startAdvertisingSet(parameters,
                            advertiseData, scanResponse,
                            periodicParameters, periodicData,
                            duration,
                            maxExtendedAdvertisingEvents,
                            wrapper);
            // On any other status, the local entry is removed and a stop is sent for the same
            // callback. The original status is still returned.
            if (startAdvResult != ADVERTISE_SUCCESS &&
                    startAdvResult != ADVERTISE_FAILED_ALREADY_STARTED_IN_IDM) {
                Logger2.debug(TAG, "startAdvResult is " + startAdvResult);
                stopAdvertisingSet(advertisingSetCallback);
            }

            return startAdvResult;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ADVERTISE_STOPPED;
    }

    @AdvertisingStatus
    public int stopAdvertisingSet(@NonNull AdvertisingSetCallback advertisingSetCallback) {
        Objects.requireNonNull(advertisingSetCallback);

        try {
            // The local entry is removed even if the service turns out to be unavailable. For an
            // unknown callback a fresh wrapper is built so the remote stop is still sent.
            AdvertisingSetCallbackWrapper advertiseCallbackWrapper =
                    mAdvertisingSetCallbackWrappers.remove(advertisingSetCallback);
            if (advertiseCallbackWrapper == null) {
                advertiseCallbackWrapper = new
                        AdvertisingSetCallbackWrapper(advertisingSetCallback,
                        new Handler(Looper.getMainLooper()));
            }

            IBluetoothLeManager bluetoothLeManager = getService();
            if (bluetoothLeManager == null) {
                Logger2.debug(TAG, "stopAdvertisingSet, bluetoothLeManager == null");
                return ADVERTISE_STOPPED;
            }

            return
                    bluetoothLeManager.stopAdvertisingSet(advertiseCallbackWrapper);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ADVERTISE_STOPPED;
    }

    /**
     * Source-retention lint constraints only; nothing checks these values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(
            prefix = {"BACKGROUND_SCAN_"},
            value = {
                    BACKGROUND_SCAN_STOPPED,
                    BACKGROUND_SCAN_SUCCESS
            })
    public @interface BackgroundScanStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(
            prefix = {"APP_FILTER_STATUS"},
            value = {
                    APP_FILTER_STATUS_ERROR,
                    APP_FILTER_STATUS_ADD,
                    APP_FILTER_STATUS_REMOVE,
                    APP_FILTER_STATUS_CLEAR
            })
    public @interface AppFilterAction {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(
            prefix = {"ADVERTISE_"},
            value = {
                    ADVERTISE_STOPPED,
                    ADVERTISE_SUCCESS,
                    ADVERTISE_FAILED_DATA_TOO_LARGE,
                    ADVERTISE_FAILED_TOO_MANY_ADVERTISERS,
                    ADVERTISE_FAILED_ALREADY_STARTED,
                    ADVERTISE_FAILED_INTERNAL_ERROR,
                    ADVERTISE_FAILED_FEATURE_UNSUPPORTED,
                    ADVERTISE_FAILED_ALREADY_STARTED_IN_IDM
            }
    )
    public @interface AdvertisingStatus {
    }

    /**
     * Returns the live synchronized map, not a copy. Iterating over it requires synchronizing on
     * the map.
     */
    public Map<AdvertisingSetCallback, AdvertisingSetCallbackWrapper>
    getAdvertisingSetCallbackWrappers() {
        return mAdvertisingSetCallbackWrappers;
    }

    /**
     * background scan callback.
     */
    public class BackgroundScanCallbackWrapper extends IBackgroundScanCallback.Stub {
        @NonNull
        private final BackgroundScanCallback mCallback;
        @NonNull
        private final Handler mBackgroundHandler;

        private BackgroundScanCallbackWrapper(@NonNull BackgroundScanCallback callback,
                                              @NonNull Handler backgroundHandler) {
            mCallback = callback;
            mBackgroundHandler = backgroundHandler;
        }

        /**
         * Binder calls arrive on a binder thread. Posting delivers them on the handler's thread,
         * which is the main looper for every wrapper made here.
         */
        @Override
        public void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi, MiConnectAdvData data) {
            mBackgroundHandler.post(() -> mCallback.onDeviceFound(bluetoothDevice, rssi, data));
        }

        @Override
        public void onUwbDeviceFound(BluetoothDevice bluetoothDevice, int rssi,
                                     byte[] manufacturerData) {
            mBackgroundHandler.post(() ->
                    mCallback.onUwbDeviceFound(bluetoothDevice, rssi, manufacturerData));
        }
    }

    /**
     * Forwards advertising events to the caller's callback and removes its own map entry when
     * advertising ends.
     */
    public class AdvertisingSetCallbackWrapper extends IAdvertisingSetCallback.Stub {

        @NonNull
        private final AdvertisingSetCallback mCallback;
        @NonNull
        private final Handler mAdvHandler;

        private AdvertisingSetCallbackWrapper(@NonNull AdvertisingSetCallback callback,
                                              @NonNull Handler handler) {
            mCallback = callback;
            mAdvHandler = handler;
        }

        /**
         * Removes the entry before calling the caller, so the callback can be reused from inside
         * onAdvertisingSetStopped. This runs on whatever thread calls it.
         */
        void notifyAdvertisingSetStopped() {
            mAdvertisingSetCallbackWrappers.remove(mCallback);

            mCallback.onAdvertisingSetStopped();
        }

        @Override
        public void onAdvertisingSetStarted(int status) {
            mAdvHandler.post(() -> {
                // A failed start drops the entry so the same callback can start again. A
                // successful start keeps it until stopped.
                if (status != ADVERTISE_SUCCESS) {
                    mAdvertisingSetCallbackWrappers.remove(mCallback);
                }
                mCallback.onAdvertisingSetStarted(status);
            });
        }

        @Override
        public void onAdvertisingSetStopped() {
            // Posted so the map removal and the caller notification both run on the handler's
            // thread.
            mAdvHandler.post(this::notifyAdvertisingSetStopped);
        }
    }
}
