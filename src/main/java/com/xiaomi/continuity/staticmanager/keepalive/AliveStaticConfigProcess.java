/*
 * Keeps alive the services that declare a keep-alive filter in their meta-data. For each permitted
 * service it parses the filters, records them in mAliveMap and creates one
 * ServiceStaticConfigProxy per filter. The proxies report back through the
 * ServiceStaticProxyListener callbacks: onProxyEnabled marks matching entries alive and sends the
 * keep-alive intent, and onProxyDisabled clears the mark. When a binding dies, onBindingDied sends
 * the intent again, but only for entries still marked alive. Package events rebuild or drop both
 * the map and the proxy list, and release tears everything down.
 */
package com.xiaomi.continuity.staticmanager.keepalive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.Utils;
import com.xiaomi.continuity.staticmanager.StaticConfigProcess;
import com.xiaomi.continuity.staticmanager.StaticConfigServiceConnector;
import com.xiaomi.continuity.staticmanager.StaticConfigServiceManager;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigInfo;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticProxyListener;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.PermissionChecker;

import text.StringFormatter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliveStaticConfigProcess extends StaticConfigProcess
        implements ServiceStaticProxyListener, StaticConfigServiceConnector.Listener {
    private static final String TAG = "lyra-keepAlive";

    /**
     * One entry per service component and user. Every access in this class holds this map's
     * monitor.
     */
    private final Map<ComponentKey, AliveListenerInfo> mAliveMap = new HashMap<>();

    private final Context mContext;

    /**
     * Proxies created by onPackageAdded, one per parsed filter. Each is destroyed before it leaves
     * the list.
     */
    private final List<ServiceStaticConfigProxy> mServiceProxyList = new ArrayList<>();

    public AliveStaticConfigProcess(Context context) {
        super("AliveStaticConfigProcess", "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION");
        Log.i(TAG, "AliveStaticConfigProcess.");
        // The application context is kept so that the process does not hold a shorter-lived
        // context.
        mContext = context.getApplicationContext();
    }

    private void removeKeepAlive(ComponentKey key) {
        // Only clears the alive flag. The entry stays, so a later onProxyEnabled can set it again,
        // and onBindingDied stops sending intents for it meanwhile.
        synchronized (mAliveMap) {
            AliveListenerInfo aliveInfo = mAliveMap.get(key);
            if (aliveInfo != null) {
                aliveInfo.aliveStatus = false;
            }
        }
    }

    private boolean checkPermission(ServiceInfo serviceInfo) {
        int result = PermissionChecker.checkPermissions(mContext, serviceInfo.packageName,
                "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
        Log.i(TAG, StringFormatter.appendInt(result, "checkPermission:"));
        // A result of 0 counts as granted; any other value blocks proxy creation in
        // onPackageAdded.
        return result == 0;
    }

    private void notify(ComponentKey key) {
        // Builds a new KEEP_ALIVE intent on each call and hands it with the key to
        // StaticConfigServiceManager.notify.
        final Intent intent = new Intent("com.xiaomi.continuty.action.KEEP_ALIVE");
        StaticConfigServiceManager.getInstance(mContext).notify(key, intent);
    }

    @Override
    public void onProxyEnabled(@NonNull ServiceStaticConfigProxy proxy,
                               @NonNull HashMap<String, byte[]> staticInfos) {
        Log.i(TAG, "onProxyEnabled, serviceName = " + proxy.getServiceName());
        // The staticInfos payload is unused; enabling is matched only by service name.
        startKeepAlive(proxy);
    }

    @Override
    public void onProxyDisabled(ServiceStaticConfigProxy proxy) {
        Log.i(TAG, "onProxyDisabled, serviceName = " + proxy.getServiceName());
        removeKeepAlive(proxy.getComponentKey());
    }

    @Override
    public void onProxyBusinessServiceInfoChanged(@NonNull ServiceStaticConfigProxy proxy,
                                                  @NonNull String packageName,
                                                  @Nullable byte[] businessScanInfo) {
        Log.i(TAG, "onProxyBusinessServiceInfoChanged, serviceName = " + proxy.getServiceName());
    }

    private void startKeepAlive(ServiceStaticConfigProxy configProxy) {
        Log.i(TAG, "startKeepAlive.");
        synchronized (mAliveMap) {
            // Every entry whose filter service name equals the proxy's is marked alive and
            // notified, so one proxy can affect several components.
            for (Map.Entry<ComponentKey, AliveListenerInfo> aliveInfo : mAliveMap.entrySet()) {
                ComponentKey key = aliveInfo.getKey();
                String serviceName = aliveInfo.getValue().configInfo.getServiceName();
                // A null proxy ends the scan at the first entry. An empty map returns without any
                // check.
                if (configProxy == null) {
                    return;
                }
                if (!TextUtils.equals(configProxy.getServiceName(), serviceName)) {
                    continue;
                }
                AliveListenerInfo info = aliveInfo.getValue();
                info.aliveStatus = true;
                Log.i(TAG, "serviceName:" + serviceName);
                notify(key);
            }
        }
    }

    @Override
    public void onPackageLoaded(String packageName, ServiceInfo serviceInfo, UserHandle user,
                                boolean changed) {
        // Initial loads take the same path as a fresh install.
        onPackageAdded(packageName, serviceInfo, user, changed);
    }

    @Override
    public void onPackageAdded(String packageName, ServiceInfo serviceInfo, UserHandle user,
                               boolean changed) {
        if (serviceInfo == null) {
            return;
        }
        Log.d(TAG, "onPackageAdded.");
        // No parser means no usable filter resource, so any earlier entries of this component are
        // unbound and dropped.
        AliveFilterParser parser = AliveFilterParser.build(mContext, serviceInfo, user);
        if (parser == null) {
            removeServiceInfo(serviceInfo);
            return;
        }
        List<AliveConfigInfo> aliveConfigInfoList = parser.parse();
        // The same cleanup applies when the resource yields no entries.
        if (aliveConfigInfoList == null || aliveConfigInfoList.isEmpty()) {
            Log.e(TAG, "onPackageAdded: parser null");
            removeServiceInfo(serviceInfo);
            return;
        }
        Log.i(TAG, StringAppendHelper.appendBoolean("alive enable:", changed));
        ComponentName componentName =
                new ComponentName(serviceInfo.packageName, serviceInfo.name);
        ComponentKey key = new ComponentKey(componentName, user);
        // changed and the permission check must both pass. If either fails, the else branch drops
        // this key from mAliveMap.
        if (changed && checkPermission(serviceInfo)) {
            // Registers this object for binder deaths of the key, so onBindingDied can send the
            // intent again.
            StaticConfigServiceManager.getInstance(mContext).setBinderDiedListener(key, this);
            String mKeepAliveSwitch = null;
            BaseBundle bundle = serviceInfo.metaData;
            if (bundle != null) {
                // The v2 switch key wins. The older key is read only when v2 is missing or empty,
                // and the value may stay null.
                mKeepAliveSwitch = bundle.getString("static_keep_alive_switch_v2");
                if (TextUtils.isEmpty(mKeepAliveSwitch)) {
                    mKeepAliveSwitch = bundle.getString("static_keep_alive_switch");
                }
            }
            for (AliveConfigInfo aliveConfigInfo : aliveConfigInfoList) {
                // Proxies with the same package and service name are destroyed first, so reloading
                // a package replaces them rather than duplicating them.
                mServiceProxyList.removeIf(configProxy -> {
                    if (Utils.strEqualsNotNull(
                            configProxy.getComponentKey().componentName.getPackageName(),
                            serviceInfo.applicationInfo.packageName) && Utils.strEqualsNotNull
                            (configProxy.getServiceName(), aliveConfigInfo.getServiceName())) {
                        Log.i(TAG, "serviceProxy destroy" + configProxy.getServiceName());
                        configProxy.destroy();
                        return true;
                    }
                    return false;
                });
                AliveListenerInfo aliveInfo = new AliveListenerInfo();
                aliveInfo.configInfo = aliveConfigInfo;
                aliveInfo.serviceInfo = serviceInfo;
                aliveInfo.aliveStatus = false;
                synchronized (mAliveMap) {
                    // All filters of one service share the key, so each put replaces the previous
                    // one. With filters A then B, the map ends holding B's entry. aliveStatus
                    // stays false until the matching proxy reports enabled.
                    mAliveMap.put(key, aliveInfo);
                    Log.i(TAG, "serviceName:" + aliveConfigInfo.getServiceName());
                }
                HashMap<String, String> properties = new HashMap<>();
                ServiceStaticConfigInfo configInfo = new ServiceStaticConfigInfo(
                        aliveConfigInfo.getServiceName(), properties);
                // The proxy gets an empty property map and the keep-alive switch, and init
                // receives this object as its listener.
                ServiceStaticConfigProxy configProxy = new ServiceStaticConfigProxy(mContext,
                        key, configInfo, null, mKeepAliveSwitch, null);
                mServiceProxyList.add(configProxy);
                configProxy.init(this);
            }
        } else {
            // Only the map entry goes here; proxies already in mServiceProxyList are left in
            // place.
            synchronized (mAliveMap) {
                mAliveMap.remove(key);
                if (mAliveMap.isEmpty()) {
                    Log.i(TAG, "aliveMap is empty.");
                }
            }
        }
    }

    @Override
    public void onPackageChanged(String packageName, ServiceInfo serviceInfo, UserHandle user,
                                 boolean changed) {
        Log.d(TAG, "onPackageChanged.");
        // Changes reuse the add path, which replaces the component's proxies and entries.
        onPackageAdded(packageName, serviceInfo, user, changed);
    }

    @Override
    public void onPackageRemoved(String packageName) {
        Log.d(TAG, "onPackageRemoved.");
        // Each proxy of the package has its binding reported dead to the manager before it is
        // destroyed.
        mServiceProxyList.removeIf(configProxy -> {
            if (Utils.strEqualsNotNull(
                    configProxy.getComponentKey().componentName.getPackageName(),
                    packageName)) {
                Log.d(TAG, "removeServiceInfo." + configProxy.getServiceName());
                StaticConfigServiceManager.getInstance(mContext)
                        .bindingDied(configProxy.getComponentKey());
                configProxy.destroy();
                return true;
            }
            return false;
        });
        synchronized (mAliveMap) {
            // Matched by package only, so the entries of every user and every service of the
            // package are removed.
            mAliveMap.entrySet()
                    .removeIf(aliveInfo ->
                            aliveInfo.getKey().componentName.getPackageName().equals(packageName));
            if (mAliveMap.isEmpty()) {
                Log.i(TAG, "aliveMap is empty.");
            }
        }
    }

    private void removeServiceInfo(ServiceInfo serviceInfo) {
        ComponentName componentName =
                new ComponentName(serviceInfo.packageName, serviceInfo.name);
        synchronized (mAliveMap) {
            // Matched by full component name, so the entries of this service for all users are
            // removed, each one unbound first.
            mAliveMap.entrySet().removeIf(aliveInfo -> {
                if (aliveInfo.getKey().componentName.equals(componentName)) {
                    StaticConfigServiceManager.getInstance(mContext)
                            .unbind(aliveInfo.getKey());
                    return true;
                }
                return false;
            });
            if (mAliveMap.isEmpty()) {
                Log.i(TAG, "aliveMap is empty.");
            }
        }
    }

    private void destroyServiceProxy() {
        Log.i(TAG, "destroyServiceProxy.");
        // Destroys every proxy, then empties the list; only release calls it.
        for (ServiceStaticConfigProxy configProxy : mServiceProxyList) {
            configProxy.destroy();
        }
        mServiceProxyList.clear();
    }

    @Override
    public void onBindingDied(@NonNull ComponentKey key) {
        Log.i(TAG, "onBindingDied::" + key.componentName.toShortString());
        synchronized (mAliveMap) {
            // Only entries still marked alive are notified again, so components whose proxy was
            // disabled get no new intent.
            if (mAliveMap.containsKey(key)) {
                AliveListenerInfo info = mAliveMap.get(key);
                if (info != null && info.aliveStatus) {
                    notify(key);
                }
            }
        }
    }

    @Override
    public void dump(@NonNull PrintWriter writer, @Nullable String[] args) {
        writer.println("[Static Alive Listener]:");
        synchronized (mAliveMap) {
            // The printed package name comes from the filter attribute, not from the component
            // key.
            mAliveMap.forEach((componentKey, info) ->
                    writer.println("\t" + info.configInfo.getPackageName() + ", " +
                            info.configInfo.getServiceName()));
        }
    }

    public void release() {
        // Proxies are destroyed first, then the map is cleared under its lock.
        destroyServiceProxy();
        synchronized (mAliveMap) {
            mAliveMap.clear();
        }
    }

    /**
     * Per-component state: the parsed filter, the declaring ServiceInfo, and whether the proxy has
     * reported enabled.
     */
    public static class AliveListenerInfo {
        AliveConfigInfo configInfo;

        ServiceInfo serviceInfo;

        boolean aliveStatus;
    }
}
