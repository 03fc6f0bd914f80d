/*
 * Wraps a bound Android service that runs nearby Bluetooth LE scans for this package. A caller
 * gets the shared client from getInstance, then calls initSdk with a DiscoveryCallback, which
 * binds the service. Once the connection arrives, the callback hears state 0 and scan calls can
 * reach the service. One lock guards apiService across the connection callbacks and the scan
 * calls. clearUp stops the scan, unbinds and drops the singleton.
 */
package com.xiaomi.mms.nearby.discovery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.util.Log;

import app.analytics.ErrorLog;

import com.android.bluetooth.ble.app.MiuiNearbyApiV2;
import com.android.bluetooth.ble.app.MiuiNearbyScanCallbackV2Stub;

import java.util.concurrent.CopyOnWriteArrayList;

public final class DiscoveryClient {
    /**
     * Singleton slot; getInstance fills it and clearUp resets it to null.
     */
    public static DiscoveryClient instance;
    public DiscoveryCallback callback;
    public final ApiServiceConnection connection = new ApiServiceConnection();
    public final Context context;
    /**
     * Null until onServiceConnected and again after a disconnect or clearUp; each scan call checks
     * it under the lock and returns a failure value while it is null.
     */
    public MiuiNearbyApiV2 apiService;
    public final Object lock = new Object();
    /**
     * Binder object handed to startScan so the service can call back; rebuilt on connect if a
     * disconnect or clearUp cleared it.
     */
    public ScanCallback2 scanCallback;

    public final class ScanCallback2 extends MiuiNearbyScanCallbackV2Stub {
        public final DiscoveryClient client = DiscoveryClient.this;

        public ScanCallback2() {
            // Registering the descriptor lets queryLocalInterface on this binder return the object
            // itself when caller and service share a process.
            attachInterface(this, "com.android.bluetooth.ble.app.IMiuiNearbyScanCallbackV2");
        }
    }

    final class ApiServiceConnection implements ServiceConnection {
        ApiServiceConnection() {
        }

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d("DiscoveryClient", "onServiceConnected: ");
            synchronized (DiscoveryClient.this.lock) {
                MiuiNearbyApiV2 api;
                if (iBinder == null) {
                    api = null;
                } else {
                    // An in-process binder answers with the service object itself, so it is used
                    // directly with no proxy.
                    IInterface localInterface = iBinder.queryLocalInterface("com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2");
                    if (localInterface != null && localInterface instanceof MiuiNearbyApiV2) {
                        api = (MiuiNearbyApiV2) localInterface;
                    } else {
                        // Binder lives in another process: wrap it in a proxy
                        MiuiNearbyApiV2.MiuiNearbyApiV2Stub.MiuiNearbyApiV2Proxy proxy = new MiuiNearbyApiV2.MiuiNearbyApiV2Stub.MiuiNearbyApiV2Proxy();
                        proxy.remote = iBinder;
                        api = proxy;
                    }
                }
                DiscoveryClient.this.apiService = api;
                // onServiceDisconnected nulls scanCallback, so a reconnect needs a new one before
                // startScan can pass it.
                if (DiscoveryClient.this.scanCallback == null) {
                    DiscoveryClient.this.scanCallback = new ScanCallback2();
                }
                DiscoveryCallback currentCallback = DiscoveryClient.this.callback;
                if (currentCallback != null) {
                    // 0 matches STATE_OK; this call runs while the lock is held, so a callback
                    // that calls setNearbyScanConfig re-enters the lock, which Java monitors allow
                    // on the same thread.
                    currentCallback.onSdkState(0);
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Log.d("DiscoveryClient", "onServiceDisconnected: ");
            synchronized (DiscoveryClient.this.lock) {
                if (DiscoveryClient.this.apiService != null) {
                    DiscoveryClient.this.apiService = null;
                    DiscoveryClient.this.scanCallback = null;
                }
            }
            DiscoveryCallback currentCallback = DiscoveryClient.this.callback;
            if (currentCallback != null) {
                // 1 matches STATE_NOT_OK, reported outside the lock even when apiService was
                // already null.
                currentCallback.onSdkState(1);
            }
        }
    }

    public DiscoveryClient(Context context) {
        new CopyOnWriteArrayList<>();
        Log.d("DiscoveryClient", " construct ");
        this.context = context;
        this.scanCallback = new ScanCallback2();
    }

