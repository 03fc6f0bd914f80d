/*
 * Turns the discovery filters that installed components declare statically into running NetBus
 * discoveries, and passes the results back to those components. Package events (added, changed,
 * loaded, removed) parse each component's filters. They store one DiscListenerInfo per filter in
 * discMap under a "serviceId-medium-dataType" id and create one ServiceStaticConfigProxy per
 * filter with this object as its listener. When a proxy reports enabled, the matching entry drives
 * native calls in this order: register the service, register the discovery listener, stop any
 * earlier discovery, then start it; when a proxy reports disabled, discovery is only stopped.
 * Found, changed and lost devices and received data come back through DiscoveryListenerProxy, move
 * onto the StaticThreadManager executor and reach the owning component as intents. discMap is
 * shared by all these paths and guarded by its own monitor.
 */
package com.xiaomi.continuity.staticmanager.staticdisc;

import com.xiaomi.continuity.staticmanager.ConfigPredicate;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.DeviceInfo;
import com.xiaomi.continuity.netbus.DevicePositionInfo;
import com.xiaomi.continuity.netbus.DiscoveryData;
import com.xiaomi.continuity.netbus.DiscoveryListener;
import com.xiaomi.continuity.netbus.DiscoveryOptions;
import com.xiaomi.continuity.netbus.NetBusManagerNative;
import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.ResultCallback;
import com.xiaomi.continuity.netbus.StartDiscoveryOptionsV2;
import com.xiaomi.continuity.netbus.StopDiscoveryOptions;
import com.xiaomi.continuity.netbus.appinfo.AppInfo;
import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.Utils;
import com.xiaomi.continuity.report.NetBusReporter;
import com.xiaomi.continuity.staticmanager.StaticConfigProcess;
import com.xiaomi.continuity.staticmanager.StaticConfigServiceManager;
import com.xiaomi.continuity.staticmanager.StaticThreadManager;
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

/**
 * 静态发现主动发现及上报。
 */
public class DiscStaticConfigProcess extends StaticConfigProcess implements ServiceStaticProxyListener {
    private static final String TAG = "DiscStaticConfigProcess";
    /**
     * Platform type value put into the AppInfo built in onProxyEnabled when the filter's service
     * is registered.
     */
    private static final int PLATFORMTYPE_ANDROID = 1;

    /**
     * Created lazily under INSTANCE_LOCK by getInstance; nothing in this class sets it back to
     * null, release included.
     */
    private static DiscStaticConfigProcess sInstance = null;
    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Application context kept for the life of the singleton; used for permission and signature
     * checks, proxies and the static config service manager.
     */
    private final Context mContext;

    /**
     * One entry per declared filter, keyed by getDiscoveryInfoId; every read and write in this
     * class happens while synchronized on the map itself.
     */
    private final Map<String, DiscListenerInfo> discMap = new HashMap<>();

    /**
     * Proxies created in onPackageAdded, one per filter; they leave the list when the package
     * handlers or release destroy them.
     */
    private final List<ServiceStaticConfigProxy> mServiceProxyList = new ArrayList<>();

    private DiscStaticConfigProcess(@NonNull Context context) {
        super("DiscStaticConfig", "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION");
        Log.i(TAG, "DiscStaticConfigProcess.");
        // Stores the application context, which outlives any single component that might call
        // getInstance.
        this.mContext = context.getApplicationContext();
    }

