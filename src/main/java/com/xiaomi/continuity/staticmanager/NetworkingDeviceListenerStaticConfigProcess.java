/*
 * Turns static networking-filter declarations from installed services into device-event listeners
 * and forwards trusted-device events to those services as intents. onPackageAdded parses each
 * service's filters and stores them in mNetworkingFilterMap, then creates one
 * ServiceStaticConfigProxy per filter with this object as its callback. When a proxy reports
 * itself enabled, onProxyEnabled builds an AdapterServiceListener for the matching filter, adds it
 * to filterMap, registers the shared device listener and replays the devices that are already
 * trusted. Device events run on the dispatch executor, and CustomServiceListener turns them into
 * intents sent through StaticConfigServiceManager.
 */
package com.xiaomi.continuity.staticmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.NetWorkingDispatchExecutor;
import com.xiaomi.continuity.networking.NetworkingFilter;
import com.xiaomi.continuity.networking.NetworkingFilterParser;
import com.xiaomi.continuity.networking.ServiceFilter;
import com.xiaomi.continuity.networking.ServiceListener;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.continuity.networking.Utils;
import com.xiaomi.continuity.networking.service.AdapterServiceListener;
import com.xiaomi.continuity.networking.service.DevRepoNativeWrapper;
import com.xiaomi.continuity.networking.service.DeviceManagerNative;
import com.xiaomi.continuity.networking.service.SdkTrustedDeviceListener;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigInfo;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticProxyListener;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.PermissionChecker;
import com.xiaomi.continuity.util.XmlResourceParser;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

