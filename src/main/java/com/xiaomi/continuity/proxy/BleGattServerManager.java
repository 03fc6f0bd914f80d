/*
 * Client-side singleton that forwards GATT-server requests (disconnecting a client, notifying an
 * attribute, registering and unregistering callbacks) to a remote IBleGattServerManager binder
 * fetched by name from ProxyServiceManager. Each registered callback is wrapped in a binder stub
 * that reposts incoming events onto a shared background handler thread, so caller callbacks run
 * off the binder thread in the order they were posted. The callback-to-wrapper map is the shared
 * state: registration adds to it before the remote call, and unregistration removes from it and
 * stops the thread once the map is empty. When the proxy binder dies, every wrapper is told, and
 * one second later, on the main looper, all wrappers still in the map are registered again with a
 * freshly fetched service.
 */
package com.xiaomi.continuity.proxy;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.ble3.Logger2;

public class BleGattServerManager {

    static private final String TAG = "BleGattServerManager";

    @NonNull
    private final ProxyServiceManager mProxyManager;

    /**
     * Milliseconds, as passed to postDelayed, between a binder death and re-registering the
     * callbacks.
     */
    private final static int RE_BIND_DELAY = 1000;

    /**
     * Read and replaced only inside the synchronized getService, which fetches it again whenever
     * it is null or its binder no longer answers.
     */
    @Nullable
    private IBleGattServerManager mService;

    /**
     * Keyed by the caller's callback, so each callback has at most one wrapper. Iterating a
     * synchronized map still needs the map's own lock, which the death listener takes.
     */
    private final @NonNull Map<BleGattServerCallback, BleGattServerCallbackWrapper>
            mBleGattServerCallbackWrapper = Collections.synchronizedMap(new HashMap<>());

    /**
     * Replaced on every register call with a handler on the current thread's looper; wrappers that
     * already exist keep the handler they were built with.
     */
    @Nullable Handler mServerCallbackHandler;

    /**
     * Not started until the first registration, and swapped for a fresh, unstarted thread after
     * quitSafely, because a Thread cannot be started twice.
     */
    @NonNull
    HandlerThread mServerCallbackHandlerThread = new HandlerThread("mServerCallbackHandlerThread");