    /**
     * 获取DiscStaticConfigProcess单例对象
     * @param context 实例上下文
     * @return DiscStaticConfigProcess单例对象
     */
    @NonNull
    public static DiscStaticConfigProcess getInstance(@NonNull Context context) {
        // The first caller's context decides mContext; later calls return the same instance and
        // ignore their argument.
        synchronized (INSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new DiscStaticConfigProcess(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /**
     * Per-filter record: the parsed filter, the listener handed to NetBus, the owning component,
     * and the ServiceInfo whose packageName identifies the owner when entries are removed.
     */
    public static class DiscListenerInfo {
        DiscConfigInfo discConfigInfo;
        DiscoveryListenerProxy listener;
        ComponentKey componentKey;
        ServiceInfo serviceInfo;
    }

    private boolean checkPermission(ServiceInfo serviceInfo) {
        int result = PermissionChecker.checkPermissions(mContext, serviceInfo.packageName,
                "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
        Log.i(TAG, "checkPermission:" + result);
        // Only a result of 0 counts as granted; any other code sends onPackageAdded into its
        // branch that removes the package's filters.
        return result == 0;
    }

    private void destroyServiceProxy() {
        Log.i(TAG, "destroyServiceProxy");
        // Each proxy is destroyed and its component unbound, then the list is cleared; discMap
        // entries are left to the caller, as release handles them next.
        for (ServiceStaticConfigProxy staticConfigProxy : mServiceProxyList) {
            staticConfigProxy.destroy();
            StaticConfigServiceManager.getInstance(mContext).unbind(staticConfigProxy.getComponentKey());
        }
        mServiceProxyList.clear();
    }

    /**
     * Returns the first entry whose key starts with serviceId and "-", ignoring case. Keys have the form
     * "serviceId-medium-dataType", so an exact key match is not required. When several keys share
     * that prefix, HashMap iteration order decides which one is returned.
     */
    private DiscListenerInfo getDiscListenerInfo(String serviceId) {
        // Example: serviceId "abc" gives prefix "abc-", which matches "ABC-BLE-NORMAL" but not
        // "abcd-BLE-NORMAL", so one id cannot pick up entries of a longer id.
        String prefix = serviceId + "-";
        synchronized (discMap) {
            for (Map.Entry<String, DiscListenerInfo> entry : discMap.entrySet()) {
                if (entry.getKey().regionMatches(true, 0, prefix, 0, prefix.length())) {
                    return entry.getValue();
                }
            }
        }
        // Null when no filter with this id is registered, for example when the package was removed
        // while a device callback was still queued.
        return null;
    }

    /**
     * 定义业务唯一标识
     * @param serviceId 业务id
     * @param mediumTypes 介质类型
     * @param dataType Data发现类型
     * @return 唯一标识字符串
     */
    private String getDiscoveryInfoId(String serviceId, String mediumTypes, String dataType) {
        // Example: ("svc", "BLE|MDNS", "NORMAL") gives "svc-BLE|MDNS-NORMAL"; the same id is the
        // discMap key and the proxy's service name.
        return serviceId + "-" + mediumTypes + "-" + dataType;
    }

    private void registerDiscoveryListenerProxy(DiscConfigInfo discConfigInfo, DiscoveryListenerProxy discoveryListenerProxy) {
        Log.i(TAG, "registerDiscoveryListenerProxy:" + discConfigInfo.getServiceId());
        // The callback is not waited on; the native result only shows up in the log through
        // ResultCallbackProxy.onResult.
        ResultCallbackProxy resultCallbackProxy = new ResultCallbackProxy(
                "registerDiscoveryListener" + discConfigInfo.getServiceId());
        NetBusManagerNative.nativeRegisterDiscoveryListener(android.os.Process.myUid(),
                discConfigInfo.getServiceId(), true, discoveryListenerProxy, resultCallbackProxy);
    }

    private boolean registerService(AppInfo appInfo, DiscConfigInfo discConfigInfo) {
        Log.i(TAG, "registerService:" + discConfigInfo.getServiceId());
        // Unlike the other native calls in this class, this one waits for its result through
        // getResult, for up to 3 seconds.
        ResultCallbackProxy resultCallbackProxy = new ResultCallbackProxy(
                "registerService" + discConfigInfo.getServiceId());

        NetBusManagerNative.nativeRegisterService(discConfigInfo.getServiceId(), appInfo, resultCallbackProxy);
        Result<Void> result = resultCallbackProxy.getResult();
        // A null result means the wait timed out or was interrupted, and it is handled the same as
        // a failure.
        if (result == null || !result.isSuccess()) {
            Log.e(TAG, "error for " + discConfigInfo);
            return false;
        } else {
            Log.i(TAG, "registerService:" + discConfigInfo.getServiceId() + " result:" + result);
        }
        return true;
    }

    /**
     * Destroys the package's proxies, then removes every entry whose service belongs to
     * packageName, whatever its discovery id.
     */
    private void removeServiceInfo(String packageName) {
        // The package's proxies are destroyed first; its discMap entries are handled afterwards
        // under the map lock.
        mServiceProxyList.removeIf(proxy -> {
            if (Utils.strEqualsNotNull(proxy.getComponentKey().componentName.getPackageName(), packageName)) {
                proxy.destroy();
                return true;
            }
            return false;
        });
        synchronized (discMap) {
            Log.i(TAG, "removeServiceInfo:" + packageName);
            discMap.entrySet().removeIf(new ConfigPredicate(this, packageName, 1));
        }
    }

    /**
     * Static entry point that takes the instance explicitly, so code outside this class can apply
     * matchAndRemoveService to a single map entry.
     */
    public static boolean matchesRemovedEntry(DiscStaticConfigProcess process, String packageName,
            Map.Entry<String, DiscListenerInfo> entry) {
        return process.matchAndRemoveService(packageName, entry);
    }

    private boolean matchAndRemoveService(String packageName, Map.Entry<String, DiscListenerInfo> entry) {
        Log.d(TAG, "discMap:" + entry.getValue().serviceInfo.packageName);
        // serviceInfo is never null on a stored entry, because onPackageAdded sets it from its
        // argument, already checked for null, before putting the entry.
        if (entry.getValue().serviceInfo.packageName.equals(packageName)) {
            DiscListenerInfo discListenerInfo = entry.getValue();
            // Discovery is stopped before the listener is unregistered and the component unbound;
            // returning true tells the caller's removeIf to drop this entry.
            stopDiscoveryProxy(discListenerInfo.discConfigInfo);
            unregisterDiscoveryListenerProxy(discListenerInfo.discConfigInfo);

            StaticConfigServiceManager.getInstance(mContext).unbind(discListenerInfo.componentKey);
            Log.i(TAG, "stopDisc:" + discListenerInfo.discConfigInfo.toString());
            return true;
        }
        return false;
    }

    private void startDiscoveryProxy(DiscConfigInfo discConfigInfo) {
        Log.i(TAG, "startDiscoveryProxy:" + discConfigInfo.getServiceId() + "-"
                + discConfigInfo.getMediumTypes() + "-" + discConfigInfo.getDataType());
        int mediumTypes = toMediumType(discConfigInfo.getMediumTypes());
        DiscoveryOptions.DiscoveryDataType discoveryDataType = toDiscoveryDataType(discConfigInfo.getDataType());
        // A NONE data type means nothing is started for this filter.
        if (DiscoveryOptions.DiscoveryDataType.NONE == discoveryDataType) {
            return;
        }
        boolean workWhenScreenOff = discConfigInfo.getWorkWhenScreenOff();
        // A missing or non-numeric extend flag leaves 0; for example "12" gives 12, while "0x1"
        // logs a parse error and gives 0.
        int discExtFlags = 0;
        if (discConfigInfo.getExtendFlags() != null) {
            try {
                discExtFlags = Integer.parseInt(discConfigInfo.getExtendFlags());
            } catch (NumberFormatException e) {
                Log.e(TAG, " parse discExtFlags error");
            }
        }
        DiscoveryOptions.DiscoveryAutoScanPeriod discoveryAutoScanPeriod = discConfigInfo.getAutoScanPeriod();
        // Every start is static, uses background frequency and waits for the environment to be
        // ready; the other flags come from the filter, including the privacy value copied in by
        // onProxyEnabled.
        StartDiscoveryOptionsV2.Builder builder = new StartDiscoveryOptionsV2.Builder()
                .setWaitForEnvSatisfied(true)
                .setStatic(true)
                .setMediumType(mediumTypes)
                .setDataType(discoveryDataType)
                .setSameAccount(discConfigInfo.getDiscSameAccount())
                .setSameGroup(discConfigInfo.getDiscSameGroup())
                .setSameNoGroup(discConfigInfo.getDiscSameNoGroup())
                .setWorkWhenScreenOff(workWhenScreenOff)
                .setFrequency(DiscoveryOptions.DiscoveryFrequency.BACKGROUND)
                .setPrivacySucurity(discConfigInfo.getPrivacySecurity())
                .setDiscAutoScanPeriod(discoveryAutoScanPeriod)
                .setDiscExtFlag(discExtFlags);
        // Only a positive gear type switches on passive ranging; 0 or a negative value leaves the
        // builder's default range strategy.
        if (discConfigInfo.getRangeGearType() > 0) {
            builder.setRangeStrategy(DiscoveryOptions.DiscoveryRangeStrategy.PASSIVE);
            builder.setRangeGearType(discConfigInfo.getRangeGearType());
        }
        StartDiscoveryOptionsV2 options = builder.build();

        ResultCallbackProxy resultCallbackProxy = new ResultCallbackProxy(
                "startDiscovery:" + discConfigInfo.getServiceId());
        // The start result is not awaited and is only logged.
        NetBusManagerNative.nativeStartDiscovery(android.os.Process.myUid(),
                discConfigInfo.getServiceId(), options, resultCallbackProxy);
    }

    private void stopDiscoveryProxy(DiscConfigInfo discConfigInfo) {
        Log.i(TAG, "stopDiscoveryProxy:" + discConfigInfo.getServiceId() + "-"
                + discConfigInfo.getMediumTypes() + "-" + discConfigInfo.getDataType());
        ResultCallbackProxy resultCallbackProxy = new ResultCallbackProxy("stopDiscovery" + discConfigInfo.getServiceId());
        // Medium and data type are converted exactly as in startDiscoveryProxy, so the stop
        // targets the same mask and type that the start used.
        int mediumTypes = toMediumType(discConfigInfo.getMediumTypes());
        DiscoveryOptions.DiscoveryDataType discoveryDataType = toDiscoveryDataType(discConfigInfo.getDataType());
        // Mirrors the NONE skip in startDiscoveryProxy: nothing was started for this filter, so
        // there is nothing to stop.
        if (DiscoveryOptions.DiscoveryDataType.NONE == discoveryDataType) {
            return;
        }
        StopDiscoveryOptions stopDiscoveryOptions = new StopDiscoveryOptions.Builder().setStatic(true).setMediumType(mediumTypes).setDataType(discoveryDataType).build();
        NetBusManagerNative.nativeStopDiscovery(android.os.Process.myUid(), discConfigInfo.getServiceId(),
                stopDiscoveryOptions, resultCallbackProxy);
    }

    private DiscoveryOptions.DiscoveryDataType toDiscoveryDataType(String dataType) {
        // Null or empty maps to NORMAL; any other string is left to DiscoveryDataType.fromString.
        if (TextUtils.isEmpty(dataType)) {
            return DiscoveryOptions.DiscoveryDataType.NORMAL;
        }
        return DiscoveryOptions.DiscoveryDataType.fromString(dataType);
    }

    /**
     * 将"|"分隔的介质名称转换为介质类型位掩码，无法识别时默认为MDNS(4)
     */
    private int toMediumType(String mediumTypes) {
        if (TextUtils.isEmpty(mediumTypes)) {
            return 4;
        } else {
            int mediumType = 0;
            // Example: "BLE|mdns" gives 2 | 4 = 6, and "bleApple|NFC" gives 0x20000 | 8; names
            // match regardless of case, and unknown names add nothing.
            String[] mediumTypeSplits = mediumTypes.split("\\|");
            for (String mediumTypeSplit : mediumTypeSplits) {
                if ("MDNS".equalsIgnoreCase(mediumTypeSplit)) {
                    mediumType |= 4;
                }
                if ("BLE".equalsIgnoreCase(mediumTypeSplit)) {
                    mediumType |= 2;
                }
                if ("BLE_APPLE".equalsIgnoreCase(mediumTypeSplit)
                        || "bleApple".equalsIgnoreCase(mediumTypeSplit)) {
                    mediumType |= 0x20000;
                }
                if ("NFC".equalsIgnoreCase(mediumTypeSplit)) {
                    mediumType |= 8;
                }
                if ("WIFI_AWARE".equalsIgnoreCase(mediumTypeSplit)
                        || "wifiaware".equalsIgnoreCase(mediumTypeSplit)) {
                    mediumType |= 0x1000;
                }
            }
            // If no part was recognised, as with "UWB" or "|", the mask falls back to 4, the same
            // value an empty string gets.
            if (mediumType == 0) {
                mediumType = 4;
            }
            return mediumType;
        }
    }

    private void unregisterDiscoveryListenerProxy(DiscConfigInfo discConfigInfo) {
        Log.i(TAG, "unregisterDiscoveryListenerProxy:" + discConfigInfo.getServiceId());
        ResultCallbackProxy resultCallbackProxy = new ResultCallbackProxy(
                "unregisterDiscoveryListener" + discConfigInfo.getServiceId());
        // Not waited on; the caller goes on to unbind or drop the entry whatever the native result
        // is.
        NetBusManagerNative.nativeUnregisterDiscoveryListener(android.os.Process.myUid(),
                discConfigInfo.getServiceId(), true, resultCallbackProxy);
    }

    @Override
    public void dump(@NonNull PrintWriter writer, @Nullable String[] args) {
        writer.println("[Disc Config]:");
        // Holding the lock keeps package events from changing the values while they are printed.
        synchronized (discMap) {
            discMap.values().forEach(discConfig -> writer.println("\t" + discConfig.discConfigInfo.getServiceId() + ","
                    + discConfig.componentKey.componentName));
        }
    }

    /**
     * 业务组件被安装
     * @param s 业务包名
     * @param serviceInfo 业务组件信息
     * @param userHandle 业务组件所在用户信息
     * @param enable 是否可用
     */
    @Override
    public void onPackageAdded(String s, ServiceInfo serviceInfo, UserHandle userHandle, boolean enable) {
        // A null service info is ignored and leaves all existing entries untouched.
        if (serviceInfo == null) {
            return;
        }
        Log.i(TAG, "onPackageAdded: " + serviceInfo.packageName);
        XmlResourceParser parser = DiscFilterParser.build(mContext, serviceInfo, userHandle);
        // A missing parser or an empty filter list is handled like a package that declares
        // nothing: all of its entries and proxies are removed.
        if (parser == null) {
            removeServiceInfo(serviceInfo.packageName);
            return;
        }
        List<DiscConfigInfo> list = parser.parse();
        if (list == null || list.isEmpty()) {
            Log.e(TAG, "onPackageAdded: parser null");
            removeServiceInfo(serviceInfo.packageName);
            return;
        }
        Log.i(TAG, "disc enable:" + enable);
        String staticDiscSwitchValue = null;
        String privacySecurity = null;
        // A component that is disabled or lacks the permission goes to the else branch, which
        // removes every filter of its package.
        if (enable && checkPermission(serviceInfo)) {
            ComponentName componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
            ComponentKey componentKey = new ComponentKey(componentName, userHandle);
            if (serviceInfo.metaData != null) {
                // The first non-empty value wins, checked from static_disc_switch_v3 down to
                // static_enable_switch; it is used only by filters that have no switch of their
                // own.
                staticDiscSwitchValue = serviceInfo.metaData.getString("static_disc_switch_v3");
                if (TextUtils.isEmpty(staticDiscSwitchValue)) {
                    staticDiscSwitchValue = serviceInfo.metaData.getString("static_disc_switch_v2");
                    if (TextUtils.isEmpty(staticDiscSwitchValue)) {
                        staticDiscSwitchValue = serviceInfo.metaData.getString("static_disc_switch");
                        if (TextUtils.isEmpty(staticDiscSwitchValue)) {
                            staticDiscSwitchValue = serviceInfo.metaData.getString("static_enable_switch");
                        }
                    }
                }
                // Read whether or not a switch key is present, and passed to every proxy created
                // for this component.
                privacySecurity = serviceInfo.metaData.getString("privacy_security");
            }
            // Entries and proxies of this component go first, so a filter it no longer declares
            // does not survive; other components of the package keep theirs.
            mServiceProxyList.removeIf(proxy -> {
                if (componentKey.equals(proxy.getComponentKey())) {
                    proxy.destroy();
                    return true;
                }
                return false;
            });
            synchronized (discMap) {
                discMap.entrySet().removeIf(entry -> {
                    if (componentKey.equals(entry.getValue().componentKey)) {
                        // This component's old filters are stopped and unregistered under the map
                        // lock before its new ones are added.
                        stopDiscoveryProxy(entry.getValue().discConfigInfo);
                        unregisterDiscoveryListenerProxy(entry.getValue().discConfigInfo);
                        return true;
                    }
                    return false;
                });
            }
            for (DiscConfigInfo discConfigInfo : list) {
                // A proxy from the same package with the same discovery id may belong to another
                // component; it is destroyed, so the package keeps only one proxy per id.
                mServiceProxyList.removeIf(proxy -> {
                    if (Utils.strEqualsNotNull(proxy.getComponentKey().componentName.getPackageName(),
                            serviceInfo.applicationInfo.packageName)
                            && Utils.strEqualsNotNull(proxy.getServiceName(),
                            getDiscoveryInfoId(discConfigInfo.getServiceId(), discConfigInfo.getMediumTypes(),
                                    discConfigInfo.getDataType()))) {
                        Log.i(TAG, "serviceProxy destroy" + proxy.getServiceName());
                        proxy.destroy();
                        return true;
                    }
                    return false;
                });
                // Each filter gets its own listener instance, which onProxyEnabled later registers
                // with NetBus.
                DiscoveryListenerProxy discoveryListenerProxy = new DiscoveryListenerProxy();
                DiscListenerInfo discListenerInfo = new DiscListenerInfo();
                discListenerInfo.discConfigInfo = discConfigInfo;
                discListenerInfo.componentKey = new ComponentKey(componentName, userHandle);
                discListenerInfo.serviceInfo = serviceInfo;
                discListenerInfo.listener = discoveryListenerProxy;
                // The id is given to the proxy through ServiceStaticConfigInfo, and the proxy
                // callbacks use its service name for discMap.get.
                String serviceNameCopy = getDiscoveryInfoId(discConfigInfo.getServiceId(), discConfigInfo.getMediumTypes(),
                        discConfigInfo.getDataType());
                ServiceStaticConfigInfo serviceStaticConfigInfo = new ServiceStaticConfigInfo(serviceNameCopy, null);
                ServiceStaticConfigProxy serviceProxy;
                // A filter-level switch takes precedence over the component-level switch read from
                // metaData.
                if (TextUtils.isEmpty(discConfigInfo.getSwitch())) {
                    serviceProxy = new ServiceStaticConfigProxy(mContext, componentKey, serviceStaticConfigInfo,
                            null, staticDiscSwitchValue, privacySecurity);
                } else {
                    serviceProxy = new ServiceStaticConfigProxy(mContext, componentKey, serviceStaticConfigInfo,
                            null, discConfigInfo.getSwitch(), privacySecurity);
                }
                synchronized (discMap) {
                    // If another component or package already stored this id, put replaces that
                    // entry with this one.
                    discMap.put(serviceNameCopy, discListenerInfo);
                    Log.i(TAG, "static register:" + serviceNameCopy);
                }
                mServiceProxyList.add(serviceProxy);
                // init runs last, after the entry is in discMap and the proxy is in the list, so
                // any callback it triggers finds both.
                serviceProxy.init(this);
            }
        } else {
            // The component is disabled or lacks the permission, so everything of its package is
            // stopped and removed.
            removeServiceInfo(serviceInfo.packageName);
        }
    }

    /**
     * 业务组建更新
     * @param packageName 业务包名
     * @param serviceInfo 业务组件信息
     * @param userHandle 业务组件所在用户信息
     * @param enable 是否可用
     */
    @Override
    public void onPackageChanged(String packageName, ServiceInfo serviceInfo, UserHandle userHandle, boolean enable) {
        Log.i(TAG, "onPackageChanged.");
        // A change is handled as a fresh add, and the add first clears the component's old
        // filters.
        onPackageAdded(packageName, serviceInfo, userHandle, enable);
    }

    /**
     * 业务组件被加载
     * @param s 业务包名
     * @param serviceInfo 业务组件信息
     * @param userHandle 业务组件所在用户信息
     * @param enable 是否可用
     */
    @Override
    public void onPackageLoaded(String s, ServiceInfo serviceInfo, UserHandle userHandle, boolean enable) {
        // A load is handled the same way as an add.
        onPackageAdded(s, serviceInfo, userHandle, enable);
    }

    /**
     * 业务组件被卸载
     * @param packageName 被移除的业务组件的包名
     */
    @Override
    public void onPackageRemoved(String packageName) {
        Log.i(TAG, "onPackageRemoved.");
        mServiceProxyList.removeIf(staticConfigProxy -> {
            if (Utils.strEqualsNotNull(staticConfigProxy.getComponentKey().componentName.getPackageName(), packageName)) {
                Log.d(TAG, "removeServiceInfo." + staticConfigProxy.getServiceName());
                staticConfigProxy.destroy();
                // Proxies removed here report bindingDied for their component, where the other
                // removal paths call unbind.
                StaticConfigServiceManager.getInstance(mContext).bindingDied(staticConfigProxy.getComponentKey());
                return true;
            }
            return false;
        });
        // The package's proxies are already gone at this point, so removeServiceInfo only has the
        // discMap entries left to handle.
        removeServiceInfo(packageName);
    }

    /**
     * 业务组件静态设置的业务内容变化
     * @param serviceStaticConfigProxy 业务proxy信息
     * @param serviceName 业务标识
     * @param serviceContent 业务内容
     */
    @Override
    public void onProxyBusinessServiceInfoChanged(@NonNull ServiceStaticConfigProxy serviceStaticConfigProxy, @NonNull String serviceName,
                                                  @Nullable byte[] serviceContent) {
        //do not have implement now
    }

    /**
     * 业务组件静态设置内容设置为关闭
     * @param staticProxy 业务proxy信息
     */
    @Override
    public void onProxyDisabled(@NonNull ServiceStaticConfigProxy staticProxy) {
        Log.i(TAG, "onProxyDisabled: " + staticProxy.getServiceName());
        DiscListenerInfo discListenerInfo;
        synchronized (discMap) {
            discListenerInfo = discMap.get(staticProxy.getServiceName());
        }
        if (discListenerInfo == null) {
            Log.w(TAG, "info is null: " + staticProxy.getServiceName());
            return;
        }
        // Only discovery is stopped; the entry and the listener registration stay, so a later
        // onProxyEnabled can start again from the same record.
        stopDiscoveryProxy(discListenerInfo.discConfigInfo);
        StaticConfigServiceManager.getInstance(mContext).bindingDied(staticProxy.getComponentKey());
    }

    /**
     * 业务组件静态设置内容设置为开启
     * @param staticProxy 业务proxy信息
     */
    @Override
    public void onProxyEnabled(@NonNull ServiceStaticConfigProxy staticProxy, @NonNull HashMap<String, byte[]> bytes) {
        Log.i(TAG, "onProxyEnabled, serviceId:" + staticProxy.getServiceName());
        // The whole registration runs under the map lock, including registerService, which can
        // block for up to 3 seconds.
        synchronized (discMap) {
            DiscListenerInfo discListenerInfo = discMap.get(staticProxy.getServiceName());
            if (discListenerInfo != null) {
                String signature = PackageUtil.getSignature(mContext, discListenerInfo.serviceInfo.packageName);
                // Without a signature no AppInfo is built, and nothing is registered or started
                // for this filter.
                if (signature == null) {
                    String err = "signature is null: ";
                    Log.e(TAG, err + staticProxy.getServiceName());
                    return;
                }
                // Copied before the native calls so that startDiscoveryProxy passes the proxy's
                // current privacy value.
                discListenerInfo.discConfigInfo.setPrivacySecurity(staticProxy.getPrivacySecurity());
                AppInfo appInfo = new AppInfo.Builder().setAppId(discListenerInfo.serviceInfo.packageName)
                        .setSignature(signature)
                        .setPlatformType(PLATFORMTYPE_ANDROID)
                        .build();
                // Its boolean result is only reflected in the log here; the listener registration
                // and discovery steps below run either way.
                registerService(appInfo, discListenerInfo.discConfigInfo);
                registerDiscoveryListenerProxy(discListenerInfo.discConfigInfo, discListenerInfo.listener);
                // Stopping first clears any discovery left from an earlier enable, so the start
                // below runs with the current options.
                stopDiscoveryProxy(discListenerInfo.discConfigInfo);
                startDiscoveryProxy(discListenerInfo.discConfigInfo);
            } else {
                String err = "info is null: ";
                Log.w(TAG, err + staticProxy.getServiceName());
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Proxies are destroyed and unbound before the discovery side of each entry is stopped.
        destroyServiceProxy();
        synchronized (discMap) {
            for (DiscListenerInfo info : discMap.values()) {
                stopDiscoveryProxy(info.discConfigInfo);
                unregisterDiscoveryListenerProxy(info.discConfigInfo);
            }
            // Once the map is cleared, device callbacks still queued find no entry and only log a
            // warning.
            discMap.clear();
        }
    }

    public static class ResultCallbackProxy implements ResultCallback<Void>  {
        private final String info;
        /**
         * Written by onResult on the NetBus callback thread and read by getResult, both while
         * holding lock.
         */
        private Result<Void> result;
        private final Object lock = new Object();

        /**
         * 构造方法
         * @param info 回调标识
         */
        public ResultCallbackProxy(String info) {
            this.info = info;
        }

        /**
         * 获取回调结果
         * @return 回调结果
         */
        public Result<Void> getResult() {
            synchronized (lock) {
                // A result that arrived before this call is returned at once, because its notify
                // has already happened.
                if (result != null) {
                    return result;
                }
                try {
                    // Waits at most 3000 ms; after a timeout result is still null, and that null
                    // is returned.
                    lock.wait(3000);
                } catch (InterruptedException e) {
                    // An interrupt also yields null, which registerService treats as a failure.
                    return null;
                }
                return result;
            }
        }

        /**
         * 返回回调结果
         * @param voidResult 回调结果
         */
        @Override
        public void onResult(@NonNull Result<Void> voidResult) {
            synchronized (lock) {
                Log.i(TAG, "onResult:" + info + "," + voidResult.getErrorCode() + "," + voidResult.getMessage());
                result = voidResult;
                // Wakes a getResult waiting on this instance; a later onResult would replace the
                // stored value.
                lock.notify();
            }
        }
    }

    /**
     * Inner class, so its callbacks reach mContext and getDiscListenerInfo of the singleton; each
     * forwarding callback logs on the calling thread, then does the lookup and delivery on the
     * StaticThreadManager executor.
     */
    public class DiscoveryListenerProxy implements DiscoveryListener {

        @Override
        public void onDeviceFound(@NonNull String serviceId, @NonNull DeviceInfo deviceInfo) {
            Log.i(TAG, "onDeviceFound serviceId:" + serviceId + " ,deviceInfo:"
                    + deviceInfo.toString() + " ,threadId:" + Thread.currentThread().getName());
            StaticThreadManager.getInstance().executeRunable(() -> {
                // The lookup has only the service id, matched as a prefix of the stored keys,
                // because this callback receives neither the medium nor the data type.
                DiscListenerInfo discListenerInfo = getDiscListenerInfo(serviceId);
                if (discListenerInfo != null) {
                    Intent intent = new Intent("com.xiaomi.continuity.action.NETBUS_DISC_DEVICE_FOUND");
                    intent.putExtra("com.xiaomi.continuity.NETBUS_DISC_SERVICE_ID", serviceId);
                    intent.putExtra("com.xiaomi.continuity.NETBUS_DISC_DEVICE_INFO", deviceInfo);
                    StaticConfigServiceManager.getInstance(mContext).notify(discListenerInfo.componentKey, intent);
                    // Of all the callbacks, only device-found events are reported for daily usage,
                    // tagged with package name and service id.
                    final String pkgName = discListenerInfo.componentKey.componentName.getPackageName();
                    NetBusReporter.dailyUserReport(mContext, "LyraNetbusDiscStatic",
                            pkgName + ":" + serviceId, pkgName);
                } else {
                    Log.w(TAG, "discListenerInfo is null");
                }
            });
        }

        @Override
        public void onDeviceInfoChanged(@NonNull String serviceId, int changeMask, @NonNull DeviceInfo deviceInfo) {
            Log.i(TAG, "onDeviceInfoChanged serviceId:" + serviceId + " ,deviceInfo:"
                    + deviceInfo.toString() + " ,threadId:" + Thread.currentThread().getName());
            StaticThreadManager.getInstance().executeRunable(() -> {
                DiscListenerInfo discListenerInfo = getDiscListenerInfo(serviceId);
                if (discListenerInfo != null) {
                    Intent intent = new Intent("com.xiaomi.continuity.action.NETBUS_DISC_DEVICE_CHANGED");
                    intent.putExtra("com.xiaomi.continuity.NETBUS_DISC_SERVICE_ID", serviceId);
                    // The change mask is passed on as received, for the component to read.
                    intent.putExtra("com.xiaomi.continuity.NETBUS_DISC_CHANGE_MASK", changeMask);
                    intent.putExtra("com.xiaomi.continuity.NETBUS_DISC_DEVICE_INFO", deviceInfo);
                    StaticConfigServiceManager.getInstance(mContext).notify(
                            discListenerInfo.componentKey, intent);
                } else {
                    Log.w(TAG, "discListenerInfo is null");
                }
            });
        }

        @Override
        public void onDeviceLost(@NonNull String serviceId, @NonNull DeviceInfo deviceInfo) {
            Log.i(TAG, "onDeviceLost serviceId:" + serviceId + " ,deviceInfo:"
                    + deviceInfo.toString() + " ,threadId:" + Thread.currentThread().getName());
            StaticThreadManager.getInstance().executeRunable(() -> {
                DiscListenerInfo discListenerInfo = getDiscListenerInfo(serviceId);
                if (discListenerInfo != null) {
                    Intent intent = new Intent("com.xiaomi.continuity.action.NETBUS_DISC_DEVICE_LOST");
                    intent.putExtra("com.xiaomi.continuity.NETBUS_DISC_SERVICE_ID", serviceId);
                    intent.putExtra("com.xiaomi.continuity.NETBUS_DISC_DEVICE_INFO", deviceInfo);
                    StaticConfigServiceManager.getInstance(mContext).notify(
                            discListenerInfo.componentKey, intent);
                } else {
                    Log.w(TAG, "discListenerInfo is null");
                }
            });
        }

        /**
         * Position changes are only logged and are not forwarded to the component.
         */
        @Override
        public void onDevicePositionChanged(@NonNull String serviceId, @NonNull String deviceId, @NonNull DevicePositionInfo devicePositionInfo) {
            //do not have implement now
            Log.d(TAG, "onDevicePositionChanged serviceId:" + serviceId + " ,deviceId:" + deviceId
                    + " ,gearType:" + devicePositionInfo.getRangeGear() + " ,threadId:"
                    + Thread.currentThread().getName());
        }

        @Override
        public void onReceiveData(@NonNull String serviceId, @NonNull String deviceId, @NonNull DiscoveryData discoveryData) {
            Log.i(TAG, "onReceiveData serviceId:" + serviceId + " ,deviceId:" + deviceId
                    + " ,mediumType:" + discoveryData.getMediumType() + " ,threadId:"
                    + Thread.currentThread().getName());
            StaticThreadManager.getInstance().executeRunable(() -> {
                DiscListenerInfo discListenerInfo = getDiscListenerInfo(serviceId);
                if (discListenerInfo != null) {
                    // The device id and discovery data travel as extras alongside the service id.
                    Intent intent = new Intent("com.xiaomi.continuity.action.NETBUS_DISC_RECEIVE_DATA");
                    intent.putExtra("com.xiaomi.continuity.NETBUS_DISC_SERVICE_ID", serviceId);
                    intent.putExtra("com.xiaomi.continuity.NETBUS_DISC_DEVICE_ID", deviceId);
                    intent.putExtra("com.xiaomi.continuity.NETBUS_DISC_DISCOVERY_DATA", discoveryData);
                    StaticConfigServiceManager.getInstance(mContext).notify(
                            discListenerInfo.componentKey, intent);
                } else {
                    Log.w(TAG, "discListenerInfo is null");
                }
            });
        }
    }
}
