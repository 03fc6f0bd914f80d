/*
 * Client-side front for a network service discovery service, reached through ProxyServiceManager
 * under the name "nsd". It registers, updates and unregisters service announcements, and starts
 * and stops discovery of a service type. Each caller listener maps to one Binder wrapper held in a
 * synchronized map. The wrapper is what crosses to the remote INsdManager, and it reposts every
 * remote callback onto the main looper, so caller listeners run on the main thread. getService
 * re-fetches the remote whenever the cached binder is missing or dead. When the proxy service dies
 * or disconnects, releaseListeners empties both maps and tells each listener that its registration
 * or discovery has ended.
 */
package com.xiaomi.continuity.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.ble3.Logger2;

public class NsdManager {
    /**
     * Public methods return 0 for a missing service, an unknown listener or a RemoteException.
     * That value equals DISCOVERY_STOPPED and REGISTER_NOT.
     */
    public static final int DISCOVERY_FAILED_ALREADY_STARED = 2;
    public static final int DISCOVERY_FAILED_INTERNAL_ERROR = 3;
    public static final int DISCOVERY_STOPPED = 0;
    public static final int DISCOVERY_SUCCESS = 1;
    public static final int REGISTER_FAILED_ALREADY_REGISTER = 2;
    public static final int REGISTER_FAILED_INTERNAL_ERROR = 3;
    public static final int REGISTER_NOT = 0;
    public static final int REGISTER_SUCCESS = 1;
    private static final String TAG = "ProxyService.NsdManager";
    /**
     * Kept as a field so removeCallbacks can cancel a pending release before a new one is posted.
     */
    private final Runnable mBinderDeathRunnable;
    @NonNull
    private final Map<DiscoveryListener, DiscoveryListenerWrapper> mDiscoveryListenerWrappers;
    @NonNull
    private final Handler mHandler;
    @Nullable
    private INsdManager mService;
    @NonNull
    private final ProxyServiceManager mProxyManager;
    @NonNull
    private final Map<RegistrationListener, RegistrationListenerWrapper> mRegistrationListenerWrappers;
    /**
     * Volatile singleton, assigned once inside getInstance.
     */
    private static volatile NsdManager sInstance;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DiscoveryStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RegisterStatus {
    }

    public NsdManager(Context context) {
        // Each single map call is guarded by the map's own lock. releaseListeners still copies the
        // values before iterating over them.
        this.mRegistrationListenerWrappers = Collections.synchronizedMap(new HashMap());
        this.mDiscoveryListenerWrappers = Collections.synchronizedMap(new HashMap());
        this.mBinderDeathRunnable = this::releaseListeners;
        // Main-looper handler shared by every wrapper and by the death runnable, so listener
        // callbacks and the release all run on the main thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mProxyManager = ProxyServiceManager.getInstance(context);
        this.mProxyManager.addServiceListener(new ProxyServiceLifecycleListener() {
            @Override
            public void onBinderDied() {
                // Debounce: release all listeners shortly after the proxy service goes away
                mHandler.removeCallbacks(mBinderDeathRunnable);
                // Worked example: if onBinderDied fires at 0 ms and onDisconnected at 40 ms, the
                // first post is cancelled and a single release runs at 140 ms.
                mHandler.postDelayed(mBinderDeathRunnable, 100L);
            }

            @Override
            public void onDisconnected(@NonNull ProxyServiceManager proxyManager) {
                onBinderDied();
            }
        });
    }

    public static synchronized NsdManager getInstance(Context context) {
        NsdManager service_manager;
        synchronized (NsdManager.class) {
            if (sInstance == null) {
                // The application context is kept rather than the caller's, so holding the
                // singleton does not retain an activity.
                sInstance = new NsdManager(context.getApplicationContext());
            }
            service_manager = sInstance;
        }
        return service_manager;
    }

    private synchronized INsdManager getService() {
        // The cached binder is reused only if it is alive and answers a ping. Otherwise a fresh
        // one is fetched, and mService becomes null when ProxyServiceManager hands back no binder.
        if (this.mService == null || !this.mService.asBinder().isBinderAlive() || !this.mService.asBinder().pingBinder()) {
            this.mService = INsdManager.Stub.asInterface(this.mProxyManager.getService("nsd"));
        }
        return this.mService;
    }

