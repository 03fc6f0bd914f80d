/*
 * Turns each package's static networking-service declarations into per-service proxies and keeps
 * the device repository's local service records in step with them. Load, add and change callbacks
 * parse the component's config, replace or remove proxies matched by package and service name, and
 * record the parsed configs per package in a map. The end-of-scan callback uses that map to remove
 * proxies the scan no longer declares, then clears it. Proxies report back through the listener
 * methods, which add or remove the matching business service record in the repository. Every load,
 * change and package removal is also forwarded to the connect-notify helper.
 */
package com.xiaomi.continuity.staticmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.BusinessServiceAddType;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.BusinessServiceInfoV2;
import com.xiaomi.continuity.networking.NetworkingServiceConfigInfo;
import com.xiaomi.continuity.networking.NetworkingServiceParser;
import com.xiaomi.continuity.networking.ServiceInfoOption;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.continuity.networking.Utils;
import com.xiaomi.continuity.networking.service.DevRepoNativeWrapper;
import com.xiaomi.continuity.report.NetBusReporter;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticProxyListener;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.XmlResourceParser;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceSettingStaticConfigProcess extends StaticConfigProcess implements ServiceStaticProxyListener {
    private static final String TAG = "lyra-net-staticConfig";

    private final Context mContext;
    private final DevRepoNativeWrapper mDevRepo;
    private final NotifyConnectHelper mNotifyConnectHelperHelper;
    /**
     * Live proxies. A load that adds a service first destroys and drops any proxy with the same
     * package and service name, so a scan leaves one per name.
     */
    private final List<ServiceStaticConfigProxy> mServiceProxyList = new ArrayList<>();
    /**
     * Configs parsed during the current scan, keyed by package name. Filled by
     * recordAllServiceInfo and cleared in onPackageChangedOrLoadedEnd.
     */
    private final HashMap<String, List<NetworkingServiceConfigInfo>> mNetworkingConfigInfoMap = new HashMap<>();

    private boolean hasSamePkgName(ServiceStaticConfigProxy serviceProxy, ServiceInfo serviceInfo) {
        return hasSamePkgName(serviceProxy, serviceInfo.applicationInfo.packageName);
    }

    /**
     * Matches on package only, so every service proxy of that package matches regardless of
     * component class or user.
     */
    private boolean hasSamePkgName(ServiceStaticConfigProxy serviceProxy, String pkgName) {
        return Utils.strEqualsNotNull(serviceProxy.getComponentKey().componentName.getPackageName(),
                pkgName);
    }


    public ServiceSettingStaticConfigProcess(Context context, DevRepoNativeWrapper devRepo) {
        super("ServiceSettingStaticConfig", "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION");
        mContext = context;
        mDevRepo = devRepo;
        mNotifyConnectHelperHelper = new NotifyConnectHelper(context);
    }

    /**
     * Prunes only when the scan recorded at most one package. For that package, each proxy whose
     * service name is not among the recorded configs is removed from the repository, destroyed and
     * dropped from the list. Example: recorded names A and B for package p, with proxies p/A, p/C
     * and q/X, removes only p/C. With an empty map nothing happens.
     */
    private void doRemoveUnExistService() {
        if (mNetworkingConfigInfoMap.size() > 1) {
            Log.i(TAG, "doRemoveUnExistService,has more than one pkg,return");
            return;
        }
        for (Map.Entry<String, List<NetworkingServiceConfigInfo>> entry : mNetworkingConfigInfoMap.entrySet()) {
            String pkgName = entry.getKey();
            List<NetworkingServiceConfigInfo> needSaveInfo = entry.getValue();
            mServiceProxyList.removeIf((serviceProxy) -> {
                if (!hasSamePkgName(serviceProxy, pkgName)) {
                    return false;
                }
                for (NetworkingServiceConfigInfo networkingServiceConfigInfo : needSaveInfo) {
                    if (hasSameBusinessServiceName(serviceProxy, networkingServiceConfigInfo)) {
                        Log.i(TAG, "doRemoveUnExistService found serviceName:" + serviceProxy.getServiceName() + ",do not need remove");
                        return false;
                        //has same, no need remove
                    }
                }
                //has not same ,remove it
                BusinessServiceInfo businessServiceInfo = generateBusinessServiceInfo(serviceProxy);
                // The record is removed from the repository before the proxy is destroyed, and
                // returning true drops the proxy from the list.
                mDevRepo.removeServiceInfo(businessServiceInfo);
                Log.i(TAG, "doRemoveUnExistService，offline it businessServiceInfo:" + businessServiceInfo);
                serviceProxy.destroy();
                return true;
            });
        }
    }

    /**
     * Every repository add and remove in this class builds its record here, from the proxy's
     * package, its service name and the "serviceData" entry of its static data cache.
     */
    private BusinessServiceInfo generateBusinessServiceInfo(@NonNull ServiceStaticConfigProxy proxy) {
        String packageName = proxy.getComponentKey().componentName.getPackageName();
        String serviceName = proxy.getServiceName();
        byte[] serviceData = proxy.getServiceStaticDataCache("serviceData");
        BusinessServiceInfo businessServiceInfo = new BusinessServiceInfo();
        businessServiceInfo.setPackageName(packageName);
        businessServiceInfo.setServiceName(serviceName);
        businessServiceInfo.setServiceData(serviceData);
        return businessServiceInfo;
    }

    private ServiceInfoOption generateServiceInfoOption(@NonNull ServiceStaticConfigProxy proxy) {
        // The cast holds for proxies created in this class, since onPackageLoaded always builds
        // them from a NetworkingServiceConfigInfo.
        NetworkingServiceConfigInfo info = (NetworkingServiceConfigInfo) proxy.getServiceStaticConfigInfo();
        boolean cloudSync = info.getCloudSync();
        int trustedTypes = info.getTrustedTypes();

        ServiceInfoOption option = new ServiceInfoOption();
        option.setSyncCloud(cloudSync);
        option.setTrustedTypes(trustedTypes);
        return option;
    }

    private boolean hasSameBusinessServiceName(ServiceStaticConfigProxy serviceProxy, NetworkingServiceConfigInfo networkingServiceConfigInfo) {
        return Utils.strEqualsNotNull(serviceProxy.getServiceName(), networkingServiceConfigInfo.getServiceName());
    }

    /**
     * Appends rather than replaces, so a package seen twice in one scan accumulates both lists.
     * Duplicates do not change the name lookup in doRemoveUnExistService.
     */
    private void recordAllServiceInfo(ServiceInfo serviceInfo, List<NetworkingServiceConfigInfo> services) {
        String pkgName = serviceInfo.applicationInfo.packageName;
        // A new package gets a fresh list, which the put below stores.
        List<NetworkingServiceConfigInfo> serviceConfigInfoList = mNetworkingConfigInfoMap.getOrDefault(pkgName, new ArrayList<>());
        serviceConfigInfoList.addAll(services);
        mNetworkingConfigInfoMap.put(pkgName, serviceConfigInfoList);
    }

    /**
     * Matches on component name alone, not on the user in the ComponentKey, so that component's
     * proxies for every user are destroyed and their records removed.
     */
    private void removeServiceInfo(ServiceInfo serviceInfo) {
        ComponentName componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
        // Remove proxy in local
        mServiceProxyList.removeIf(proxy -> {
            if (proxy.getComponentKey().componentName.equals(componentName)) {
                proxy.destroy();
                // Remove proxy info in repo
                BusinessServiceInfo businessServiceInfo = generateBusinessServiceInfo(proxy);
                mDevRepo.removeServiceInfo(businessServiceInfo);
                return true;
            }
            return false;
        });
    }


    @Override
    public void dump(@NonNull PrintWriter pw, @Nullable String[] args) {
        pw.println("[Static Service]:");
        mServiceProxyList.forEach(proxy ->
                pw.println("\tService {" + proxy.getServiceName() + "} @ " + proxy.getComponentKey())
        );
        mNotifyConnectHelperHelper.dump(pw, args);
    }

    @Override
    public void onPackageAdded(String pkgName, ServiceInfo info, UserHandle userHandle, boolean enable) {
        Log.d(TAG, "onPackageAdded,pkgName:" + info.applicationInfo.packageName);
        onPackageLoaded(pkgName, info, userHandle, enable);
    }

    @Override
    public void onPackageChanged(String pkgName, ServiceInfo info, UserHandle userHandle, boolean enable) {
        Log.d(TAG, "onPackageChanged,pkgName: %s, enable: %s", info.applicationInfo.packageName,  enable);
        onPackageLoaded(pkgName, info, userHandle, enable);
    }

    @Override
    public void onPackageChangedOrLoadedEnd() {
        Log.i(TAG, "onPackageChangedOrLoadedEnd");
        doRemoveUnExistService();
        mNetworkingConfigInfoMap.clear();
    }

    @Override
    public void onPackageLoaded(String pkgName, ServiceInfo info, UserHandle user, boolean enable) {
        if (info==null){
            return;
        }
        Log.i(TAG, "onPackageLoaded,pkgName:" + info.applicationInfo.packageName);
        // A null parser means no static networking config could be read for this component.
        XmlResourceParser networkingXmlResourceParser = NetworkingServiceParser.build(mContext, info, user);
        if (networkingXmlResourceParser == null) {
            removeServiceInfo(info);
            mNotifyConnectHelperHelper.removeServiceInfo(info);
            return;
        }
        List<NetworkingServiceConfigInfo> networkingServiceConfigInfo = networkingXmlResourceParser.parse();
        if (networkingServiceConfigInfo == null || networkingServiceConfigInfo.isEmpty()) {
            removeServiceInfo(info);
            mNotifyConnectHelperHelper.removeServiceInfo(info);
            return;
        }
        if (!enable) {
            removeServiceInfo(info);
            mNotifyConnectHelperHelper.removeServiceInfo(info);
            return;
        }
        // Recorded before the proxies are built, so the end-of-scan pruning keeps every service
        // parsed here, including services that are not flagged to be added.
        recordAllServiceInfo(info, networkingServiceConfigInfo);
        // Component-level switch key. It takes the "static_networking_service_switch" meta-data
        // first and falls back to "static_enable_switch" when that is missing or empty. It stays
        // null when there is no meta-data.
        String serviceParentSwitch = null;
        if (info.metaData != null) {
            serviceParentSwitch = info.metaData.getString("static_networking_service_switch");
            if (TextUtils.isEmpty(serviceParentSwitch)) {
                serviceParentSwitch = info.metaData.getString("static_enable_switch");
            }
        }
        for (NetworkingServiceConfigInfo serviceConfigInfo : networkingServiceConfigInfo) {
            Log.d(TAG, "process:" + serviceConfigInfo);
            ComponentName componentName = new ComponentName(info.packageName, info.name);
            // The key carries the user, but the replacement and removal below match by package and
            // service name only. A load for one user therefore replaces the same service's proxy
            // built for another user.
            ComponentKey key = new ComponentKey(componentName, user);
            ServiceStaticConfigProxy proxy;
            if (serviceConfigInfo.isNeedAddService()) {
                // Daily usage report, labelled "package:serviceName".
                NetBusReporter.dailyUserReport(mContext, "LyraNetworkingStatic", info.packageName+":"+serviceConfigInfo.getServiceName(),
                        info.packageName);
                // An existing proxy for this service is destroyed and dropped, but in this branch
                // its repository record is not removed.
                mServiceProxyList.removeIf(
                        item -> {
                            if (hasSamePkgName(item, info) && hasSameBusinessServiceName(item, serviceConfigInfo)) {
                                item.destroy();
                                return true;
                            }
                            return false;
                        }
                );
                // A switch declared on the service takes precedence over the component-level
                // switch.
                if (TextUtils.isEmpty(serviceConfigInfo.getSwitch())) {
                    proxy = new ServiceStaticConfigProxy(mContext, key, serviceConfigInfo, null, serviceParentSwitch, null);
                } else {
                    proxy = new ServiceStaticConfigProxy(mContext, key, serviceConfigInfo, null, serviceConfigInfo.getSwitch(), null);
                }
                mServiceProxyList.add(proxy);
                // The proxy is listed before init, which receives this object as its
                // ServiceStaticProxyListener.
                proxy.init(this);
            } else {
                // 移除已经添加的服务
                mServiceProxyList.removeIf(
                        item -> {
                            // Unlike the add branch, this also removes the service's record from
                            // the repository.
                            if (hasSamePkgName(item, info) && hasSameBusinessServiceName(item, serviceConfigInfo)) {
                                item.destroy();
                                // Remove proxy info in repo
                                BusinessServiceInfo businessServiceInfo = generateBusinessServiceInfo(item);
                                mDevRepo.removeServiceInfo(businessServiceInfo);
                                return true;
                            }
                            return false;
                        }
                );
            }
            // enable is always true at this point, because disabled components return earlier.
            mNotifyConnectHelperHelper.onPackageLoaded(enable, serviceConfigInfo, info, user);
        }
    }

    @Override
    public void onPackageRemoved(String pkgName) {
        Log.i(TAG, "onPackageRemoved, pkgName:" + pkgName);
        // Remove the package's proxies in local
        mServiceProxyList.removeIf(serviceStaticConfigProxy -> {
            if (Utils.strEqualsNotNull(serviceStaticConfigProxy.getComponentKey().componentName.getPackageName(), pkgName)) {
                Log.i(TAG, "removeServiceInfo." + serviceStaticConfigProxy.getServiceName());
                serviceStaticConfigProxy.destroy();
                // Remove proxy info in repo
                BusinessServiceInfo businessServiceInfo = generateBusinessServiceInfo(serviceStaticConfigProxy);
                mDevRepo.removeServiceInfo(businessServiceInfo);
                return true;
            }
            return false;
        });
        TrustedDeviceInfo localDeviceInfo = mDevRepo.getLocalDeviceInfo();
        if (localDeviceInfo != null) {
            // Skipped when the local device info is unavailable.
            List<BusinessServiceInfoV2> serviceInfoList = mDevRepo.getServiceInfoListV2(localDeviceInfo.getDeviceId());
            if (serviceInfoList != null) {
                for (BusinessServiceInfoV2 infoV2 : serviceInfoList) {
                    if (infoV2.getPackageName().equals(pkgName)) {
                        mDevRepo.removeServiceInfo(infoV2);
                    }
                }
            }
        }
        mNotifyConnectHelperHelper.onPackageRemoved(pkgName);
    }

    @Override
    public void onProxyBusinessServiceInfoChanged(
            @NonNull ServiceStaticConfigProxy proxy, @NonNull String serviceName, @Nullable byte[] serviceData) {
        // Create service
        Log.i(TAG, "onProxyInfoChanged, serviceName = " + proxy.getServiceName());
        BusinessServiceInfo serviceInfo = generateBusinessServiceInfo(proxy);
        ServiceInfoOption option = generateServiceInfoOption(proxy);
        PackageUtil.generateAppInfo(mContext, serviceInfo.getPackageName()).ifPresent(appInfo -> {
            Log.d(TAG, "addServiceInfo by " + appInfo.getAppId() + ", " + option.toString());
            mDevRepo.addServiceInfo(BusinessServiceAddType.ServiceAddTypeStatic, serviceInfo, option, appInfo);
        });
    }

    @Override
    public void onProxyDisabled(@NonNull ServiceStaticConfigProxy proxy) {
        Log.i(TAG, "onProxyInfoDisabled, serviceName = " + proxy.getServiceName());
        // Remove service
        mDevRepo.removeServiceInfo(generateBusinessServiceInfo(proxy));
    }

    @Override
    public void onProxyEnabled(@NonNull ServiceStaticConfigProxy proxy, @NonNull HashMap<String, byte[]> map) {
        // Create service
        Log.i(TAG, "onProxyEnabled, serviceName = " + proxy.getServiceName());
        BusinessServiceInfo serviceInfo = generateBusinessServiceInfo(proxy);
        ServiceInfoOption option = generateServiceInfoOption(proxy);
        PackageUtil.generateAppInfo(mContext, proxy.getComponentKey().componentName.getPackageName()).ifPresent(
                appInfo -> {
                    Log.d(TAG, "addServiceInfo by " + appInfo.getAppId() + ", " + option.toString());
                    mDevRepo.addServiceInfo(BusinessServiceAddType.ServiceAddTypeStatic, serviceInfo, option, appInfo);
                }
        );
    }
}
