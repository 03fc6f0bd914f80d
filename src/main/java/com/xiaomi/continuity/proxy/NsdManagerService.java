/*
 * Exposes mDNS service registration and discovery to Binder clients as the "nsd" service, backed
 * by native IDMMdns calls. onStart publishes the binder, initialises mdns and watches the
 * "miui_optimization" secure setting, and onStop undoes this in reverse. Each client listener maps
 * to exactly one registration or one query, recorded as the cookie of its RemoteCallbackList
 * entry. Query and goodbye results arrive through the mdns_callback methods and are rebuilt on the
 * shared "ProxyCallback" thread, then delivered to listeners whose type matches. Whenever the
 * optimization flag reads false, public calls return 3, and a setting change that reads false
 * withdraws everything.
 */
package com.xiaomi.continuity.proxy;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ble3.Logger2;
import app.ble3.SystemPropertyUtil;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.identity.miwear.FreqChangeFormatter;
import com.xiaomi.continuity.util.LooperExecutor;
import com.xiaomi.mi_connect_service.bonjour.v3.IDMMdns;

import text.StringFormatter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

public class NsdManagerService extends ProxyService {
    private static final String TAG = "ProxyService.MdnsService";

    private static final boolean DEBUG = true;

    private final MdnsManagerImpl mMdnsManagerImpl;

    public NsdManagerService(ProxyServiceManagerService.ProxyServiceManagerStub stub, Context context) {
        super(stub, context);
        mMdnsManagerImpl = new MdnsManagerImpl(context);
    }

    @Override
    public void onStart() {
        // Publishing goes through ProxyService; startImpl then runs the private
        // MdnsManagerImpl.onStart, which is marked to run on the main thread.
        publishBinderService("nsd", mMdnsManagerImpl);
        MdnsManagerImpl.startImpl(mMdnsManagerImpl);
    }

    @Override
    public void onStop() {
        MdnsManagerImpl.stopImpl(mMdnsManagerImpl);
    }

    public static boolean isMiuiOptimizationEnable() {
        // The persistent property wins when set; when it is unset, the default is true unless
        // ro.miui.cts is exactly "1". For example, with no persist value and ro.miui.cts "1", this
        // returns false.
        return SystemPropertyUtil.getBoolean("persist.sys.miui_optimization", !"1".equals(SystemPropertyUtil.get("ro.miui.cts")));
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(int reason) {
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    public static final class MdnsManagerImpl extends INsdManager.Stub implements IDMMdns.mdns_callback {
        /**
         * The cookie of each entry is the NsdServiceInfo it registered. When that client's binder
         * dies, the service is withdrawn from the native layer so it is not left advertised.
         */
        @GuardedBy("mRegistrationListeners")
        private final RemoteCallbackList<INsdRegistrationListener> mRegistrationListeners =
                new RemoteCallbackList<INsdRegistrationListener>() {

                    @Override
                    public void onCallbackDied(INsdRegistrationListener callback, Object cookie) {
                        super.onCallbackDied(callback, cookie);
                        // force unregister
                        NsdServiceInfo service = (NsdServiceInfo) cookie;
                        IDMMdns.mdns_unregister_service(service.getServiceName(), service.getServiceType());
                        Logger2.info(TAG, "forceUnregisterService:" + service);
                    }
                };

        /**
         * The cookie of each entry is the service type the listener queries. A dead client's query
         * is stopped with the same query code 12 that discoverServices started it with.
         */
        @GuardedBy("mDiscoveryListeners")
        private final RemoteCallbackList<INsdDiscoveryListener> mDiscoveryListeners =
                new RemoteCallbackList<INsdDiscoveryListener>() {

                    @Override
                    public void onCallbackDied(INsdDiscoveryListener callback, Object cookie) {
                        super.onCallbackDied(callback, cookie);
                        // force stop query
                        String type = (String) cookie;
                        IDMMdns.mdns_stop_query(type, 12);
                        Logger2.info(TAG, "forceStopServiceDiscovery:" + type);
                    }
                };

        @NonNull
        private final Context mContext;
        /**
         * The observer fires on the main looper for changes to the secure setting, but it re-reads
         * the system properties through isMiuiOptimizationEnable. Only a false result acts,
         * releasing every registration and query; turning it back on restores nothing, so clients
         * must register again.
         */
        private final ContentObserver mMiuiOptimizationObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                boolean enable = isMiuiOptimizationEnable();
                Logger2.info(TAG, StringAppendHelper.appendBoolean("miui optimization changed:", enable));
                if (!enable) {
                    releaseImpl(MdnsManagerImpl.this);
                }
            }
        };

        public MdnsManagerImpl(@NonNull Context context) {
            this.mContext = context;
        }

        @MainThread
        private void onStart() {
            IDMMdns.mdns_init();
            // Only the exact "miui_optimization" URI is watched, since descendants are not
            // included.
            mContext.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("miui_optimization"), false, mMiuiOptimizationObserver);
        }