    /** The shared client; clearUp drops it, so the next call builds a fresh one. */
    public static synchronized DiscoveryClient getInstance(Context context) {
        if (instance == null) {
            instance = new DiscoveryClient(context);
        }
        return instance;
    }

    /** Keeps the callback and binds the nearby service; the callback hears onSdkState once bound. */
    public final void initSdk(DiscoveryCallback discoveryCallback) {
        // The callback is stored before binding so the connection handler finds it when it reports
        // state 0.
        this.callback = discoveryCallback;
        bindApiService();
    }

    /**
     * Starts this package's nearby scan for the service uuid and the masked manufacturer data.
     * Returns the service's answer, or -1 when not connected or the call fails.
     */
    public final int setNearbyScanConfig(ParcelUuid uuid, int manufacturerId, byte[] data, byte[] dataMask) {
        synchronized (this.lock) {
            if (this.apiService == null) {
                Log.d("DiscoveryClient", "mApiService = null ");
                return -1;
            }
            try {
                // The uuid is sent as its string form, so a null uuid throws NullPointerException
                // rather than returning -1; the last two arguments are passed as null.
                return this.apiService.startScan(this.scanCallback, this.context != null ? this.context.getOpPackageName() : "",
                        manufacturerId, data, dataMask, uuid.toString(), null, null);
            } catch (RemoteException e) {
                Log.e("DiscoveryClient", "Exception: " + e.toString());
                return -1;
            }
        }
    }

    /**
     * Asks the service whether this package is still scanning and returns that answer, without
     * changing the scan; false when unbound or when the binder call throws.
     */
    public final boolean clearNearbyScanConfig() {
        synchronized (this.lock) {
            if (this.apiService == null) {
                Log.d("DiscoveryClient", "mApiService = null ");
                return false;
            }
            try {
                String emptyPackageName = "";
                boolean isScanning = this.apiService.isScanning(this.context != null ? this.context.getOpPackageName() : emptyPackageName);
                Log.d("DiscoveryClient", "clearNearbyScanConfig  RESULT: " + isScanning);
                return isScanning;
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e("DiscoveryClient", "Exception: " + e.toString());
                return false;
            }
        }
    }

    public final boolean bindApiService() {
        try {
            Intent intent = new Intent();
            intent.setAction("miui.bluetooth.mible.MiuiNearbyApiServiceForNearby");
            intent.setPackage("com.xiaomi.bluetooth");
            // No BIND_AUTO_CREATE flag is given, so Android delivers the connection only while the
            // service already exists. A false return or a caught exception leaves the callback
            // with no state report.
            return this.context.bindService(intent, this.connection, Context.BIND_WAIVE_PRIORITY);
        } catch (Exception e) {
            ErrorLog.logException(e, new StringBuilder("Exception: "), "DiscoveryClient");
            return false;
        }
    }

    /**
     * Tears down in order: scanning query, stopScan while still bound, unbind, then clearing
     * fields and the singleton; afterwards getInstance builds a new client rather than reusing
     * this one.
     */
    public final void clearUp() {
        Log.d("DiscoveryClient", "clearUp");
        clearNearbyScanConfig();
        synchronized (this.lock) {
            if (this.apiService == null) {
                Log.d("DiscoveryClient", "mApiService = null ");
            } else {
                try {
                    String emptyPackageName = "";
                    // stopScan has to run before unbinding, since afterwards the service reference
                    // is dropped and the scan cannot be stopped from here.
                    Log.d("DiscoveryClient", "clearNearbyConnectionConfig  RESULT: " + this.apiService.stopScan(this.context != null ? this.context.getOpPackageName() : emptyPackageName));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log.e("DiscoveryClient", "Exception: " + e.toString() + e.toString());
                }
            }
        }
        try {
            Log.d("DiscoveryClient", "unbind Service");
            // unbindService throws IllegalArgumentException when the connection was never bound;
            // it is caught and only logged so the cleanup still finishes.
            this.context.unbindService(this.connection);
        } catch (Exception e2) {
            Log.e("DiscoveryClient", "Exception: " + e2.toString());
        } finally {
            if (this.apiService != null) {
                this.apiService = null;
            }
        }
        synchronized (this.lock) {
            this.apiService = null;
        }
        // With the callback gone, any later connection event reports to no one.
        this.callback = null;
        this.scanCallback = null;
        instance = null;
    }
}
