/*
 * Tracks services that declare auto-discovery filters and switches native untrusted discovery on
 * and off for them. Add, change and load events all go through onPackageAdded, which parses the
 * service's filter resource and checks its permission. If those pass, it clears the component's
 * old proxies and map entries, then creates one ServiceStaticConfigProxy and one autoDiscMap entry
 * per filter, with this object as the proxy listener. Proxy enable and disable callbacks look up
 * the proxy's service name in autoDiscMap and start or stop discovery for it. Removal paths
 * destroy proxies from mServiceProxyList and stop discovery before dropping map entries, and
 * release tears both down.
 */
package com.xiaomi.continuity.staticmanager.staticautodisc;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.Utils;
import com.xiaomi.continuity.networking.service.NetworkingManagerNative;
import com.xiaomi.continuity.staticmanager.StaticConfigProcess;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigInfo;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticProxyListener;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.PermissionChecker;
import com.xiaomi.continuity.util.XmlResourceParser;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoDiscStaticConfigProcess extends StaticConfigProcess implements ServiceStaticProxyListener {

    private static final String TAG = "AutoDiscStaticConfigProcess";
    private final Context mContext;
    /**
     * Holds every proxy created in onPackageAdded; a proxy leaves the list only after it has been
     * destroyed, either through a removeIf predicate or through destroyServiceProxy.
     */
    private final List<ServiceStaticConfigProxy> mServiceProxyList = new ArrayList<>();
    /**
     * Keyed by service name, so a later registration of the same name replaces the earlier one,
     * even from another package. Every access holds the map's own monitor.
     */
    private final Map<String, AutoDiscListenerInfo> autoDiscMap = new HashMap<>();

    public AutoDiscStaticConfigProcess(Context context) {
        super("AutoDiscStaticConfig", "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION");
        Log.d(TAG, "AutoDiscStaticConfigProcess.");
        // The application context is kept because this object lives across package events, longer
        // than whichever context was passed in.
        mContext = context.getApplicationContext();
    }

    private boolean checkPermission(ServiceInfo serviceInfo) {
        // The permission is checked for the whole package, not for the single service component.
        int res = PermissionChecker.checkPermissions(mContext, serviceInfo.packageName,
                "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
        Log.i(TAG, "checkPermission:" + res);
        // PERMISSION_GRANTED
        return res == 0;
    }

    private void destroyServiceProxy() {
        Log.d(TAG, "destroyServiceProxy");
        // Only release calls this, and it does not stop discovery; release stops discovery
        // separately for the map entries.
        for (ServiceStaticConfigProxy serviceProxy : mServiceProxyList) {
            serviceProxy.destroy();
        }
        mServiceProxyList.clear();
    }

    // Destroys the proxy if it belongs to the given package and service name.
    public static boolean destroyMatchingProxy(ServiceInfo serviceInfo, AutoDiscConfigInfo configInfo,
            ServiceStaticConfigProxy proxy) {
        // Both the package and the service name must match, so a proxy for service "X" in package
        // A is destroyed when A declares a filter for "X" again. Returning true lets removeIf drop
        // the destroyed proxy from the list.
        if (Utils.strEqualsNotNull(proxy.getComponentKey().componentName.getPackageName(),
                serviceInfo.applicationInfo.packageName)
                && Utils.strEqualsNotNull(proxy.getServiceName(), configInfo.getServiceName())) {
            Log.i(TAG, "serviceProxy destroy" + proxy.getServiceName());
            proxy.destroy();
            return true;
        }
        return false;
    }

    // Destroys the proxy if it belongs to the given package.
    public static boolean destroyPackageProxy(String packageName, ServiceStaticConfigProxy proxy) {
        // Only the package is compared, so every proxy of that package matches, whatever its
        // component class or user.
        if (Utils.strEqualsNotNull(proxy.getComponentKey().componentName.getPackageName(), packageName)) {
            Log.d(TAG, "removeServiceInfo." + proxy.getServiceName());
            proxy.destroy();
            return true;
        }
        return false;
    }

    public boolean removeMatchingEntry(String packageName, Map.Entry<String,
            AutoDiscListenerInfo> discMapEntry) {
        // Used as a removeIf predicate over autoDiscMap: discovery for a matching entry is stopped
        // first, and only then does returning true let the map drop it.
        Log.i(TAG, "discMap:" + discMapEntry.getValue().serviceInfo.packageName);
        if (discMapEntry.getValue().serviceInfo.packageName.equals(packageName)) {
            AutoDiscListenerInfo serviceInfo = discMapEntry.getValue();
            stopDiscoveryProxy(serviceInfo.autoDiscConfigInfo);
            Log.i(TAG, "stopDisc:" + serviceInfo.autoDiscConfigInfo.toString());
            return true;
        }
        return false;
    }

    /**
     * Destroys the package's proxies in mServiceProxyList, then stops discovery for and removes
     * every entry owned by the package.
     */
    private void removeServiceInfo(String packageName) {
        // Proxies are destroyed before the map entries, so their discovery is stopped while the
        // entries still describe it.
        mServiceProxyList.removeIf(proxy -> destroyPackageProxy(packageName, proxy));
        synchronized (autoDiscMap) {
            Log.i(TAG, "removeServiceInfo:" + packageName);
            autoDiscMap.entrySet()
                    .removeIf(entry -> removeMatchingEntry(packageName, entry));
        }
    }

    private void startDiscoveryProxy(AutoDiscConfigInfo autoDiscConfigInfo) {
        Log.i(TAG, "startDiscoveryProxy:" + autoDiscConfigInfo.getServiceName());
        // The native call is keyed only by service name, so two entries with the same name would
        // share one discovery session.
        NetworkingManagerNative.startUntrustedDiscovery(autoDiscConfigInfo.getServiceName());
    }

    private void stopDiscoveryProxy(AutoDiscConfigInfo autoDiscConfigInfo) {
        Log.i(TAG, "stopDiscoveryProxy:" + autoDiscConfigInfo.getServiceName());
        NetworkingManagerNative.stopUntrustedDiscovery(autoDiscConfigInfo.getServiceName());
    }

    @Override
    public void dump(@NonNull PrintWriter writer, @Nullable String[] args) {
        writer.println("[Auto Disc Config]:");
        // Each entry prints as a tab-indented "serviceName,componentName" line. The map lock is
        // held so the iteration cannot overlap a put or removal.
        synchronized (autoDiscMap) {
            autoDiscMap.values().forEach(info -> {
                writer.println(
                        "\t" + info.autoDiscConfigInfo.getServiceName() + ","
                                + info.componentKey.componentName);
            });
        }
    }

    @Override
    public void onPackageAdded(String packageName, ServiceInfo serviceInfo, UserHandle userHandle,
            boolean hasRequestedPermission) {
        if (serviceInfo == null) {
            return;
        }
        Log.i(TAG, "onPackageAdded." + serviceInfo.packageName);
        XmlResourceParser<AutoDiscConfigInfo> filterConfigParser =
                AutoDiscFilterParser.build(mContext, serviceInfo, userHandle);
        // A service with no usable filter resource loses everything its package had registered,
        // not just this component.
        if (filterConfigParser == null) {
            removeServiceInfo(serviceInfo.packageName);
            return;
        }
        List<AutoDiscConfigInfo> filterConfigInfoList = filterConfigParser.parse();
        // A filter list that parses but is empty is treated the same as no filter list.
        if (filterConfigInfoList == null || filterConfigInfoList.isEmpty()) {
            Log.e(TAG, "onPackageAdded: parser null");
            removeServiceInfo(serviceInfo.packageName);
            return;
        }
        Log.d(TAG, "disc enable:" + hasRequestedPermission);
        // Both the requested flag from the caller and the runtime grant are needed; failing either
        // sends the whole package to removeServiceInfo.
        if (hasRequestedPermission && checkPermission(serviceInfo)) {
            BaseBundle metaData = serviceInfo.metaData;
            String swichStr = null;
            if (metaData != null) {
                // The v2 switch key wins; the older key is read only when v2 is missing or empty.
                // With no metadata, swichStr stays null.
                swichStr = metaData.getString("static_auto_discovery_switch_v2");
                if (TextUtils.isEmpty(swichStr)) {
                    swichStr = metaData.getString("static_auto_discovery_switch");
                }
            }
            // Entries and proxies of this component go first, so a filter it no longer declares
            // does not survive; other components of the package keep theirs.
            mServiceProxyList.removeIf(proxy -> serviceInfo.name.equals(proxy.getComponentKey()
                    .componentName.getClassName()) && destroyPackageProxy(serviceInfo.packageName, proxy));
            // Only entries of this component class in this package are stopped and removed, so
            // other services of the same package keep their discovery.
            synchronized (autoDiscMap) {
                autoDiscMap.entrySet().removeIf(entry -> serviceInfo.name.equals(entry.getValue().serviceInfo.name)
                        && removeMatchingEntry(serviceInfo.packageName, entry));
            }
            for (AutoDiscConfigInfo configInfo : filterConfigInfoList) {
                // Also destroys any proxy with this service name in the same package, even one
                // that belongs to another component.
                mServiceProxyList.removeIf(proxy -> destroyMatchingProxy(serviceInfo, configInfo, proxy));
                ComponentName componentName =
                        new ComponentName(serviceInfo.packageName, serviceInfo.name);
                ComponentKey componentKey = new ComponentKey(componentName, userHandle);
                AutoDiscListenerInfo autoDiscListenerInfo = new AutoDiscListenerInfo();
                autoDiscListenerInfo.autoDiscConfigInfo = configInfo;
                autoDiscListenerInfo.componentKey = new ComponentKey(componentName, userHandle);
                autoDiscListenerInfo.serviceInfo = serviceInfo;
                // The condition map passed to the proxy is always empty here.
                HashMap<String, String> condVal = new HashMap<>();
                ServiceStaticConfigInfo profileMap =
                        new ServiceStaticConfigInfo(configInfo.getServiceName(), condVal);
                ServiceStaticConfigProxy serviceProxy;
                // A filter's own switch overrides the service-level switch. For example, a filter
                // with no switch under metadata switch "sw" gets a proxy watching "sw".
                if (TextUtils.isEmpty(configInfo.getSwitch())) {
                    serviceProxy = new ServiceStaticConfigProxy(mContext, componentKey, profileMap,
                            null, swichStr, null);
                } else {
                    serviceProxy = new ServiceStaticConfigProxy(mContext, componentKey, profileMap,
                            null, configInfo.getSwitch(), null);
                }
                synchronized (autoDiscMap) {
                    // The entry is put before init, so an enable callback raised during init can
                    // still find it by service name.
                    autoDiscMap.put(configInfo.getServiceName(), autoDiscListenerInfo);
                    Log.i(TAG, "static register:" + configInfo.getServiceName());
                }
                mServiceProxyList.add(serviceProxy);
                // Registers this object as listener, which routes the proxy's later state changes
                // to onProxyEnabled and onProxyDisabled.
                serviceProxy.init(this);
            }
        } else {
            removeServiceInfo(serviceInfo.packageName);
        }
    }

    @Override
    public void onPackageChanged(String packageName, ServiceInfo serviceInfo, UserHandle userHandle,
            boolean hasRequestedPermission) {
        Log.d(TAG, "onPackageChanged.");
        // Because onPackageAdded first clears this component's proxies and entries, repeated calls
        // replace the registrations rather than duplicate them.
        onPackageAdded(packageName, serviceInfo, userHandle, hasRequestedPermission);
    }

    @Override
    public void onPackageLoaded(String packageName, ServiceInfo serviceInfo, UserHandle userHandle,
            boolean hasRequestedPermission) {
        onPackageAdded(packageName, serviceInfo, userHandle, hasRequestedPermission);
    }

    @Override
    public void onPackageRemoved(String packageName) {
        Log.d(TAG, "onPackageRemoved.");
        // The package's proxies are destroyed here, and removeServiceInfo then stops discovery and
        // drops the map entries.
        mServiceProxyList.removeIf(proxy -> destroyPackageProxy(packageName, proxy));
        removeServiceInfo(packageName);
    }

    @Override
    public void onProxyBusinessServiceInfoChanged(@NonNull ServiceStaticConfigProxy proxy,
            @NonNull String serviceName, @Nullable byte[] linkConfig) {
        // Only logs; the link config is not used by this class.
        Log.d(TAG, "onProxyBusinessServiceInfoChanged:" + serviceName);
    }

    @Override
    public void onProxyDisabled(@NonNull ServiceStaticConfigProxy proxy) {
        Log.i(TAG, "onProxyDisabled, serviceName:" + proxy.getServiceName());
        AutoDiscListenerInfo info;
        synchronized (autoDiscMap) {
            // The map lock is held only for the lookup; the native stop call runs outside it.
            info = autoDiscMap.get(proxy.getServiceName());
        }
        if (info == null) {
            Log.w(TAG, "info is null: " + proxy.getServiceName());
            return;
        }
        stopDiscoveryProxy(info.autoDiscConfigInfo);
    }

    @Override
    public void onProxyEnabled(@NonNull ServiceStaticConfigProxy proxy,
            @NonNull HashMap<String, byte[]> hashMap) {
        Log.i(TAG, "onProxyEnabled, serviceName:" + proxy.getServiceName());
        synchronized (autoDiscMap) {
            // Service names are map keys, so at most one entry matches. Only the proxy's service
            // name is used, not the passed map, and the native start runs while the lock is held.
            for (Map.Entry<String, AutoDiscListenerInfo> entry : autoDiscMap.entrySet()) {
                String serviceName = entry.getKey();
                AutoDiscConfigInfo configInfo = entry.getValue().autoDiscConfigInfo;
                Log.d(TAG, "configInfo:" + configInfo.toString());
                if (TextUtils.equals(proxy.getServiceName(), serviceName)) {
                    startDiscoveryProxy(configInfo);
                }
            }
        }
    }

    /**
     * Discovery is stopped for every entry before the entries are dropped.
     */
    public void release() {
        // Proxies are destroyed first, so none of them can report a state change while the map is
        // being cleared.
        destroyServiceProxy();
        synchronized (autoDiscMap) {
            for (AutoDiscListenerInfo info : autoDiscMap.values()) {
                stopDiscoveryProxy(info.autoDiscConfigInfo);
            }
            autoDiscMap.clear();
        }
    }

    /**
     * Per-filter record: the component key is printed by dump, the config supplies the service
     * name for start and stop, and the ServiceInfo supplies the package and class names used to
     * match removals.
     */
    public static class AutoDiscListenerInfo {
        ComponentKey componentKey;
        AutoDiscConfigInfo autoDiscConfigInfo;
        ServiceInfo serviceInfo;
    }
}