        @MainThread
        private void onStop() {
            // The observer is removed first, so a setting change cannot start a second release
            // during shutdown. releaseResource must come before mdns_uninit because it calls
            // mdns_unregister_service and mdns_stop_query for each entry.
            mContext.getContentResolver().unregisterContentObserver(mMiuiOptimizationObserver);
            releaseResource();
            IDMMdns.mdns_uninit();
        }

        /**
         * Turns each TXT entry into the UTF-8 bytes of "key=value", in map iteration order. For
         * example, {"id": "7"} gives one array holding the bytes of "id=7". An empty map gives
         * null, which both registerService and updateService treat as failure, so a service
         * without TXT records cannot be registered.
         */
        @Nullable
        private static byte[][] parseTxtMap(Map<String, String> map) {
            if (map.isEmpty()) {
                return null;
            }
            byte[][] bytes = new byte[map.size()][];
            int i = 0;
            for (Map.Entry<String, String> item : map.entrySet()) {
                String txt = item.getKey() + "=" + item.getValue();
                bytes[i++] = txt.getBytes(StandardCharsets.UTF_8);
            }
            return bytes;
        }

        /**
         * Every public client call checks this first and returns 3 when it is false.
         */
        private boolean isMdnsAvailable() {
            if (!isMiuiOptimizationEnable()) {
                if (DEBUG) {
                    Logger2.info(TAG, "miui optimization disable");
                }
                return false;
            }
            return true;
        }

        /**
         * Finds the cookie of the entry whose binder is the same object as obj's binder. Comparing
         * binders rather than interface objects matches the same client even if it arrives through
         * a different proxy instance. The cast is unchecked, so the caller must ask for the cookie
         * type that list stores. It returns null when there is no match. finishBroadcast sits in
         * finally so that even the early return closes the broadcast. Because RemoteCallbackList
         * allows only one broadcast at a time, callers hold the list's lock around this call.
         */
        @Nullable
        private <O, T extends IInterface> O getRemoteCallbackListCookie(T obj, RemoteCallbackList<T> callbackList) {
            int i = 0;
            int size = callbackList.beginBroadcast();
            try {
                while (i < size) {
                    T item = callbackList.getBroadcastItem(i);
                    if (item.asBinder() == obj.asBinder()) {
                        return (O) callbackList.getBroadcastCookie(i);
                    }
                    i++;
                }
                return null;
            } finally {
                callbackList.finishBroadcast();
            }
        }

        /**
         * Withdraws every registration and stops every query, notifying each client. The lists
         * stay usable, so a client may register or query again once mdns is available.
         */
        private void releaseResource() {
            synchronized (mRegistrationListeners) {
                // Unregistering during the broadcast is allowed because beginBroadcast iterates a
                // snapshot.
                int num = mRegistrationListeners.beginBroadcast();
                for (int i = 0; i < num; i++) {
                    try {
                        INsdRegistrationListener listener = mRegistrationListeners.getBroadcastItem(i);
                        NsdServiceInfo serviceInfo = (NsdServiceInfo) mRegistrationListeners.getBroadcastCookie(i);
                        // The native result is only logged; the listener is removed and notified
                        // whatever the code is.
                        int code = IDMMdns.mdns_unregister_service(serviceInfo.getServiceName(), serviceInfo.getServiceType());
                        if (DEBUG) {
                            Logger2.info(TAG, "unregisterService result:" + code);
                        }
                        mRegistrationListeners.unregister(listener);
                        listener.onServiceUnregistered(serviceInfo);
                    } catch (RemoteException e) {
                        Logger2.error(TAG, "onServiceUnregistered callback error", e);
                    }
                }
                mRegistrationListeners.finishBroadcast();
            }
            synchronized (mDiscoveryListeners) {
                int num = mDiscoveryListeners.beginBroadcast();
                for (int i = 0; i < num; i++) {
                    try {
                        INsdDiscoveryListener listener = mDiscoveryListeners.getBroadcastItem(i);
                        String serviceType = (String) mDiscoveryListeners.getBroadcastCookie(i);
                        // Query code 12 matches the one discoverServices starts queries with.
                        int code = IDMMdns.mdns_stop_query(serviceType, 12);
                        if (DEBUG) {
                            Logger2.info(TAG, "stopQuery result:" + code);
                        }
                        mDiscoveryListeners.unregister(listener);
                        listener.onDiscoveryStopped(serviceType);
                    } catch (RemoteException e) {
                        Logger2.error(TAG, "onDiscoveryStopped callback error", e);
                    }
                }
                mDiscoveryListeners.finishBroadcast();
            }
            if (DEBUG) {
                Logger2.info(TAG, "release");
            }
        }

