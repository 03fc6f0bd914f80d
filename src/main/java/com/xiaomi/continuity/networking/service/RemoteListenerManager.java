/*
 * Fans trusted-device events from native code out to client IServiceListener binders registered
 * over AIDL. Each client sits in a RemoteCallbackList with a RemoteServiceListener cookie that
 * wraps the binder and a ServiceFilter built from the caller's package name. The single
 * mDevListener is registered with DeviceManagerNative when the first client arrives and removed
 * when the last leaves or dies, with isStarted tracking this under the mListeners lock. Events are
 * queued on the shared dispatch executor, which walks the list and hands each event to every
 * cookie; a new client first gets the already trusted devices replayed to it alone.
 */
package com.xiaomi.continuity.networking.service;

import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.IServiceListener;
import com.xiaomi.continuity.networking.NetWorkingDispatchExecutor;
import com.xiaomi.continuity.networking.ServiceFilter;
import com.xiaomi.continuity.networking.ServiceListener;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

public class RemoteListenerManager {
    private static final String TAG = "lyra-net-RemoteListenerManager";
    private Context mContext;
    private DevRepoNativeWrapper mDevRepo;
    private DeviceManagerNative mDeviceManager;
    private boolean isStarted;
    private RemoteCallbackList<IServiceListener> mListeners;
    /**
     * Shared with other networking code; both live events and replays run here, so the thread that
     * reports an event only queues work.
     */
    private final ThreadPoolExecutor dispatchExecutor = NetWorkingDispatchExecutor.getDispatchExecutor();
    /**
     * The only listener this class registers natively; every event it gets is forwarded to all
     * current cookies.
     */
    private SdkTrustedDeviceListener mDevListener = new SdkTrustedDeviceListener() {
        // Queues the whole walk as one task, so the caller returns without waiting for any client.
        private void foreachListener(final Consumer<RemoteServiceListener> listenerConsumer) {
            RemoteListenerManager.this.dispatchExecutor.execute(() -> dispatch(listenerConsumer));
        }

        private void dispatch(Consumer<RemoteServiceListener> remoteServiceListenerConsumer) {
            Log.i(RemoteListenerManager.TAG, "dispatch networking events");
            // The lock serialises the walk with register, unregister and dump; beginBroadcast and
            // finishBroadcast must always pair, and the catch keeps that true before rethrowing.
            synchronized (RemoteListenerManager.this.mListeners) {
                int cnt = RemoteListenerManager.this.mListeners.beginBroadcast();
                for (int index = 0; index < cnt; index++) {
                    try {
                        Object cookie = RemoteListenerManager.this.mListeners.getBroadcastCookie(index);
                        // Only cookies added by addServiceListener are RemoteServiceListener, so
                        // anything else is skipped; the cookie, not the raw binder, receives the
                        // event.
                        if (cookie instanceof RemoteServiceListener) {
                            remoteServiceListenerConsumer.accept((RemoteServiceListener) cookie);
                        }
                    } catch (Throwable throwable) {
                        // A throw from one cookie ends the walk after closing the broadcast, so
                        // later cookies miss this event.
                        RemoteListenerManager.this.mListeners.finishBroadcast();
                        throw throwable;
                    }
                }
                RemoteListenerManager.this.mListeners.finishBroadcast();
            }
        }

        @Override // com.xiaomi.continuity.networking.service.SdkTrustedDeviceListener
        public void onTrustedDeviceOnline(final TrustedDeviceInfo trustedDeviceInfo, final List<BusinessServiceInfo> serviceInfoList) {
            // The device info and list are dereferenced for the log, so native code must pass both
            // non-null; the same holds for the two handlers below.
            Log.i(RemoteListenerManager.TAG, "onTrustedDeviceOnline." + trustedDeviceInfo.getDeviceId() + ",service list size = " + serviceInfoList.size());
            foreachListener(listener -> listener.onTrustedDeviceOnline(trustedDeviceInfo, serviceInfoList));
        }

        @Override // com.xiaomi.continuity.networking.service.SdkTrustedDeviceListener
        public void onTrustedDeviceOffline(final TrustedDeviceInfo trustedDeviceInfo, final List<BusinessServiceInfo> serviceInfoList, final int errCode) {
            Log.i(RemoteListenerManager.TAG, "onTrustedDeviceOffline." + trustedDeviceInfo.getDeviceId() + ",service list size = " + serviceInfoList.size());
            foreachListener(listener -> listener.onTrustedDeviceOffline(trustedDeviceInfo, serviceInfoList, errCode));
        }

        @Override // com.xiaomi.continuity.networking.service.SdkTrustedDeviceListener
        public void onTrustedDeviceInfoChanged(final TrustedDeviceInfo trustedDeviceInfo, final List<BusinessServiceInfo> serviceInfoList, final int changeType) {
            Log.i(RemoteListenerManager.TAG, "onTrustedDeviceInfoChanged." + trustedDeviceInfo.getDeviceId() + ",service list size = " + serviceInfoList.size());
            foreachListener(listener -> listener.onTrustedDeviceInfoChanged(trustedDeviceInfo, serviceInfoList, changeType));
        }
    };