    /**
     * Notifies all callbacks that the proxy died and registers them again after a delay.
     */
    @NonNull
    ProxyServiceLifecycleListener mProxyDiedListener = new ProxyServiceLifecycleListener() {
        @Override
        public void onBinderDied() {
            // Locking the map keeps register and unregister from changing it while the loop runs.
            synchronized (mBleGattServerCallbackWrapper) {
                for (Map.Entry<?, BleGattServerCallbackWrapper> item : mBleGattServerCallbackWrapper.entrySet()) {
                    BleGattServerCallbackWrapper sip = item.getValue();
                    sip.onProxyDied();
                }
            }

            // Re-registration runs later on the main thread, RE_BIND_DELAY (1000 ms) after the
            // death notice.
            new Handler(Looper.getMainLooper()).postDelayed(() -> invokeBinderDied(), RE_BIND_DELAY);
        }

        private void invokeBinderDied() {
            Logger2.error(TAG, "binder died, register server callback again");
            // The cached binder now fails isBinderAlive or pingBinder, so getService asks
            // ProxyServiceManager for a new one.
            IBleGattServerManager sec = BleGattServerManager.this.getService();
            if (sec == null) {
                Logger2.error(TAG, "register server callback again, but can not get service");
                return;
            }
            synchronized (mBleGattServerCallbackWrapper) {
                for (Map.Entry<?, BleGattServerCallbackWrapper> item : mBleGattServerCallbackWrapper.entrySet()) {
                    try {
                        // A failure for one wrapper is printed and the loop goes on with the rest.
                        sec.registerServerCallback(item.getValue());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * The death listener is added once for the life of this object.
     */
    public BleGattServerManager(@NonNull Context context) {
        mProxyManager = ProxyServiceManager.getInstance(context);
        mProxyManager.addServiceListener(mProxyDiedListener);
    }

    @SuppressLint("StaticFieldLeak")
    private static volatile BleGattServerManager sInstance;

    /**
     * Get a static instance of {@link BleGattServerManager}
     *
     * @return {@link BleGattServerManager} instance
     */
    public static synchronized BleGattServerManager getInstance(Context context) {
        // Only the application context is passed on, so the long-lived instance does not keep a
        // shorter-lived context reachable.
        if (sInstance == null) {
            sInstance = new BleGattServerManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Get current Bluetooth service.
     */
    @Nullable
    private synchronized IBleGattServerManager getService() {
        // If ProxyServiceManager returns no binder, asInterface yields null and each caller logs
        // and drops its request.
        if (mService == null || !mService.asBinder().isBinderAlive()
                || !mService.asBinder().pingBinder()) {
            mService = IBleGattServerManager.Stub.asInterface(mProxyManager.getService(
                    "ble_gatt_server"));
        }
        return mService;
    }


    /**
     * A null id throws before any remote work. A missing service drops the call with a warning,
     * and a RemoteException is printed rather than rethrown.
     */
    public void disconnectClient(@NonNull String clientDeviceId) {
        Logger2.debug(TAG, "disconnectClient enter");
        Objects.requireNonNull(clientDeviceId);
        IBleGattServerManager service = getService();
        if (service == null) {
            Logger2.warn(TAG, "disconnect client, but can not get service");
            return;
        }
        try {
            service.disconnectClient(clientDeviceId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as disconnectClient: all three arguments are checked for null, then the call is
     * forwarded or dropped.
     */
    public void notifyAttributeAsync(@NonNull String serviceUuid, @NonNull String characteristic,
                                     @NonNull byte[] params) {
        Logger2.debug(TAG, "notifyAttributeAsync enter");
        Objects.requireNonNull(serviceUuid);
        Objects.requireNonNull(characteristic);
        Objects.requireNonNull(params);

        IBleGattServerManager service = getService();
        if (service == null) {
            Logger2.warn(TAG, "notifyAttributeAsync, but can not get service");
            return;
        }
        try {
            service.notifyAttributeAsync(serviceUuid, characteristic, params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void registerBleGattServerCallback(@NonNull BleGattServerCallback bleGattServerCallback) {
        Logger2.debug(TAG, "registerBleGattServerCallback enter");
        Objects.requireNonNull(bleGattServerCallback);

        BleGattServerCallbackWrapper wrapper;
        // Shares the lock with getService and the unregister cleanup, so thread start and
        // replacement cannot interleave.
        synchronized (this) {
            // After an unregister the thread is a new, unstarted one in state NEW and is only
            // started here; the TERMINATED branch covers a thread that has already quit.
            if (!mServerCallbackHandlerThread.isAlive()) {
                // A quit thread cannot be started again
                if (mServerCallbackHandlerThread.getState() == Thread.State.TERMINATED) {
                    mServerCallbackHandlerThread = new HandlerThread("mServerCallbackHandlerThread");
                }
                mServerCallbackHandlerThread.start();
            }
            // getLooper blocks until the started thread has prepared its looper.
            mServerCallbackHandler = new Handler(mServerCallbackHandlerThread.getLooper());
            wrapper = new BleGattServerCallbackWrapper(bleGattServerCallback, mServerCallbackHandler);

            // If the callback is already present, it keeps its original wrapper. The new wrapper
            // is discarded and no remote call is made, so registering twice does nothing more.
            if (mBleGattServerCallbackWrapper.putIfAbsent(bleGattServerCallback, wrapper) != null) {
                return;
            }
        }

        // The map entry stays even when no service is found or the remote call fails; only a later
        // binder death re-registers it.
        IBleGattServerManager service = getService();
        if (service == null) {
            Logger2.warn(TAG, "registerBleGattServerCallback, but can not get service");
            return;
        }

        try {
            service.registerServerCallback(wrapper);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unRegisterBleGattServerCallback(@NonNull BleGattServerCallback bleGattServerCallback) {
        Logger2.debug(TAG, "unRegisterBleGattServerCallback enter");
        Objects.requireNonNull(bleGattServerCallback);

        // Removing the entry first means a re-registration after a binder death no longer sees
        // this wrapper.
        BleGattServerCallbackWrapper wrapper =
                mBleGattServerCallbackWrapper.remove(bleGattServerCallback);
        if (wrapper == null) {
            // An unknown callback, or one unregistered twice, throws instead of being ignored.
            throw new IllegalArgumentException("try to unRegister an un exist callback");
        }
        try {
            IBleGattServerManager service = getService();
            if (service != null) {
                service.unRegisterServerCallback(wrapper);
            } else {
                Logger2.debug(TAG, "unRegisterBleGattServerCallback, but can not get service");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a RemoteException. The thread stops once the last callback is
            // removed, and quitSafely() lets already-queued callbacks finish first. A new thread
            // is created here and started by the next register call.
            synchronized (this) {
                // With two callbacks registered and one removed, the map still holds one entry, so
                // the thread keeps running. The isAlive check skips a thread that was never
                // started.
                if (mBleGattServerCallbackWrapper.isEmpty()  && mServerCallbackHandlerThread.isAlive()) {
                    mServerCallbackHandlerThread.quitSafely();
                    mServerCallbackHandlerThread = new HandlerThread("mServerCallbackHandlerThread");
                }
            }
        }
    }

    /**
     * Binder stub handed to the remote service. Each event method logs and posts to mHandler, so
     * the binder thread returns at once and mCallback runs on the handler thread.
     */
    public class BleGattServerCallbackWrapper extends IBleGattServerCallback.Stub {
        @NonNull
        final BleGattServerCallback mCallback;

        private BleGattServerCallbackWrapper(@NonNull BleGattServerCallback callback, @NonNull Handler handler) {
            mCallback = callback;
            mHandler = handler;
        }

        @NonNull
        private final Handler mHandler;

        @Override
        public void onWriteRequest(String serviceUuid, String characteristic, byte[] bytes)
                throws RemoteException {
            Logger2.debug(TAG, "onWriteRequest enter");
            mHandler.post(()-> {
                mCallback.onWriteRequest(serviceUuid, characteristic, bytes);
            });

        }

        @Override
        public void onNotificationSent(String deviceId, int status) throws RemoteException {
            Logger2.debug(TAG, "onNotificationSent enter");
            mHandler.post(()-> {
                mCallback.onNotificationSent(deviceId, status);
            });

        }

        @Override
        public void onClientDisconnected(String deviceId) throws RemoteException {
            Logger2.debug(TAG, "onClientDisconnected enter");
            mHandler.post(()-> {
                mCallback.onClientDisconnected(deviceId);
            });
        }

        @Override
        public void onClientConnected(BluetoothDevice device) throws RemoteException {
            Logger2.debug(TAG, "onClientConnected enter");
            mHandler.post(()-> {
                mCallback.onClientConnected(device);
            });
        }

        public void onProxyDied() {
            mHandler.post(mCallback::onProxyDied);
        }
    }
}