        /**
         * These static wrappers let the outer service and the settings observer reach the private
         * lifecycle methods.
         */
        public static void startImpl(MdnsManagerImpl impl) {
            impl.onStart();
        }

        public static void stopImpl(MdnsManagerImpl impl) {
            impl.onStop();
        }

        public static void releaseImpl(MdnsManagerImpl impl) {
            impl.releaseResource();
        }

        @Override
        public int registerService(NsdServiceInfo info, INsdRegistrationListener registrationListener) throws RemoteException {
            if (DEBUG) {
                Logger2.info(TAG, "registerService:" + info);
            }
            if (!isMdnsAvailable()) {
                if (DEBUG) {
                    Logger2.info(TAG, "registerService failed for mdns not available");
                }
                return 3;
            }
            synchronized (mRegistrationListeners) {
                NsdServiceInfo cookie = getRemoteCallbackListCookie(registrationListener, mRegistrationListeners);
                if (cookie != null) {
                    if (DEBUG) {
                        Logger2.info(TAG, "registerService failed already register");
                    }
                    return 2;
                }
                byte[][] txtRecords = parseTxtMap(info.getTxtRecord());
                if (txtRecords == null) {
                    if (DEBUG) {
                        Logger2.info(TAG, "registerService failed for map empty");
                    }
                    return 3;
                }
                // This object is passed as the native callback.
                int code = IDMMdns.mdns_register_service(null, info.getServiceName(), info.getServiceType(), info.getPort(), info.getHostName(), txtRecords, this);
                if (DEBUG) {
                    Logger2.info(TAG, "registerService result:" + code);
                }
                if (code == 0) {
                    mRegistrationListeners.register(registrationListener, info);
                    registrationListener.onServiceRegistered(info);
                    return 1;
                }
                return 3;
            }
        }

        @Override
        public int updateService(NsdServiceInfo info, INsdRegistrationListener registrationListener) throws RemoteException {
            if (DEBUG) {
                Logger2.info(TAG, "updateService:" + info);
            }
            if (!isMdnsAvailable()) {
                if (DEBUG) {
                    Logger2.info(TAG, "updateService failed for mdns not available");
                }
                return 3;
            }
            synchronized (mRegistrationListeners) {
                NsdServiceInfo old = getRemoteCallbackListCookie(registrationListener, mRegistrationListeners);
                if (old == null || !Objects.equals(info, old)) {
                    if (DEBUG) {
                        Logger2.info(TAG, "updateService failed not register or listener already associate other service");
                    }
                    return 2;
                }
                byte[][] txtRecords = parseTxtMap(info.getTxtRecord());
                if (txtRecords != null) {
                    int code = IDMMdns.mdns_update_service(info.getServiceName(), info.getServiceType(), txtRecords);
                    if (DEBUG) {
                        Logger2.info(TAG, "registerService result:" + code);
                    }
                    if (code == 0) {
                        // Registering the same binder again replaces its entry, so its cookie
                        // becomes the new info with the updated TXT that later lookups and
                        // releases see.
                        mRegistrationListeners.register(registrationListener, info);
                        registrationListener.onServiceUpdated(info);
                        return 1;
                    }
                    return 3;
                }
                if (DEBUG) {
                    Logger2.info(TAG, "updateService failed for map empty");
                }
                return 3;
            }
        }