    /**
     * Adapts the AIDL binder to the in-process ServiceListener interface; a RemoteException, as
     * from a client whose process has died, is logged in each method rather than thrown to the
     * dispatcher.
     */
    public static class Aidl2InnerServiceListener implements ServiceListener {
        private IServiceListener listener;

        public Aidl2InnerServiceListener(IServiceListener listener) {
            this.listener = listener;
        }

        @Override // com.xiaomi.continuity.networking.ServiceListener
        public void onDeviceChanged(TrustedDeviceInfo trustedDeviceInfo) {
            try {
                this.listener.onDeviceChanged(trustedDeviceInfo);
            } catch (RemoteException e) {
                Log.e(RemoteListenerManager.TAG, "RemoteException:" + e);
            }
        }

        @Override // com.xiaomi.continuity.networking.ServiceListener
        public void onServiceOnline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
            try {
                this.listener.onServiceOnline(businessServiceInfo, trustedDeviceInfo);
            } catch (RemoteException e) {
                Log.e(RemoteListenerManager.TAG, "RemoteException:" + e);
            }
        }

        @Override // com.xiaomi.continuity.networking.ServiceListener
        public void onServiceOffline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int reasonCode) {
            try {
                this.listener.onServiceOffline(businessServiceInfo, trustedDeviceInfo, reasonCode);
            } catch (RemoteException e) {
                Log.e(RemoteListenerManager.TAG, "RemoteException:" + e);
            }
        }

        @Override // com.xiaomi.continuity.networking.ServiceListener
        public void onServiceChanged(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
            try {
                this.listener.onServiceChanged(businessServiceInfo, trustedDeviceInfo);
            } catch (RemoteException e) {
                Log.e(RemoteListenerManager.TAG, "RemoteException:" + e);
            }
        }
    }

    public RemoteListenerManager(Context context, @NonNull DevRepoNativeWrapper nativeWrapper) {
        this.mContext = null;
        this.mDevRepo = null;
        this.mDeviceManager = null;
        this.isStarted = false;
        this.mListeners = null;
        this.mContext = context;
        this.mDevRepo = nativeWrapper;
        this.mDeviceManager = new DeviceManagerNative();
        // Overridden only to hear when a client binder dies, so the native listener can be
        // released once no clients are left.
        this.mListeners = new RemoteCallbackList<IServiceListener>() {
            @Override // android.os.RemoteCallbackList
            public void onCallbackDied(IServiceListener iServiceListener, Object cookie) {
                RemoteListenerManager.this.onListenerDied(iServiceListener, cookie);
            }
        };
    }

    private void onListenerDied(IServiceListener listener, Object cookie) {
        Log.i(TAG, "the died app: " + cookie);
        synchronized (this.mListeners) {
            this.mListeners.unregister(listener);
            // Same stop rule as removeServiceListener: isStarted is cleared only when it was set
            // and the count has reached zero, so native removal happens once.
            if (this.isStarted && this.mListeners.getRegisteredCallbackCount() == 0) {
                DeviceManagerNative.removeDevListener(this.mDevListener);
                this.isStarted = false;
            }
        }
    }

    /**
     * Always returns 0. The filter, wrapper and replay are set up under the lock, and the binder
     * is registered with the wrapper as its cookie, which is what dispatch later looks up.
     */
    public int addServiceListener(String packageName, IServiceListener listener) throws RemoteException {
        Log.i(TAG, "addServiceListener:" + packageName);
        synchronized (this.mListeners) {
            ServiceFilter serviceFilter = new ServiceFilter(packageName);
            Aidl2InnerServiceListener innerServiceListener = new Aidl2InnerServiceListener(listener);
            final RemoteServiceListener aidlServiceListener = new RemoteServiceListener(innerServiceListener, serviceFilter);
            // The replay runs on the executor and reads the device repository directly, not under
            // the mListeners lock, and only this new listener sees it.
            this.dispatchExecutor.execute(() -> notifyExistingDevices(aidlServiceListener));
            this.mListeners.register(listener, aidlServiceListener);
            // Only the first client starts native events; later clients reuse the same
            // mDevListener.
            if (!this.isStarted) {
                DeviceManagerNative.addDevListener(this.mDevListener);
                this.isStarted = true;
            }
        }
        return 0;
    }

    // Reports every already trusted device to a newly added listener.
    private void notifyExistingDevices(RemoteServiceListener aidlServiceListener) {
        Log.i(TAG, "addServiceListener dispatch");
        // Takes the repository's current trusted list and sends each device, with its service list
        // fetched by device id, as an online event.
        Iterator<TrustedDeviceInfo> it = this.mDevRepo.getTrustedDeviceList().iterator();
        while (it.hasNext()) {
            TrustedDeviceInfo trustedDeviceInfo = it.next();
            aidlServiceListener.onTrustedDeviceOnline(trustedDeviceInfo, this.mDevRepo.getServiceInfoList(trustedDeviceInfo.getDeviceId()));
        }
    }

    /**
     * Unregistering a binder that was never added changes nothing; the native listener is dropped
     * only when the last client leaves.
     */
    public void removeServiceListener(IServiceListener listener) throws RemoteException {
        Log.i(TAG, "removeServiceListener");
        synchronized (this.mListeners) {
            this.mListeners.unregister(listener);
            if (this.isStarted && this.mListeners.getRegisteredCallbackCount() == 0) {
                DeviceManagerNative.removeDevListener(this.mDevListener);
                this.isStarted = false;
            }
        }
    }

    /**
     * Adds no members to AdapterServiceListener; its type is what dispatch checks with instanceof
     * to pick cookies.
     */
    public static class RemoteServiceListener extends AdapterServiceListener {
        public RemoteServiceListener(Aidl2InnerServiceListener serviceListener, ServiceFilter serviceFilter) {
            super(serviceListener, serviceFilter);
        }
    }

    public void dump(@NonNull PrintWriter writer, @Nullable String[] strArr) {
        writer.println("[Dynamic Service Listeners]:");
        synchronized (this.mListeners) {
            // Prints one line per registered cookie under the same lock and begin/finish pairing
            // as dispatch, so a dump never overlaps an event walk.
            int cnt = this.mListeners.beginBroadcast();
            for (int index = 0; index < cnt; index++) {
                try {
                    writer.println("\tcookie:" + this.mListeners.getBroadcastCookie(index));
                } catch (Throwable th) {
                    this.mListeners.finishBroadcast();
                    throw th;
                }
            }
            this.mListeners.finishBroadcast();
        }
    }
}