public class NetworkingDeviceListenerStaticConfigProcess extends StaticConfigProcess implements
    ServiceStaticProxyListener {

    private static final String TAG = "lyra-net-" + "FilterConfig";

    /**
     * Shared executor that runs every device-event fan-out, so native device callbacks return
     * without waiting for listeners.
     */
    private final ThreadPoolExecutor dispatchExecutor = NetWorkingDispatchExecutor.getDispatchExecutor();

    /**
     * Device repository read in onProxyEnabled to replay the devices and services that are already
     * trusted to a newly enabled listener.
     */
    private final DevRepoNativeWrapper mDevRepo;

    private final Context mContext;

    /**
     * Active listeners per component; every read and write holds this map's own lock, and the
     * device listener is removed whenever the map ends up empty.
     */
    private final Map<ComponentKey, List<AdapterServiceListener>> filterMap = new HashMap<>();

    /**
     * Tracks whether listener is added to DeviceManagerNative; every call site of registerListener
     * and unregisterListener holds the filterMap lock.
     */
    private boolean isRegister;

    /**
     * Live proxies, at most one per package and service name, because onPackageAdded destroys a
     * matching proxy before adding a new one.
     */
    private final List<ServiceStaticConfigProxy> mServiceProxyList = new ArrayList<>();

    /**
     * Filters parsed per component, kept so onProxyEnabled can find the filter for a proxy's
     * service name later.
     */
    private final Map<ComponentKey, List<NetworkingFilter>> mNetworkingFilterMap = new HashMap<>();

    /**
     * Package names set TRUE by onPackageChanged and onPackageLoaded; onProxyEnabled resets the
     * flag to FALSE after using it to force one listener to be recorded.
     */
    private final Map<String, Boolean> isPkgNewInstalled = new HashMap<>();

    /**
     * The single device listener added to DeviceManagerNative; each callback logs and then hands
     * the same arguments to every adapter listener in filterMap.
     */
    private final SdkTrustedDeviceListener listener = new SdkTrustedDeviceListener() {
        // Runs on the executor while holding the filterMap lock, so listeners cannot be added or
        // removed on other threads during a fan-out.
        private void dispatch(Consumer<AdapterServiceListener> consumer) {
            Log.i(TAG, "dispatch networking events");
            synchronized (filterMap) {
                filterMap.forEach((key, value) -> {
                    // Iterates over a copy so a callback that changes this component's list does
                    // not break the loop.
                    for (AdapterServiceListener listener : new ArrayList<>(value)) {
                        consumer.accept(listener);
                    }
                });
            }
        }

        // Posts the fan-out instead of running it inline, which keeps the native callback thread
        // free of listener work.
        private void forEach(Consumer<AdapterServiceListener> consumer) {
            dispatchExecutor.execute(() -> dispatch(consumer));
        }

        @Override
        public void onTrustedDeviceInfoChanged(@NonNull TrustedDeviceInfo info,
            @NonNull List<BusinessServiceInfo> serviceInfos, int tag) {
            Log.i(TAG, "onTrustedDeviceInfoChanged." + info.getDeviceId() + ","
                + "service list size = " + serviceInfos.size());
            forEach(l -> l.onTrustedDeviceInfoChanged(info, serviceInfos, tag));
        }

        @Override
        public void onTrustedDeviceOffline(TrustedDeviceInfo info, List<BusinessServiceInfo> serviceList, int tag) {
            Log.i(TAG, "onTrustedDeviceOffline." + info.getDeviceId() + ","
                + "service list size = " + serviceList.size());
            forEach(l -> l.onTrustedDeviceOffline(info, serviceList, tag));
        }

        @Override
        public void onTrustedDeviceOnline(TrustedDeviceInfo info, List<BusinessServiceInfo> serviceList) {
            Log.i(TAG, "onTrustedDeviceOnline." + info.getDeviceId() + ","
                + "service list size = " + serviceList.size());
            forEach(l -> l.onTrustedDeviceOnline(info, serviceList));
        }
    };


    /**
     * Passes a process name and the static-config action to the superclass; the context and
     * repository are kept for permission checks, proxies and device replay.
     */
    public NetworkingDeviceListenerStaticConfigProcess(Context context, DevRepoNativeWrapper devRepo) {
        super("NetworkingDeviceStaticConfig", "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION");
        this.mContext = context;
        this.mDevRepo = devRepo;
    }

    /**
     * True only when the declaring package holds the internal continuity bind permission; any
     * other checker result counts as denied.
     */
    private boolean checkPermission(ServiceInfo serviceInfo) {
        int result = PermissionChecker.checkPermissions(mContext,
            serviceInfo.packageName,
            "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
        Log.i(TAG, "checkPermission:" + result);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns a listener for the first filter whose service name equals serviceName, or null when
     * none matches. For example, with filters named a and b and serviceName b, only b is wrapped.
     * The ServiceFilter handles matching, and CustomServiceListener turns matched events into
     * intents.
     */
    @Nullable
    private AdapterServiceListener convert2Listener(ComponentKey key, String serviceName,
        List<NetworkingFilter> networkingFilters) {
        for (NetworkingFilter filter : networkingFilters) {
            // A null serviceName never matches, so the method returns null.
            if (serviceName == null || !serviceName.equals(filter.getServiceName())) {
                continue;
            }
            ServiceFilter serviceFilter = filter.toServiceFilter();
            Log.i(TAG, "serviceFilter:" + serviceFilter.toJsonString());
            ServiceListener l = new CustomServiceListener(mContext, filter, key);
            return new AdapterServiceListener(l, serviceFilter);
        }
        return null;
    }

    /**
     * Shaped as a removal predicate for proxies: when the proxy's package equals packageName, it
     * reports the binding as dead, destroys the proxy and returns true so the caller drops it.
     */
    public static boolean matchesRemovedPackage(NetworkingDeviceListenerStaticConfigProcess networkingDeviceListenerStaticConfigProcess, String packageName, ServiceStaticConfigProxy item) {
        if (Utils.strEqualsNotNull(item.getComponentKey().componentName.getPackageName(),
            packageName)) {
            Log.d(TAG, "removeServiceInfo." + item);
            StaticConfigServiceManager.getInstance(networkingDeviceListenerStaticConfigProcess.mContext).bindingDied(item.getComponentKey());
            item.destroy();
            return true;
        }
        return false;
    }

    /**
     * Factory for computeIfAbsent; the key is ignored and each component gets its own empty list.
     */
    public static List newListForKey(ComponentKey k) {
        return new ArrayList<AdapterServiceListener>();
    }

    /**
     * Static accessors that expose the private listener map and executor to code outside this
     * class.
     */
    public static Map getFilterMap(NetworkingDeviceListenerStaticConfigProcess networkingDeviceListenerStaticConfigProcess) {
        return networkingDeviceListenerStaticConfigProcess.filterMap;
    }

    public static ThreadPoolExecutor getDispatchExecutor(NetworkingDeviceListenerStaticConfigProcess networkingDeviceListenerStaticConfigProcess) {
        return networkingDeviceListenerStaticConfigProcess.dispatchExecutor;
    }

    /**
     * Destroys every proxy before clearing the list so that no proxy is left initialised after
     * release.
     */
    private void destroyServiceProxy() {
        Log.i(TAG, "destroyServiceProxy.");
        for (ServiceStaticConfigProxy serviceStaticConfigProxy : mServiceProxyList) {
            serviceStaticConfigProxy.destroy();
        }
        mServiceProxyList.clear();
    }

    /**
     * Appends to any filters already stored for the key; onPackageAdded removes the key first, so
     * in that path this replaces the stored list.
     */
    private void recordAllServiceFilter(ComponentKey key, List<NetworkingFilter> configFilters) {
        List<NetworkingFilter> networkingFilterList = mNetworkingFilterMap.getOrDefault(key, new ArrayList<>());
        if (networkingFilterList != null) {
            networkingFilterList.addAll(configFilters);
            mNetworkingFilterMap.put(key, networkingFilterList);
        }

    }

    /**
     * Drops the parsed filters of every component in the package, across all users.
     */
    private void removeServiceFilter(String packageName) {
        mNetworkingFilterMap.entrySet()
            .removeIf(item -> Utils.strEqualsNotNull(item.getKey().componentName.getPackageName(), packageName));
    }

    /**
     * Removes all listeners of every component in the package, and removes the device listener too
     * if nothing is left.
     */
    private void removeServiceInfo(String packageName) {
        synchronized (filterMap) {
            filterMap.entrySet()
                .removeIf(item -> item.getKey().componentName.getPackageName().equals(packageName));
            if (filterMap.isEmpty()) {
                unregisterListener();
            }
        }
    }

    /**
     * Removes only listeners whose service filter is named serviceName. For example, a component
     * with listeners x and y losing x keeps its entry, and losing the last one drops the entry.
     */
    private void removeServiceInfo(String packageName, String serviceName) {
        synchronized (filterMap) {
            for (Iterator<Map.Entry<ComponentKey, List<AdapterServiceListener>>> it = filterMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<ComponentKey, List<AdapterServiceListener>> item = it.next();
                if (item.getKey().componentName.getPackageName().equals(packageName)) {
                    List<AdapterServiceListener> listeners = item.getValue();
                    if (listeners != null) {
                        listeners.removeIf(listener -> Utils.strEqualsNotNull(listener.getFilter().getServiceFilter().getName(), serviceName));
                    }
                    // A component with no listeners left is removed so that the isEmpty check
                    // below can unregister the device listener.
                    if (listeners == null || listeners.isEmpty()) {
                        it.remove();
                    }
                }
            }

            if (filterMap.isEmpty()) {
                unregisterListener();
            }
        }
    }

    /**
     * Adds the device listener at most once, however many components become active.
     */
    private void registerListener() {
        if (!isRegister) {
            isRegister = true;
            Log.i(TAG, "registerListener");
            DeviceManagerNative.addDevListener(listener);
        }
    }

    private void unregisterListener() {
        if (isRegister) {
            isRegister = false;
            Log.i(TAG, "unregisterListener");
            DeviceManagerNative.removeDevListener(listener);
        }
    }

    /**
     * Prints each component key followed by the JSON of each of its listener filters, under the
     * same lock that dispatch uses.
     */
    @Override
    public void dump(@NonNull PrintWriter pw, @Nullable String[] args) {
        pw.println("[Static Service Listener]:");
        synchronized (filterMap) {
            filterMap.forEach((key, value) -> {
                pw.println("\t" + key);
                value.forEach(v -> pw.println("\tfilter:" + v.getFilter().toJsonString()));
            });
        }
    }

    /**
     * Re-evaluates one declaring service: it parses the service's filters, and when the service is
     * whitelisted and has the permission, it stores the filters and replaces the proxies for each
     * service name. Otherwise it clears the package's listeners. Listeners themselves are only
     * added later, through onProxyEnabled.
     */
    @Override
    public void onPackageAdded(String pkgName, ServiceInfo serviceInfo, UserHandle user, boolean inWhitelist) {
        if (serviceInfo == null) {
            return;
        }
        XmlResourceParser parser = NetworkingFilterParser.build(mContext, serviceInfo, user);
        // A missing parser or an empty filter list means the service declares nothing, so
        // listeners left over for the whole package are removed.
        if (parser == null) {
            removeServiceInfo(serviceInfo.packageName);
            return;
        }
        List<NetworkingFilter> configFilters = parser.parse();
        if (configFilters.isEmpty()) {
            removeServiceInfo(serviceInfo.packageName);
            return;
        }
        // The key combines package, service class and user, so the same service under two users is
        // tracked separately.
        ComponentKey key =
            new ComponentKey(new ComponentName(serviceInfo.packageName, serviceInfo.name), user);

        // Clears earlier filters for this component so that recordAllServiceFilter does not append
        // a second copy of them.
        mNetworkingFilterMap.remove(key);

        // Filters are recorded before any proxy is created because onProxyEnabled looks them up by
        // key and returns early when none are stored.
        if (inWhitelist && checkPermission(serviceInfo)) {
            recordAllServiceFilter(key, configFilters);
            String configSwitch = null;
            // The v2 metadata switch is preferred; the older key is read only when v2 is absent or
            // empty.
            if (serviceInfo.metaData != null) {
                configSwitch = serviceInfo.metaData.getString("static_networking_service_filter_switch_v2");
                if (TextUtils.isEmpty(configSwitch)) {
                    configSwitch = serviceInfo.metaData.getString("static_networking_service_filter_switch");
                }
            }
            for (NetworkingFilter filter : configFilters) {
                Log.i(TAG, "configInfo serviceName =" + filter.getServiceName());
                // Destroys any existing proxy for the same package and service name, whatever its
                // component or user, so that one proxy per service remains.
                mServiceProxyList.removeIf(item -> {
                    if (Utils.strEqualsNotNull(
                        item.getComponentKey().componentName.getPackageName(),
                        serviceInfo.applicationInfo.packageName)
                        && Utils.strEqualsNotNull(
                        item.getServiceName(), filter.getServiceName())) {
                        Log.i(TAG, "serviceProxy destroy" + item);
                        item.destroy();
                        return true;
                    }
                    return false;
                });

                HashMap<String, String> serviceLogInfo = new HashMap<>();
                ServiceStaticConfigInfo info = new ServiceStaticConfigInfo(filter.getServiceName(), serviceLogInfo);
                ServiceStaticConfigProxy proxy;
                // A switch declared on the filter itself overrides the component-level metadata
                // switch.
                if (!TextUtils.isEmpty(filter.getSwitch())) {
                    proxy = new ServiceStaticConfigProxy(mContext, key, info, null, filter.getSwitch(),
                        null);
                } else {
                    proxy = new ServiceStaticConfigProxy(mContext, key, info, null, configSwitch,
                        null);
                }

                // The proxy is listed before init so that it is already tracked if it calls back
                // into this object during init.
                mServiceProxyList.add(proxy);
                proxy.init(this);
            }
        } else {
            // Not whitelisted or missing the permission: the package's listeners are removed.
            // Without the permission the process only warns, and a component outside the whitelist
            // is also unbound.
            removeServiceInfo(serviceInfo.packageName);
            if (inWhitelist) {
                Log.w(TAG, key.componentName.flattenToShortString()
                    + " static service listener require " + "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL"
                    + " or in whitelist");
            } else {
                StaticConfigServiceManager.getInstance(mContext).unbind(key);
            }
        }
    }

    /**
     * Flags the package so that the next onProxyEnabled records its listener even when an equal
     * one is already present, then runs the add path.
     */
    @Override
    public void onPackageChanged(String pkgName, ServiceInfo serviceInfo, UserHandle user, boolean inWhitelist) {
        isPkgNewInstalled.put(serviceInfo.packageName, Boolean.TRUE);
        onPackageAdded(pkgName, serviceInfo, user, inWhitelist);
    }

    @Override
    public void onPackageLoaded(String pkgName, ServiceInfo serviceInfo, UserHandle user, boolean inWhitelist) {
        isPkgNewInstalled.put(serviceInfo.packageName, Boolean.TRUE);
        onPackageAdded(pkgName, serviceInfo, user, inWhitelist);
    }

    /**
     * Removes proxies through ConfigPredicate, then the package's stored filters and listeners,
     * then its install flag.
     */
    @Override
    public void onPackageRemoved(String packageName) {
        mServiceProxyList.removeIf(new ConfigPredicate(this, packageName, 0));
        removeServiceFilter(packageName);
        removeServiceInfo(packageName);
        isPkgNewInstalled.remove(packageName);
    }

    /**
     * Tears everything down in this order: proxies, then stored filters, then listeners and the
     * device registration, which happen together under the filterMap lock.
     */
    public void release() {
        destroyServiceProxy();
        mNetworkingFilterMap.clear();
        synchronized (filterMap) {
            filterMap.clear();
            unregisterListener();
        }
    }

    /**
     * Only logs; a change in business-service info does not alter listeners or filters.
     */
    @Override
    public void onProxyBusinessServiceInfoChanged(@NonNull ServiceStaticConfigProxy serviceStaticConfigProxy, @NonNull String serviceName, @Nullable byte[] changeInfo) {
        Log.i(TAG, "onProxyBusinessServiceInfoChanged, serviceName = " + serviceStaticConfigProxy);
    }

    /**
     * Drops only this proxy's service listeners, which may unregister the device listener, and
     * then reports the component's binding as dead to the manager.
     */
    @Override
    public void onProxyDisabled(@NonNull ServiceStaticConfigProxy serviceStaticConfigProxy) {
        Log.i(TAG, "onProxyDisabled, serviceName = " + serviceStaticConfigProxy);
        removeServiceInfo(serviceStaticConfigProxy.getComponentKey().componentName.getPackageName(), serviceStaticConfigProxy.getServiceName());
        StaticConfigServiceManager.getInstance(mContext).bindingDied(serviceStaticConfigProxy.getComponentKey());
    }

    /**
     * Activates the listener for a proxy's service. It returns early if no filters are stored for
     * the component or none matches the service name. Otherwise it records the listener and
     * replays every device that is already trusted to it.
     */
    @Override
    public void onProxyEnabled(@NonNull ServiceStaticConfigProxy serviceStaticConfigProxy, @NonNull HashMap<String, byte[]> serviceOnline) {
        ComponentKey key = serviceStaticConfigProxy.getComponentKey();
        String serviceName = serviceStaticConfigProxy.getServiceName();
        List<NetworkingFilter> configFilters = mNetworkingFilterMap.get(key);
        if (configFilters == null) {
            return;
        }
        Log.i(TAG, "onProxyEnabled, packageName = " + key.componentName.getPackageName() + " ,serviceName = " + serviceName);
        // A fresh listener is built on every call, so whether it is already recorded depends on
        // AdapterServiceListener equality in the check below.
        AdapterServiceListener l = convert2Listener(key, serviceName, configFilters);
        if (l == null) {
            Log.w(TAG, "onProxyEnabled, listener is null");
            return;
        }
        synchronized (filterMap) {
            List<AdapterServiceListener> listeners = filterMap.get(key);
            // Record the listener for a freshly installed package or when it is not yet known for this component
            if (Boolean.TRUE.equals(isPkgNewInstalled.get(key.componentName.getPackageName())) || listeners == null || !new HashSet<>(listeners).contains(l)) {
                isPkgNewInstalled.put(key.componentName.getPackageName(), Boolean.FALSE);
                // Adding a listener makes filterMap non-empty, so the device listener is
                // registered right after the add.
                List<AdapterServiceListener> listenerList = filterMap.computeIfAbsent(key, NetworkingDeviceListenerStaticConfigProcess::newListForKey);
                listenerList.add(l);
                registerListener();
            }
        }
        // The replay runs outside the lock on the caller's thread and goes to this listener only.
        // It happens even when the listener was not recorded above.
        for (TrustedDeviceInfo info : mDevRepo.getTrustedDeviceList()) {
            List<BusinessServiceInfo> serviceInfoList = mDevRepo.getServiceInfoList(info.getDeviceId());
            l.onTrustedDeviceOnline(info, serviceInfoList);
        }
    }

    /**
     * Turns matched device and service events into intents for one component. Each callback sends
     * an intent only when the filter accepts that event type.
     */
    public static class CustomServiceListener implements ServiceListener {

        private final NetworkingFilter filter;
        private final ComponentKey key;
        /**
         * Looked up once at construction; every intent for the key goes through this manager.
         */
        private final StaticConfigServiceManager notifyManager;

        public CustomServiceListener(Context context, NetworkingFilter filter, ComponentKey key) {
            this.filter = filter;
            this.key = key;
            this.notifyManager = StaticConfigServiceManager.getInstance(context);
        }

        @Override
        public void onDeviceChanged(TrustedDeviceInfo info) {
            Log.i(TAG, "onDeviceChanged:" + info.getDeviceId() + "," + filter.toString());
            // Events of a type the filter does not list are logged but not sent.
            if (filter.filterListenerType("deviceChanged")) {
                Intent intent = new Intent("com.xiaomi.continuity.action.DEVICE_CHANGED");
                intent.putExtra("com.xiaomi.continuity.EXTRA_DEVICE_INFO", info);
                notifyManager.notify(key, intent);
            }
        }

        @Override
        public void onServiceChanged(BusinessServiceInfo info, TrustedDeviceInfo deviceInfo) {
            Log.i(TAG, "onServiceChanged:" + info.getPackageName() + "/" + info.getServiceName()
                + "," + deviceInfo.getDeviceId() + "," + filter.toString());
            if (filter.filterListenerType("serviceChanged")) {
                Intent intent = new Intent("com.xiaomi.continuity.action.SERVICE_CHANGED");
                intent.putExtra("com.xiaomi.continuity.EXTRA_SERVICE_INFO", info);
                intent.putExtra("com.xiaomi.continuity.EXTRA_DEVICE_INFO", deviceInfo);
                notifyManager.notify(key, intent);
            }
        }

        @Override
        public void onServiceOffline(BusinessServiceInfo info, TrustedDeviceInfo deviceInfo, int reason) {
            Log.i(TAG, "onServiceOffline:" + info.getPackageName() + "/" + info.getServiceName()
                + "," + deviceInfo.getDeviceId() + "," + reason + ","
                + filter.toString());
            // Offline intents also carry the numeric reason unchanged, unlike the other event
            // types.
            if (filter.filterListenerType("serviceOffline")) {
                Intent intent = new Intent("com.xiaomi.continuity.action.SERVICE_OFFLINE");
                intent.putExtra("com.xiaomi.continuity.EXTRA_SERVICE_INFO", info);
                intent.putExtra("com.xiaomi.continuity.EXTRA_DEVICE_INFO", deviceInfo);
                intent.putExtra("com.xiaomi.continuity.EXTRA_REASON", reason);
                notifyManager.notify(key, intent);
            }
        }

        @Override
        public void onServiceOnline(BusinessServiceInfo info, TrustedDeviceInfo deviceInfo) {
            Log.i(TAG, "onServiceOnline:" + info.getPackageName() + "/" + info.getServiceName()
                + "," + deviceInfo.getDeviceId() + "," + filter.toString());
            if (filter.filterListenerType("serviceOnline")) {
                Intent intent = new Intent("com.xiaomi.continuity.action.SERVICE_ONLINE");
                intent.putExtra("com.xiaomi.continuity.EXTRA_SERVICE_INFO", info);
                intent.putExtra("com.xiaomi.continuity.EXTRA_DEVICE_INFO", deviceInfo);
                notifyManager.notify(key, intent);
            }
        }
    }
}