        @Override
        public int unregisterService(INsdRegistrationListener registrationListener) throws RemoteException {
            if (DEBUG) {
                Logger2.info(TAG, "unregisterService");
            }
            if (!isMdnsAvailable()) {
                if (DEBUG) {
                    Logger2.info(TAG, "unregisterService failed for mdns not available");
                }
                return 3;
            }
            synchronized (mRegistrationListeners) {
                NsdServiceInfo info = getRemoteCallbackListCookie(registrationListener, mRegistrationListeners);
                if (info != null) {
                    mRegistrationListeners.unregister(registrationListener);
                    int code = IDMMdns.mdns_unregister_service(info.getServiceName(), info.getServiceType());
                    if (DEBUG) {
                        Logger2.info(TAG, "unregisterService result:" + code);
                    }
                    registrationListener.onServiceUnregistered(info);
                    return 0;
                }
                if (DEBUG) {
                    Logger2.info(TAG, "unregisterService failed not register");
                }
                return 0;
            }
        }

        @Override
        public int discoverServices(String serviceType, INsdDiscoveryListener discoveryListener) throws RemoteException {
            if (DEBUG) {
                Logger2.info(TAG, "discoverServices:" + serviceType);
            }
            if (!isMdnsAvailable()) {
                if (DEBUG) {
                    Logger2.info(TAG, "discoverServices failed for mdns not available");
                }
                return 3;
            }
            synchronized (mDiscoveryListeners) {
                String old = getRemoteCallbackListCookie(discoveryListener, mDiscoveryListeners);
                if (old != null) {
                    if (DEBUG) {
                        Logger2.info(TAG, "discoverServices failed for already start query");
                    }
                    return 2;
                }
                int code = IDMMdns.mdns_start_query(null, serviceType, 12, 0, this);
                if (DEBUG) {
                    Logger2.info(TAG, "discoverServices result:" + code);
                }
                if (code == 0) {
                    mDiscoveryListeners.register(discoveryListener, serviceType);
                    discoveryListener.onDiscoveryStarted(serviceType);
                    return 1;
                }
                return 3;
            }
        }

        @Override
        public int stopServiceDiscovery(INsdDiscoveryListener discoveryListener) throws RemoteException {
            if (DEBUG) {
                Logger2.info(TAG, "stopServiceDiscovery");
            }
            if (!isMdnsAvailable()) {
                if (DEBUG) {
                    Logger2.info(TAG, "stopServiceDiscovery failed for mdns not available");
                }
                return 3;
            }
            synchronized (mDiscoveryListeners) {
                String serviceType = getRemoteCallbackListCookie(discoveryListener, mDiscoveryListeners);
                if (serviceType != null) {
                    mDiscoveryListeners.unregister(discoveryListener);
                    int code = IDMMdns.mdns_stop_query(serviceType, 12);
                    if (DEBUG) {
                        Logger2.info(TAG, "stopQuery result:" + code);
                    }
                    discoveryListener.onDiscoveryStopped(serviceType);
                    return 0;
                }
                if (DEBUG) {
                    Logger2.info(TAG, "stopServiceDiscovery failed not register");
                }
                return 0;
            }
        }

        /**
         * Status reports are only logged.
         */
        @Override
        public void onStatus(int status) {
            if (DEBUG) {
                Logger2.info(TAG, StringFormatter.format(status, "onStatus "));
            }
        }

