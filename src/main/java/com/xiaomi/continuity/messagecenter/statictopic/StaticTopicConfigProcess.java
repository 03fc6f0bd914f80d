/*
 * Turns topic filters declared in a service's metadata XML into ServiceStaticConfigProxy instances
 * and forwards their enable and disable callbacks to NotifyTopicHelper. A package load parses the
 * filters, checks the bind permission, replaces any older proxy for each topic, records listener
 * info in mTopicMap by component key and topic name, then inits a new proxy with this object as
 * listener. Disabling a service, removing a package or release destroys proxies and drops the
 * matching map entries. The callbacks look up mTopicMap under its lock and call the helper after
 * leaving it.
 */
package com.xiaomi.continuity.messagecenter.statictopic;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.messagecenter.ResultCode;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.Utils;
import com.xiaomi.continuity.staticmanager.StaticConfigProcess;
import com.xiaomi.continuity.staticmanager.StaticConfigServiceManager;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigInfo;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticProxyListener;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.PermissionChecker;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StaticTopicConfigProcess extends StaticConfigProcess implements ServiceStaticProxyListener {
    private static final String TAG = "lyra-msg-stc";

    /**
     * Used to build proxies, check permissions and reach StaticConfigServiceManager.
     */
    private Context mContext = null;
    private NotifyTopicHelper mNotifyTopicHelper = null;
    /**
     * Copy-on-write, so iteration in destroyServiceProxy works on a snapshot and removeIf calls
     * whose predicates destroy proxies cannot disturb readers.
     */
    private final List<ServiceStaticConfigProxy> mServiceProxyList = new CopyOnWriteArrayList<>();
    /**
     * Outer key is component plus user, inner key is topic name; every access except release is
     * synchronized on this map.
     */
    private final Map<ComponentKey, Map<String, StaticTopicConfigListenerInfo>> mTopicMap = new HashMap<>();

    public StaticTopicConfigProcess(Context context) {
        super("StaticTopicConfig", "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION");
        mContext = context;
        // The helper is created here, so it is non-null for the life of the object even though
        // dump and onPackageRemoved still check it.
        mNotifyTopicHelper = new NotifyTopicHelper(mContext);
    }

    /**
     * Static bridges used by the filter and collector classes, which cannot reach the private
     * helpers below.
     */
    public static boolean destroyProxyForTopic(ServiceInfo serviceInfo, TopicConfigInfo topicConfigInfo,
            ServiceStaticConfigProxy proxy) {
        return destroyTopicProxy(serviceInfo, topicConfigInfo, proxy);
    }

    public static boolean destroyProxyForKey(ComponentKey componentKey, ServiceStaticConfigProxy proxy) {
        return destroyDisabledProxy(componentKey, proxy);
    }

    /**
     * Takes the instance because destroyRemovedProxy needs mContext for the service manager call.
     */
    public static boolean destroyProxyForPackage(StaticTopicConfigProcess process, String packageName,
            ServiceStaticConfigProxy proxy) {
        return process.destroyRemovedProxy(packageName, proxy);
    }

    public static void collectKeyForPackage(String packageName, List keys, ComponentKey componentKey) {
        addKeyIfPackage(packageName, keys, componentKey);
    }

    // Destroys a proxy that belongs to the same package and topic as the given config.
    private static boolean destroyTopicProxy(ServiceInfo serviceInfo, TopicConfigInfo topicConfigInfo,
            ServiceStaticConfigProxy proxy) {
        // Matches by package and user, not by service class. A proxy for the same topic from any
        // service of this package for the same user is therefore replaced.
        if (Utils.strEqualsNotNull(proxy.getComponentKey().componentName.getPackageName(),
                serviceInfo.applicationInfo.packageName)
                && Utils.strEqualsNotNull(proxy.getTopicName(), topicConfigInfo.getTopicName())
                && proxy.getComponentKey().equals(new ComponentKey(proxy.getComponentKey().componentName,
                        UserHandle.getUserHandleForUid(serviceInfo.applicationInfo.uid)))) {
            Log.i(TAG, "serviceProxy destroy, pkg=" + serviceInfo.applicationInfo.packageName + ", serviceName="
                    + proxy.getServiceName() + ", topicName=" + proxy.getTopicName());
            // removeIf drops each proxy for which true is returned, so destroying and returning
            // true together keep destroyed proxies out of the list.
            proxy.destroy();
            return true;
        }
        return false;
    }

    /**
     * Exact key equality: only this service for this user matches, so proxies of the same service
     * for other users survive.
     */
    private static boolean destroyDisabledProxy(ComponentKey componentKey, ServiceStaticConfigProxy proxy) {
        if (proxy.getComponentKey().equals(componentKey)) {
            Log.i(TAG, "serviceProxy destroy on disable: " + proxy.getServiceName());
            proxy.destroy();
            return true;
        }
        return false;
    }

    /**
     * Matches on package only, so every service and every user of the package is torn down, and
     * StaticConfigServiceManager is told the binding died once per matching proxy; a service with
     * three topics reports it three times.
     */
    private boolean destroyRemovedProxy(String packageName, ServiceStaticConfigProxy proxy) {
        if (Utils.strEqualsNotNull(proxy.getComponentKey().componentName.getPackageName(), packageName)) {
            Log.d(TAG, "removeServiceInfo." + proxy.getServiceName());
            proxy.destroy();
            StaticConfigServiceManager.getInstance(mContext).bindingDied(proxy.getComponentKey());
            return true;
        }
        return false;
    }

    private static void addKeyIfPackage(String packageName, List keys, ComponentKey componentKey) {
        if (componentKey.componentName.getPackageName().equals(packageName)) {
            keys.add(componentKey);
        }
    }

    @Override
    public void dump(@NonNull final PrintWriter writer, @Nullable final String[] args) {
        Log.d(TAG, "dump");
        if (mNotifyTopicHelper != null) {
            mNotifyTopicHelper.dump(writer, args);
        }
    }

    /**
     * Added and changed packages both go through onPackageLoaded, so each event rebuilds the
     * service's proxies the same way.
     */
    @Override
    public void onPackageAdded(String packageName, ServiceInfo serviceInfo, UserHandle userHandle, boolean enable) {
        onPackageLoaded(packageName, serviceInfo, userHandle, enable);
    }

    @Override
    public void onPackageChanged(String packageName, ServiceInfo serviceInfo, UserHandle userHandle, boolean enable) {
        onPackageLoaded(packageName, serviceInfo, userHandle, enable);
    }

    @Override
    public void onPackageLoaded(String packageName, ServiceInfo serviceInfo, UserHandle userHandle, boolean enable) {
        // A null ServiceInfo returns at once without touching proxies, the map or the helper.
        if (serviceInfo == null) return;

        Log.i(TAG, "onPackageLoaded pkg:" + serviceInfo.packageName + ", serviceInfo:" + serviceInfo + ", enable:" + enable);
        // build returns null when the static_topic_filter metadata is missing, its resource id is
        // 0 or the app resources cannot be loaded; the helper then forgets this service.
        TopicConfigParser parser = TopicConfigParser.build(mContext, serviceInfo, userHandle);
        if (parser == null) {
            mNotifyTopicHelper.removeServiceInfo(serviceInfo);
            return;
        }

        List<TopicConfigInfo> topicArrays = parser.parse();
        Log.i(TAG, "topicArrays-----" + topicArrays.size());

        // Empty means no filter element had a usable topicName.
        if (topicArrays.isEmpty()) {
            Log.e(TAG, "onPackageLoaded: parser null");
            mNotifyTopicHelper.removeServiceInfo(serviceInfo);
            return;
        }
        // Checked after parsing; a package without the internal bind permission is dropped from
        // the helper and gets no proxies.
        if (!isTrustInvoke(serviceInfo)) {
            mNotifyTopicHelper.removeServiceInfo(serviceInfo);
            return;
        }

        ComponentName componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        ComponentKey componentKey = new ComponentKey(componentName, userHandle);
        if (enable) {
            String switchStr;
            // Service-level switch name: static_topic_switch_v2 wins, static_topic_switch is the
            // fallback when v2 is missing or empty, and it is null without metadata. It is used
            // only for topics whose filter has no switch attribute: a filter with switch="a" uses
            // "a", one without uses this value.
            if (serviceInfo.metaData != null) {
                switchStr = serviceInfo.metaData.getString("static_topic_switch_v2");
                if (TextUtils.isEmpty(switchStr)) {
                    switchStr = serviceInfo.metaData.getString("static_topic_switch");
                }
            } else {
                switchStr = null;
            }

            // delete old proxy
            for (TopicConfigInfo topicConfigInfo : topicArrays) {
                // Removing the old proxy for the same package, topic and user first keeps repeated
                // loads from leaving two live proxies for one topic.
                mServiceProxyList.removeIf(new ServiceProxyFilter(
                        serviceInfo, topicConfigInfo, 0));

                StaticTopicConfigListenerInfo topicConfigListenerInfo = new StaticTopicConfigListenerInfo();
                topicConfigListenerInfo.topicConfigInfo = topicConfigInfo;
                topicConfigListenerInfo.componentKey = new ComponentKey(componentName, userHandle);
                topicConfigListenerInfo.serviceInfo = serviceInfo;

                // The proxy gets the service class name with an empty config map.
                HashMap<String, String> configMap = new HashMap<>();
                ServiceStaticConfigInfo configInfo = new ServiceStaticConfigInfo(serviceInfo.name, configMap);
                ServiceStaticConfigProxy configProxy;
                if (TextUtils.isEmpty(topicConfigInfo.getSwitch())) {
                    configProxy = new ServiceStaticConfigProxy(mContext, componentKey, configInfo,
                            topicConfigInfo.getTopicName(), switchStr, null);
                } else {
                    configProxy = new ServiceStaticConfigProxy(mContext, componentKey, configInfo,
                            topicConfigInfo.getTopicName(), topicConfigInfo.getSwitch(), null);
                }
                // Read-modify-write under the lock: an existing inner map is reused so other
                // topics of this service stay, and an entry with the same topic name is
                // overwritten.
                synchronized (mTopicMap) {
                    Map<String, StaticTopicConfigListenerInfo> infoMap = mTopicMap.get(componentKey);
                    if (infoMap == null) {
                        infoMap = new HashMap<>();
                    }
                    infoMap.put(topicConfigInfo.getTopicName(), topicConfigListenerInfo);
                    mTopicMap.put(componentKey, infoMap);
                }

                // The listener info is stored before init, so callbacks that arrive after init can
                // find it by key and topic name.
                mServiceProxyList.add(configProxy);
                configProxy.init(this);
            }
        } else {
            // Disabling drops every topic of this service for this user at once: all proxies with
            // this key, then the whole inner map.
            mServiceProxyList.removeIf(new ComponentProxyFilter(componentKey, 0));
            synchronized (mTopicMap) {
                mTopicMap.remove(componentKey);
                if (mTopicMap.isEmpty()) {
                    Log.i(TAG, "mTopicMap is empty, enable = " + enable);
                }
            }
            mNotifyTopicHelper.removeServiceInfo(serviceInfo);
        }
    }

    @Override
    public void onPackageRemoved(String packageName) {
        Log.d(TAG, "onPackageRemoved: " + packageName);
        // Kind 0 selects destroyProxyForPackage, which also reports bindingDied for each destroyed
        // proxy.
        mServiceProxyList.removeIf(new PackageProxyFilter(
                this, packageName, 0));
        // Removes map entries of every service and user of the package, matching the package-wide
        // proxy removal above.
        removeTopicMap(packageName);
        if (mNotifyTopicHelper != null) {
            mNotifyTopicHelper.onPackageRemoved(packageName);
        }
    }

    /**
     * Business service info changes are only logged here.
     */
    @Override
    public void onProxyBusinessServiceInfoChanged(@NonNull ServiceStaticConfigProxy proxy, @NonNull String businessServiceName, @Nullable byte[] businessServiceInfo) {
        Log.i(TAG, "onProxyBusinessServiceInfoChanged, serviceName = " + proxy.getServiceName());
    }

    @Override
    public void onProxyDisabled(@NonNull ServiceStaticConfigProxy proxy) {
        Log.i(TAG, "onProxyDisabled, serviceName = " + proxy.getServiceName() + ", topicName=" + proxy.getTopicName());
        ComponentKey componentKey = proxy.getComponentKey();

        StaticTopicConfigListenerInfo topicConfigListenerInfo;
        // A missing or empty inner map, a null topic name or an unknown topic each log and return,
        // so the helper is never notified for a proxy whose listener info is not recorded.
        synchronized (mTopicMap) {
            Map<String, StaticTopicConfigListenerInfo> topicMap = mTopicMap.get(componentKey);
            if (topicMap == null || topicMap.isEmpty()) {
                Log.w(TAG, "onProxyDisabled: infoMap is null or empty");
                return;
            }

            if (proxy.getTopicName() == null) {
                Log.w(TAG, "onProxyDisabled: topicName is null");
                return;
            }

            topicConfigListenerInfo = topicMap.get(proxy.getTopicName());
        }

        if (topicConfigListenerInfo == null) {
            Log.w(TAG, "onProxyDisabled: topicConfigListenerInfo is null");
            return;
        }

        // Called outside the synchronized block, so the helper never runs while mTopicMap is
        // locked.
        mNotifyTopicHelper.onProxyDisabled(componentKey, topicConfigListenerInfo.topicConfigInfo);
    }

    @Override
    public void onProxyEnabled(@NonNull ServiceStaticConfigProxy proxy, @NonNull HashMap<String, byte[]> businessServiceNameMap) {
        Log.i(TAG, "onProxyEnabled, serviceName = " + proxy.getServiceName() + ", topicName=" + proxy.getTopicName());
        ComponentKey componentKey = proxy.getComponentKey();

        StaticTopicConfigListenerInfo topicConfigListenerInfo;
        // Same lookup as onProxyDisabled; only the helper call differs.
        synchronized (mTopicMap) {
            Map<String, StaticTopicConfigListenerInfo> topicMap = mTopicMap.get(componentKey);
            if (topicMap == null || topicMap.isEmpty()) {
                Log.w(TAG, "onProxyEnabled: infoMap is null or empty");
                return;
            }

            if (proxy.getTopicName() == null) {
                Log.w(TAG, "onProxyEnabled: topicName is null");
                return;
            }

            topicConfigListenerInfo = topicMap.get(proxy.getTopicName());
        }

        if (topicConfigListenerInfo == null) {
            Log.w(TAG, "onProxyEnabled: topicConfigListenerInfo is null");
            return;
        }

        mNotifyTopicHelper.onProxyEnabled(componentKey, topicConfigListenerInfo.topicConfigInfo);
    }

    /**
     * Only an exact SUCCESS result code counts; any other code marks the package untrusted.
     */
    private boolean isTrustInvoke(ServiceInfo serviceInfo) {
        int result = PermissionChecker.checkPermissions(mContext, serviceInfo.packageName,
                "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
        return result == ResultCode.SUCCESS.getResultCode();
    }

    /**
     * Proxies are destroyed and unbound before the topic map is cleared.
     */
    public void release() {
        // destroy service proxy
        destroyServiceProxy();
        // clear topic map
        mTopicMap.clear();
    }

    private void destroyServiceProxy() {
        Log.i(TAG, "destroyServiceProxy");
        // Uses unbind rather than bindingDied, unlike package removal; the list is cleared only
        // after every proxy has been destroyed.
        for (ServiceStaticConfigProxy serviceStaticConfigProxy : mServiceProxyList) {
            serviceStaticConfigProxy.destroy();
            StaticConfigServiceManager.getInstance(mContext).unbind(serviceStaticConfigProxy.getComponentKey());
        }
        mServiceProxyList.clear();
    }

    private void removeTopicMap(String packageName) {
        // Keys are collected first and removed afterwards because removing from a HashMap while
        // forEach walks its keySet throws ConcurrentModificationException.
        ArrayList<ComponentKey> removeList = new ArrayList<>();
        synchronized (mTopicMap) {
            mTopicMap.keySet().forEach(new PackageKeyCollector(packageName, removeList));
            for (ComponentKey key : removeList) {
                mTopicMap.remove(key);
            }
            if (mTopicMap.isEmpty()) {
                Log.i(TAG, "mTopicMap is empty.");
            }
        }
    }

    /**
     * Per-topic record stored in mTopicMap; onProxyEnabled and onProxyDisabled read only
     * topicConfigInfo from it.
     */
    public static class StaticTopicConfigListenerInfo {
        TopicConfigInfo topicConfigInfo;
        ServiceInfo serviceInfo;
        ComponentKey componentKey;
    }
}
