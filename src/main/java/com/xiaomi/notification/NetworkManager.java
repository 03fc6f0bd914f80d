/*
 * Client for a networking service hosted in another package, shared as a process-wide singleton.
 * The constructor builds a ServiceExecutor with an explicit intent, the stub-to-interface
 * converter and a death callback, then asks it to bind. Each public call runs a lambda against the
 * INetworkingManager through that executor. A RemoteException turns into null for the list queries
 * and 1302000 for the int results, and the int calls also pass a fallback that logs and returns
 * 1303000. Caller listeners are wrapped in binder stubs held in listerMap, so removal can hand the
 * same wrapper back to the remote side.
 */
package com.xiaomi.notification;

import app.ble3.Logger2;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.INetworkingManager;
import com.xiaomi.continuity.networking.IServiceListener;
import com.xiaomi.continuity.networking.ServiceFilter;
import com.xiaomi.continuity.networking.ServiceListener;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.notification.messagecenter.ServiceExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NetworkManager implements IBinder.DeathRecipient {

    private static final String TAG = "NetworkManager";
    private static final String PACKAGE_NAME = "com.xiaomi.mi_connect_service";
    private static final String SERVICE_CLASS_NAME =
            "com.xiaomi.continuity.networking.service.NetworkingService";

    /**
     * Set at most once, inside the synchronized getInstance.
     */
    private static NetworkManager sInstance;

    private ServiceExecutor<INetworkingManager> mExecutor;

    /**
     * Maps each caller listener to the binder wrapper registered remotely. Every access is
     * synchronized on the map itself.
     */
    private Map<ServiceListener, ServiceListenerImpl> listerMap = new HashMap<>();

    private String mPkgName;

    /**
     * Rejects a null context. The first call fixes the application context that is used; later
     * calls ignore the context they pass.
     */
    public static synchronized NetworkManager getInstance(@NonNull Context context) {
        Objects.requireNonNull(context);
        if (sInstance == null) {
            sInstance = new NetworkManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns a raw list from the remote service, or null after a RemoteException.
     */
    public static List queryTrustedDeviceList(INetworkingManager manager) {
        try {
            return manager.getTrustedDeviceList();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passed to the executor as the fallback for addServiceInfo. It logs and returns 1303000, and
     * the other two fallbacks below do the same.
     */
    public static Integer addServiceInfoFallback() {
        Logger2.warn(TAG, "executor exception");
        return 1303000;
    }

    public static Integer removeServiceInfoFallback() {
        Logger2.warn(TAG, "executor exception");
        return 1303000;
    }

    public static Integer addServiceListenerFallback() {
        Logger2.warn(TAG, "executor exception");
        return 1303000;
    }

    /**
     * Public, so instances besides the singleton can be made; each builds its own executor and
     * requests its own binding right away.
     */
    public NetworkManager(Context context) {
        Intent intent = new Intent();
        intent.setPackage(PACKAGE_NAME);
        intent.setClassName(PACKAGE_NAME, SERVICE_CLASS_NAME);
        mPkgName = context.getPackageName();
        mExecutor = new ServiceExecutor<>(
                context, intent, TAG,
                INetworkingManager.Stub::asInterface, this::binderDied
        );
        mExecutor.postBindService();
    }

    /**
     * Only logs. Nothing is rebound here and listerMap is left unchanged.
     */
    @Override
    public void binderDied() {
        Logger2.warn(TAG, "binderDied!");
    }

    public List<TrustedDeviceInfo> getTrustedDeviceList() {
        return mExecutor.execute(NetworkManager::queryTrustedDeviceList);
    }

    /**
     * Returns null when the remote call throws.
     */
    public List<BusinessServiceInfo> getServiceInfoList(String serviceType) {
        return mExecutor.execute(manager -> {
            try {
                return manager.getServiceInfoList(serviceType);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        });
    }

    /**
     * Passes this app's package name along with the info. The result is the remote code, or
     * 1302000 after a RemoteException.
     */
    @RequiresPermission("com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL")
    public int addServiceInfo(@NonNull BusinessServiceInfo info) {
        return mExecutor.execute(manager -> {
            try {
                return manager.addServiceInfo(info, mPkgName);
            } catch (RemoteException e) {
                e.printStackTrace();
                return 1302000;
            }
        }, NetworkManager::addServiceInfoFallback);
    }

    public int removeServiceInfo(@NonNull BusinessServiceInfo info) {
        return mExecutor.execute(manager -> {
            try {
                return manager.removeServiceInfo(info, mPkgName);
            } catch (RemoteException e) {
                e.printStackTrace();
                return 1302000;
            }
        }, NetworkManager::removeServiceInfoFallback);
    }

    /**
     * Registers the wrapper locally before the remote call, so a second add for the same listener
     * returns 1301000 without a remote call. The finally block removes the entry whenever the
     * result is not 0. For example, if the remote side returns 5, the entry is removed and 5 is
     * returned. If the remote call throws, result is still 1302000, so the entry is removed and
     * the catch returns 1302000.
     */
    public int addServiceListener(ServiceFilter serviceFilter, @NonNull ServiceListener listener) {
        Logger2.info(TAG, "addServiceListener");
        return mExecutor.execute(manager -> {
            try {
                // A null filter is sent to the remote side as a null string.
                String filterStr = null;
                if (serviceFilter != null) {
                    filterStr = serviceFilter.toJsonString();
                }
                ServiceListenerImpl callback;
                synchronized (listerMap){
                    if (listerMap.containsKey(listener)) {
                        Logger2.warn(TAG, "listener has been registered");
                        return 1301000;
                    }
                    callback = new ServiceListenerImpl(listener);
                    listerMap.put(listener, callback);
                }
                int result = 1302000;
                try {
                    result = manager.addServiceListener(filterStr, callback);
                } finally {
                    if (result != 0) {
                        synchronized (listerMap) {
                            listerMap.remove(listener);
                        }
                    }
                }
                return result;
            } catch (RemoteException e) {
                e.printStackTrace();
                return 1302000;
            }
        }, NetworkManager::addServiceListenerFallback);
    }

    /**
     * An unregistered listener only produces a warning. Otherwise the entry is removed before the
     * remote call, so a RemoteException still leaves the listener forgotten locally. No fallback
     * is given here, and the lambda returns null only because execute needs a value.
     */
    public void removeServiceListener(@NonNull ServiceListener listener) {
        Logger2.info(TAG, "removeServiceListener");
        mExecutor.execute(manager -> {
            try {
                ServiceListenerImpl callback;
                synchronized (listerMap) {
                    if (!listerMap.containsKey(listener)) {
                        Logger2.warn(TAG, "listener is not registered");
                        return null;
                    }
                    callback = listerMap.get(listener);
                    listerMap.remove(listener);
                }
                manager.removeServiceListener(callback);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    /**
     * Binder stub the remote service calls back. Each method logs the event and forwards it
     * unchanged to the wrapped listener.
     */
    public static class ServiceListenerImpl extends IServiceListener.Stub {

        private ServiceListener listener;

        public ServiceListenerImpl(ServiceListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDeviceChanged(TrustedDeviceInfo deviceInfo) throws RemoteException {
            Logger2.info(TAG, "onDeviceChanged, deviceId:" + deviceInfo.getDeviceId());
            listener.onDeviceChanged(deviceInfo);
        }

        @Override
        public void onServiceChanged(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo)
                throws RemoteException {
            Logger2.info(TAG, "onServiceChanged, serviceName:" + serviceInfo.getServiceName() +
                    ", deviceId:" + deviceInfo.getDeviceId());
            listener.onServiceChanged(serviceInfo, deviceInfo);
        }

        @Override
        public void onServiceOffline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo,
                                     int reason) throws RemoteException {
            Logger2.info(TAG, "onServiceOffline, serviceName:" + serviceInfo.getServiceName() +
                    ", deviceId:" + deviceInfo.getDeviceId() + ", reason = " + reason);
            listener.onServiceOffline(serviceInfo, deviceInfo, reason);
        }

        @Override
        public void onServiceOnline(BusinessServiceInfo serviceInfo, TrustedDeviceInfo deviceInfo)
                throws RemoteException {
            Logger2.info(TAG, "onServiceOnline, serviceName:" + serviceInfo.getServiceName() +
                    ", deviceId:" + deviceInfo.getDeviceId());
            listener.onServiceOnline(serviceInfo, deviceInfo);
        }
    }
}
