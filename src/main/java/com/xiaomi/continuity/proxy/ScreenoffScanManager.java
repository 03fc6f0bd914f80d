/*
 * Client side of the remote screen-off scan service, which it looks up by name through
 * ProxyServiceManager. Each app callback is wrapped in a binder stub and stored in a map before
 * the stub is sent to the service. Found devices come back through the stub and are reposted to
 * the main thread. When the proxy binder dies, a re-registration of every stored stub is scheduled
 * on the main thread. Each service call returns the service's own code, or SCREENOFF_SCAN_STOPPED
 * when the service cannot be reached or the call throws.
 */
package com.xiaomi.continuity.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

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

public class ScreenoffScanManager {

    @SuppressLint("StaticFieldLeak")
    private static volatile ScreenoffScanManager sInstance;

    /**
     * A single shared instance lets removeCallbacks cancel a pending run. For example, binder
     * deaths at 0 s and 0.5 s produce one re-registration, at 1.5 s.
     */
    private final Runnable mBinderDeathRunnable = () -> reregisterBackgroundScans();

    /**
     * Maps each app callback to the stub sent to the service; these are the entries re-sent after
     * a binder death. It is also locked directly to make check-then-put one step.
     */
    private final Map<ScreenoffScanCallback, ScreenoffScanCallbackWrapper> mScreenoffScanCallbackWrappers =
            Collections.synchronizedMap(new HashMap<>());

    @NonNull
    private final ProxyServiceManager mProxyManager;

    public static final int SCREENOFF_SCAN_SUCCESS = 0;
    public static final int SCREENOFF_SCAN_STOPPED = 1;

    @Nullable
    private IScreenoffScanManager mService;

    @NonNull
    private final Handler mHandler;