    public void releaseListeners() {
        // Values are copied before clearing, so the notifications below run outside the maps. A
        // listener that registers again afterwards starts with a fresh wrapper.
        ArrayList<RegistrationListenerWrapper> registeredList = new ArrayList<>(this.mRegistrationListenerWrappers.values());
        ArrayList<DiscoveryListenerWrapper> discoverList = new ArrayList<>(this.mDiscoveryListenerWrappers.values());
        this.mRegistrationListenerWrappers.clear();
        this.mDiscoveryListenerWrappers.clear();
        // Each notification is posted to the handler, so listeners receive onServiceUnregistered
        // and onDiscoveryStopped on the main thread. The info or type comes from the wrapper, not
        // from the remote.
        registeredList.forEach(NsdManager::unregisteredCallback);
        discoverList.forEach(NsdManager::discoveryStoppedCallback);
    }

    static void unregisteredCallback(RegistrationListenerWrapper wrapper) {
        wrapper.onServiceUnregistered(wrapper.mServiceInfo);
    }

    static void discoveryStoppedCallback(DiscoveryListenerWrapper wrapper) {
        wrapper.onDiscoveryStopped(wrapper.mServiceType);
    }

    public int registerService(@NonNull NsdServiceInfo serviceInfo, @NonNull RegistrationListener listener) {
        Objects.requireNonNull(serviceInfo);
        Objects.requireNonNull(listener);
        try {
            // computeIfAbsent reuses the existing wrapper for a listener that is already
            // registered, and that wrapper keeps its first service info. Example: registering
            // listener L with info A and then with B sends B to the service, but a later release
            // reports A.
            RegistrationListenerWrapper listenerWrapper = this.mRegistrationListenerWrappers.computeIfAbsent(listener,
                    key -> new RegistrationListenerWrapper(serviceInfo, key, mHandler));
            INsdManager service = getService();
            if (service != null) {
                // The wrapper stays in the map even when the service returns a failure code, so
                // unregisterService can still remove it.
                return service.registerService(serviceInfo, listenerWrapper);
            }
            // With no service available, the wrapper has already been stored and 0 is returned.
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int unregisterService(@NonNull RegistrationListener listener) {
        Objects.requireNonNull(listener);
        try {
            // The wrapper is removed before the remote call. If the call throws or no service is
            // available, the listener is still dropped locally and will not be notified on
            // release.
            RegistrationListenerWrapper listenerWrapper = this.mRegistrationListenerWrappers.remove(listener);
            if (listenerWrapper == null) {
                Logger2.log(TAG, "listener instance not already associated with service");
                return 0;
            }
            INsdManager service = getService();
            if (service != null) {
                return service.unregisterService(listenerWrapper);
            }
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int updateService(@NonNull NsdServiceInfo serviceInfo, @NonNull RegistrationListener listener) {
        Objects.requireNonNull(serviceInfo);
        Objects.requireNonNull(listener);
        try {
            RegistrationListenerWrapper listenerWrapper = this.mRegistrationListenerWrappers.get(listener);
            if (listenerWrapper == null) {
                Logger2.log(TAG, "listener instance not already associated with service");
                return 0;
            }
            // The stored info is replaced before the remote call, so a later release reports the
            // new info even if the remote update fails.
            listenerWrapper.updateServiceInfo(serviceInfo);
            INsdManager service = getService();
            if (service != null) {
                return service.updateService(serviceInfo, listenerWrapper);
            }
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int discoveryService(@NonNull String serviceType, @NonNull DiscoveryListener listener) {
        Objects.requireNonNull(serviceType);
        Objects.requireNonNull(listener);
        try {
            // Same reuse as registerService: a listener that is already discovering keeps its
            // first service type in the wrapper, while the new type is what gets sent.
            DiscoveryListenerWrapper discoveryListenerWrapper = this.mDiscoveryListenerWrappers.computeIfAbsent(listener,
                    key -> new DiscoveryListenerWrapper(serviceType, key, mHandler));
            INsdManager service = getService();
            if (service != null) {
                return service.discoverServices(serviceType, discoveryListenerWrapper);
            }
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int stopServiceDiscovery(@NonNull DiscoveryListener listener) {
        Objects.requireNonNull(listener);
        try {
            // As in unregisterService, the wrapper leaves the map before the remote call, whatever
            // that call's outcome.
            DiscoveryListenerWrapper discoveryListenerWrapper = this.mDiscoveryListenerWrappers.remove(listener);
            if (discoveryListenerWrapper == null) {
                Logger2.log(TAG, "listener instance not already associated with discovery");
                return 0;
            }
            INsdManager service = getService();
            if (service != null) {
                return service.stopServiceDiscovery(discoveryListenerWrapper);
            }
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Binder-side registration callback. It holds the caller's listener and the latest service
     * info, so releaseListeners can report unregistration without the remote.
     */
    public static class RegistrationListenerWrapper extends INsdRegistrationListener.Stub {
        @NonNull
        private NsdServiceInfo mServiceInfo;
        @NonNull
        private final Handler mHandler;
        @NonNull
        private final RegistrationListener mListener;

        private RegistrationListenerWrapper(@NonNull NsdServiceInfo serviceInfo, @NonNull RegistrationListener listener, @NonNull Handler handler) {
            this.mServiceInfo = serviceInfo;
            this.mListener = listener;
            this.mHandler = handler;
        }

        @Override
        public void onServiceRegistered(final NsdServiceInfo serviceInfo) {
            // Posting rather than calling directly makes the listener run on the handler's thread
            // instead of the Binder thread the call arrives on.
            this.mHandler.post(() -> mListener.onServiceRegistered(serviceInfo));
        }

        @Override
        public void onServiceUnregistered(final NsdServiceInfo serviceInfo) {
            this.mHandler.post(() -> mListener.onServiceUnregistered(serviceInfo));
        }

        @Override
        public void onServiceUpdated(final NsdServiceInfo serviceInfo) {
            this.mHandler.post(() -> mListener.onServiceUpdated(serviceInfo));
        }

        public void updateServiceInfo(@NonNull NsdServiceInfo serviceInfo) {
            this.mServiceInfo = serviceInfo;
        }
    }

    /**
     * Discovery counterpart of RegistrationListenerWrapper. It keeps the service type so a release
     * can report onDiscoveryStopped for it.
     */
    public static class DiscoveryListenerWrapper extends INsdDiscoveryListener.Stub {
        @NonNull
        private final Handler mHandler;
        @NonNull
        private final DiscoveryListener mListener;
        @NonNull
        private final String mServiceType;

        /**
         * Private constructor, so wrappers are created only by NsdManager's computeIfAbsent calls.
         */
        private DiscoveryListenerWrapper(@NonNull String serviceType, @NonNull DiscoveryListener listener, @NonNull Handler handler) {
            this.mServiceType = serviceType;
            this.mListener = listener;
            this.mHandler = handler;
        }

        @Override
        public void onDiscoveryStarted(final String serviceType) {
            this.mHandler.post(() -> mListener.onDiscoveryStarted(serviceType));
        }

        @Override
        public void onDiscoveryStopped(final String serviceType) {
            this.mHandler.post(() -> mListener.onDiscoveryStopped(serviceType));
        }

        @Override
        public void onServiceFound(final NsdServiceInfo serviceInfo) {
            this.mHandler.post(() -> mListener.onServiceFound(serviceInfo));
        }

        @Override
        public void onServiceLost(final NsdServiceInfo serviceInfo) {
            this.mHandler.post(() -> mListener.onServiceLost(serviceInfo));
        }
    }

    public interface RegistrationListener {
        void onServiceRegistered(@NonNull NsdServiceInfo nsdServiceInfo);

        void onServiceUnregistered(@NonNull NsdServiceInfo nsdServiceInfo);

        void onServiceUpdated(@NonNull NsdServiceInfo nsdServiceInfo);
    }

    public interface DiscoveryListener {
        void onDiscoveryStarted(@NonNull String serviceType);

        void onDiscoveryStopped(@NonNull String serviceType);

        void onServiceFound(@NonNull NsdServiceInfo nsdServiceInfo);

        void onServiceLost(@NonNull NsdServiceInfo nsdServiceInfo);
    }
}