        @Override
        public void onQuery(int status, @NonNull String serviceType, @Nullable IDMMdns.mdns_rs_service[] services) {
            if (DEBUG) {
                Logger2.info(TAG, FreqChangeFormatter.format(status, "onQuery:", ",", serviceType));
            }
            if (services == null || services.length == 0) {
                if (DEBUG) {
                    Logger2.info(TAG, "onQuery services empty");
                }
                return;
            }
            CallbackThread.getExecutor().execute(() -> {
                final List<NsdServiceInfo> discoveredService = new ArrayList<>();
                for (IDMMdns.mdns_rs_service service : services) {
                    // Services without an IPv4 address or without any TXT entries are not
                    // reported.
                    if (service.ipv4 == null || service.txt == null || service.txt.length <= 0) {
                        continue;
                    }
                    // The native hostname becomes the host, the instance becomes the service name,
                    // and the callback's type becomes the service type.
                    NsdServiceInfo old = new NsdServiceInfo(service.hostname, service.instance, serviceType);
                    old.setIpAddress(service.ipv4);
                    old.setPort(service.port);
                    Map<String, String> txtRecord = new HashMap<>();
                    for (int i = 0; i < service.txt.length; i++) {
                        String txtEntry = new String(service.txt[i]);
                        int index = txtEntry.indexOf("=");
                        // A result of -1 (no '=') or 0 (empty key) is skipped. For "a=b=c" the key
                        // is "a" and the value is "b=c". A repeated key keeps its last value.
                        if (index <= 0) {
                            if (DEBUG) {
                                Logger2.warning(TAG, "invalid txt: " + txtEntry);
                            }
                            continue;
                        }
                        String key = txtEntry.substring(0, index);
                        String val = txtEntry.substring(index + 1);
                        txtRecord.put(key, val);
                    }
                    old.setTextRecord(txtRecord);
                    discoveredService.add(old);
                }
                if (discoveredService.isEmpty()) {
                    if (DEBUG) {
                        Logger2.info(TAG, "discoveredService empty");
                    }
                    return;
                }
                // Every found service goes to each listener whose query type equals its type. All
                // services in one callback share serviceType, so a listener gets either all of
                // them or none. The lock is held while broadcasting, as
                // getRemoteCallbackListCookie requires.
                synchronized (mDiscoveryListeners) {
                    int num = mDiscoveryListeners.beginBroadcast();
                    for (NsdServiceInfo serviceInfo : discoveredService) {
                        for (int i = 0; i < num; i++) {
                            String listenerServiceType = (String) mDiscoveryListeners.getBroadcastCookie(i);
                            if (TextUtils.equals(listenerServiceType, serviceInfo.getServiceType())) {
                                try {
                                    mDiscoveryListeners.getBroadcastItem(i).onServiceFound(serviceInfo);
                                } catch (RemoteException e) {
                                    Logger2.error(TAG, "onServiceFound callback error", e);
                                }
                            }
                        }
                    }
                    mDiscoveryListeners.finishBroadcast();
                }
            });
        }

        @Override
        public void onGoodbye(int status, @NonNull String serviceType, @Nullable IDMMdns.mdns_rs_service[] services) {
            if (DEBUG) {
                Logger2.info(TAG, FreqChangeFormatter.format(status, "onGoodbye:", ",", serviceType));
            }
            if (services == null || services.length == 0) {
                if (DEBUG) {
                    Logger2.info(TAG, "onGoodbye services empty");
                }
                return;
            }
            CallbackThread.getExecutor().execute(() -> {
                final List<NsdServiceInfo> lostService = new ArrayList<>();
                for (IDMMdns.mdns_rs_service service : services) {
                    NsdServiceInfo old = new NsdServiceInfo(service.hostname, service.instance, serviceType);
                    old.setIpAddress(service.ipv4);
                    old.setPort(service.port);
                    lostService.add(old);
                }
                // Delivery follows the same type matching and locking as onQuery, calling
                // onServiceLost.
                synchronized (mDiscoveryListeners) {
                    int num = mDiscoveryListeners.beginBroadcast();
                    for (NsdServiceInfo serviceInfo : lostService) {
                        for (int i = 0; i < num; i++) {
                            String listenerServiceType = (String) mDiscoveryListeners.getBroadcastCookie(i);
                            if (TextUtils.equals(listenerServiceType, serviceInfo.getServiceType())) {
                                try {
                                    mDiscoveryListeners.getBroadcastItem(i).onServiceLost(serviceInfo);
                                } catch (RemoteException e) {
                                    Logger2.error(TAG, "onServiceLost callback error", e);
                                }
                            }
                        }
                    }
                    mDiscoveryListeners.finishBroadcast();
                }
            });
        }
    }

    /**
     * A single handler thread, created lazily and shared by all callback delivery in this process;
     * nothing here ever quits it.
     */
    public static class CallbackThread extends HandlerThread {

        private static CallbackThread sInstance;
        private static LooperExecutor sHandlerExecutor;

        private CallbackThread() {
            super("ProxyCallback");
        }

        public static Executor getExecutor() {
            // The class lock makes creation happen once even under concurrent first calls.
            // HandlerThread.getLooper blocks until the started thread has its looper, so the
            // executor is never built on a null looper.
            synchronized (CallbackThread.class) {
                if (sInstance == null) {
                    sInstance = new CallbackThread();
                    sInstance.start();
                    sHandlerExecutor = new LooperExecutor(sInstance.getLooper());
                }
                return sHandlerExecutor;
            }
        }
    }
}