    public static synchronized ScreenoffScanManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScreenoffScanManager(context.getApplicationContext());
        }

        return sInstance;
    }

    private static final String TAG = "ProxyService.ScreenoffScanManager";

    /**
     * Each construction adds another listener to the shared ProxyServiceManager. Only binder death
     * is handled.
     */
    public ScreenoffScanManager(@NonNull Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        mProxyManager = ProxyServiceManager.getInstance(context);
        mProxyManager.addServiceListener(new ProxyServiceLifecycleListener() {
            @Override
            public void onBinderDied() {
                mHandler.removeCallbacks(mBinderDeathRunnable);
                mHandler.postDelayed(mBinderDeathRunnable, 1000L);
                Logger2.info(TAG, "ScreenoffScanManager onBinderDied");
            }
        });
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenoffScanStatus {}


    /**
     * Synchronized, so concurrent callers share one lookup. The cached proxy is kept only while
     * its binder is alive and answers a ping. Otherwise it is fetched again by name, which can
     * block for about three seconds and can leave it null.
     */
    private synchronized IScreenoffScanManager getService() {

        if (mService == null || !mService.asBinder().isBinderAlive() || !mService.asBinder().pingBinder()) {
            mService = IScreenoffScanManager.Stub.asInterface(mProxyManager.getService("scrrenoff_scan"));
            Logger2.debug(TAG, "IScreenoffScanManager getService " + (mService == null));
        }

        Logger2.debug(TAG, "IScreenoffScanManager getService "+ (mService == null));
        return mService;
    }

    /**
     * The map is snapshotted and cleared, then each wrapper is put back before its remote
     * registration and removed again if that throws. If the service is unreachable, the current
     * wrapper is removed and the method returns, so wrappers later in the snapshot are not put
     * back.
     */
    void reregisterBackgroundScans() {
        ArrayList<ScreenoffScanCallbackWrapper> callbacks;

        callbacks = new ArrayList<>(mScreenoffScanCallbackWrappers.values());
        mScreenoffScanCallbackWrappers.clear();
        for (ScreenoffScanCallbackWrapper callbackWrapper : callbacks) {
            try {
                // After the clear, a previous value can only come from a registration made in the
                // meantime.
                if (mScreenoffScanCallbackWrappers.put(callbackWrapper.mCallback, callbackWrapper) != null) {
                    Logger2.warn(TAG, "callback instance already associated with background scanning");
                }

                Logger2.info(TAG, "register background scanning ScreenoffScanManager onBinderDied");
                IScreenoffScanManager service = getService();
                if (service == null) {
                    mScreenoffScanCallbackWrappers.remove(callbackWrapper.mCallback);
                    return;
                }

                service.registerScreenoffScan(callbackWrapper);
            } catch (RemoteException e) {
                Logger2.error(TAG, "ScreenoffScanManager registerScreenoffScan onBinderDied");
                mScreenoffScanCallbackWrappers.remove(callbackWrapper.mCallback);
                e.printStackTrace();
            }
        }
    }


    /**
     * An unreachable service or a thrown RemoteException both give SCREENOFF_SCAN_STOPPED.
     */
    public int getScreenoffScanStatus() {
        try {
            IScreenoffScanManager service = this.getService();
            if (service == null) {
                return ScreenoffScanManager.SCREENOFF_SCAN_STOPPED;
            }
            return service.getScreenoffScanStatus();
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
        return ScreenoffScanManager.SCREENOFF_SCAN_STOPPED;
    }

    public int reStartScreenoffScan() {
        try {
            IScreenoffScanManager service = this.getService();
            if (service == null) {
                return ScreenoffScanManager.SCREENOFF_SCAN_STOPPED;
            }
            return service.reStartScreenoffScan();
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
        return ScreenoffScanManager.SCREENOFF_SCAN_STOPPED;
    }

    /**
     * A callback that is already registered throws IllegalArgumentException. The entry is stored
     * before the remote call and removed if the service is missing or the call throws. A failure
     * code returned by the service itself leaves the entry in place.
     */
    public int registerScreenoffScan(ScreenoffScanCallback callback) {
        Objects.requireNonNull(callback);

        try {
            ScreenoffScanCallbackWrapper callbackWrapper =
                    new ScreenoffScanCallbackWrapper(callback, new Handler(Looper.getMainLooper()));
            // Holding the map's own lock keeps another thread from registering the same callback
            // between the check and the put.
            synchronized (mScreenoffScanCallbackWrappers) {
                if (mScreenoffScanCallbackWrappers.containsKey(callback)) {
                    throw new IllegalArgumentException("callback instance already associated with "
                            + "SCREENOFF scanning");
                }
                mScreenoffScanCallbackWrappers.put(callback, callbackWrapper);
            }

            IScreenoffScanManager service = this.getService();
            if (service == null) {
                mScreenoffScanCallbackWrappers.remove(callback);
                return SCREENOFF_SCAN_STOPPED;
            }

            return service.registerScreenoffScan(callbackWrapper);
        } catch (RemoteException e3) {
            mScreenoffScanCallbackWrappers.remove(callback);
            e3.printStackTrace();
        }
        return SCREENOFF_SCAN_STOPPED;
    }



    /**
     * The local entry is dropped even when the service is unreachable or the call throws; both
     * cases return SCREENOFF_SCAN_STOPPED.
     */
    public int unregisterScreenoffScan(ScreenoffScanCallback callback) {
        Objects.requireNonNull(callback);

        try {
            // take the wrapper of the earlier registration, or make a new one for this callback
            ScreenoffScanCallbackWrapper callbackWrapper =
                    mScreenoffScanCallbackWrappers.remove(callback);
            if (callbackWrapper == null) {
                callbackWrapper =
                        new ScreenoffScanCallbackWrapper(callback, new Handler(Looper.getMainLooper()));
            }

            IScreenoffScanManager service = this.getService();
            if (service != null) {
                return service.unregisterScreenoffScan(callbackWrapper);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return SCREENOFF_SCAN_STOPPED;
    }



    /**
     * Passes the three arguments unchanged to updateScreenOffScanConfig and returns its result.
     */
    public int updateMisSharedPreference(int scanState, String name, int value) {
        try {
            IScreenoffScanManager service = this.getService();
            if (service == null) {
                return ScreenoffScanManager.SCREENOFF_SCAN_STOPPED;
            }
            return service.updateScreenOffScanConfig(scanState, name, value);
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
        return SCREENOFF_SCAN_STOPPED;
    }

    /**
     * The binder stub handed to the service. As an inner class it also references this manager.
     */
    public class ScreenoffScanCallbackWrapper extends IScreenoffScanCallback.Stub {

        @NonNull
        private final ScreenoffScanCallback mCallback;

        @NonNull
        private final Handler mScreenoffHandler;

        private ScreenoffScanCallbackWrapper(@NonNull ScreenoffScanCallback callback, @NonNull  Handler handler) {
            mCallback = callback;
            mScreenoffHandler = handler;
        }

        /**
         * The event is reposted to the handler, so the app callback runs on that handler's looper,
         * which is the main looper for every wrapper made in this class.
         */
        @Override
        public void onScreenoffScanDeviceFound(BluetoothDevice regDevice,
                                               MiConnectAdvData displayData) {
            mScreenoffHandler.post(() ->
                    mCallback.onDeviceFound(regDevice, displayData));
        }
    }
}
