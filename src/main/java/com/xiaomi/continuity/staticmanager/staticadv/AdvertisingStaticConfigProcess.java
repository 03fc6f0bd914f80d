/*
 * Runs static advertising on behalf of installed apps, driven by advertising configs that
 * AdvertisingFilterParser reads for a service. The package callbacks (added, changed, loaded,
 * removed) rebuild three structures: advertisingMap ties each "serviceId-mediumType-dataType" id
 * to its config and service, mServiceProxyList holds one ServiceStaticConfigProxy per id, and
 * advertisingInfoList holds the data bytes gathered for each id. Each proxy calls back through the
 * ServiceStaticProxyListener methods; enabling or data changes fill an AdvertisingInfo, and
 * checkAdvertising starts advertising through NetBusManagerNative once both data and extendData
 * are marked initialised. Disabling a proxy or removing a package stops advertising and clears
 * those flags. Registration results are awaited through ResultCallbackProxy, while start and stop
 * outcomes are recorded in startAdvertisingMap when they arrive.
 */
package com.xiaomi.continuity.staticmanager.staticadv;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.wrapper.nfc.StringConcatUtils;
import com.xiaomi.continuity.netbus.AdvertisingOptions;
import com.xiaomi.continuity.netbus.NetBusManagerNative;
import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.ResultCallback;
import com.xiaomi.continuity.netbus.StartAdvertisingOptionsV2;
import com.xiaomi.continuity.netbus.StopAdvertisingOptions;
import com.xiaomi.continuity.netbus.appinfo.AppInfo;
import com.xiaomi.continuity.netbus.appinfo.PackageUtil;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.networking.Utils;
import com.xiaomi.continuity.report.NetBusReporter;
import com.xiaomi.continuity.staticmanager.StaticConfigProcess;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigInfo;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticProxyListener;
import com.xiaomi.continuity.util.CommonUtils;
import com.xiaomi.continuity.util.ComponentKey;
import com.xiaomi.continuity.util.PermissionChecker;
import com.xiaomi.continuity.util.XmlResourceParser;

import text.StringFormatter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A single instance comes from getInstance. Wherever both monitors are held, the advertisingMap
 * monitor is taken first and mAdvertisingInfoListLock second (stopProxyAdvertising and
 * onProxyEnabled both reach the list lock from inside the map lock); keep that order when adding
 * code.
 */
public class AdvertisingStaticConfigProcess extends StaticConfigProcess
        implements ServiceStaticProxyListener {
    /**
     * Value stored in advertisingMap under an advertising id, so that proxy callbacks can find the
     * parsed config and the ServiceInfo of the app that declared it.
     */
    public static class AdvertisingListenerInfo {
        AdvertisingConfigInfo configInfo;
        ComponentKey componentKey;
        ServiceInfo serviceInfo;
    }

    /**
     * Callback that a caller can block on through getResult, or leave to finish later; its info
     * string both labels the log line and, for start and stop calls, carries the service id after
     * the first dash.
     */
    public class ResultCallbackProxy implements ResultCallback<Void> {
        private final String info;
        private final Object lock = new Object();
        private Result<Void> result;

        public ResultCallbackProxy(String info) {
            this.info = info;
        }

        /**
         * Returns at once when the result has already arrived; otherwise waits on the lock for at
         * most 3000 ms and returns whatever is set then, which is null if nothing came in time.
         */
        public Result<Void> getResult() {
            synchronized (this.lock) {
                if (this.result != null) {
                    return this.result;
                }
                try {
                    this.lock.wait(3000);
                } catch (InterruptedException e) {
                    // An interrupt while waiting is reported as null, the same value as a timeout,
                    // so callers treat both as failure.
                    return null;
                }
                return this.result;
            }
        }

        /**
         * Stores the result under the same lock that getResult waits on, so a waiting caller
         * either sees it before waiting or is woken by notify.
         */
        @Override
        public void onResult(@NonNull Result<Void> result) {
            synchronized (this.lock) {
                Log.i(
                        AdvertisingStaticConfigProcess.TAG,
                        "onResult:"
                                + this.info
                                + ","
                                + result.getErrorCode()
                                + ","
                                + result.getMessage());
                this.result = result;
                this.lock.notify();
                // The event is told by a substring of info and success by the message text. For
                // example, info "startadvertising-svc" with message "success" stores svc -> TRUE,
                // and "stopAdvertising-svc" stores svc -> FALSE; a "registerService..." info
                // matches neither and leaves the map alone.
                if (this.info.contains(AdvertisingStaticConfigProcess.EVENT_STARTADVERTISING)
                        && TextUtils.equals(result.getMessage(), "success")) {
                    AdvertisingStaticConfigProcess.this.startAdvertisingMap.put(
                            AdvertisingStaticConfigProcess.this.parserServiceIdWithResultInfo(this.info),
                            Boolean.TRUE);
                }
                if (this.info.contains(AdvertisingStaticConfigProcess.EVENT_STOPADVERTISING)
                        && TextUtils.equals(result.getMessage(), "success")) {
                    AdvertisingStaticConfigProcess.this.startAdvertisingMap.put(
                            AdvertisingStaticConfigProcess.this.parserServiceIdWithResultInfo(this.info),
                            Boolean.FALSE);
                }
            }
        }
    }

    /**
     * Matched with contains() against the info strings built in startProxyAdvertising and
     * stopProxyAdvertising, so their case must stay as written.
     */
    private static final String EVENT_STARTADVERTISING = "startadvertising";
    private static final String EVENT_STOPADVERTISING = "stopAdvertising";
    private static final Object INSTANCE_LOCK;
    /**
     * Same value as the literal passed to setPlatformType when the AppInfo is built.
     */
    private static final int PLATFORMTYPE_ANDROID = 1;
    private static final String TAG = "AdvertisingStaticConfigProcess";
    private static AdvertisingStaticConfigProcess sInstance;
    /**
     * Keyed by the id from getAdvertisingInfoId; a later config with the same id replaces the
     * earlier entry. Guarded by synchronizing on the map itself.
     */
    private final Map<String, AdvertisingListenerInfo> advertisingMap;
    /**
     * Holds at most one AdvertisingInfo per id while entries are added through the isExists check.
     * Iteration and compound updates are guarded by mAdvertisingInfoListLock.
     */
    private final List<AdvertisingInfo> advertisingInfoList;
    private final Object mAdvertisingInfoListLock;

    private final Context mContext;
    /**
     * Proxies created in onPackageAdded; this list is not locked, and removal from it is always
     * paired with destroy() on the proxy.
     */
    private final List<ServiceStaticConfigProxy> mServiceProxyList;
    /**
     * Service id mapped to TRUE after a successful start and FALSE after a successful stop,
     * written from ResultCallbackProxy.onResult.
     */
    private final Map<String, Boolean> startAdvertisingMap;

    static {
        INSTANCE_LOCK = new Object();
    }

    /**
     * Private so that getInstance is the only way to create the object; the super arguments give
     * this process its name and the intent action used to find services.
     */
    private AdvertisingStaticConfigProcess(Context context) {
        super("AdvertisingStaticConfig", "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION");
        advertisingMap = new HashMap<String, AdvertisingListenerInfo>();
        mServiceProxyList = new ArrayList<ServiceStaticConfigProxy>();
        startAdvertisingMap = new HashMap<String, Boolean>();
        advertisingInfoList = Collections.synchronizedList(new ArrayList<AdvertisingInfo>());
        mAdvertisingInfoListLock = new Object();
        Log.i(TAG, "AdvertisingStaticConfigProcess.");
        // Keeps only the application context, so the singleton does not hold on to a shorter-lived
        // Context it was created from.
        mContext = context.getApplicationContext();
    }

    /**
     * Adds without checking for duplicates; the caller in onProxyEnabled checks isExists first.
     */
    private void addAdvertisingInfo(AdvertisingInfo advertisingInfo) {
        synchronized (mAdvertisingInfoListLock) {
            advertisingInfoList.add(advertisingInfo);
        }
    }

    /**
     * Gate before any start: advertising begins only once both the data and the extendData flags
     * are set, so a single onProxyEnabled key (for example only "data-...") just logs and waits
     * for the other.
     */
    private void checkAdvertising(AdvertisingInfo advertisingInfo) {
        if (advertisingInfo == null) {
            Log.e(TAG, "info is null.");
            return;
        }
        if (!advertisingInfo.isInitInfoData()) {
            Log.e(TAG, "Data non-init.");
            return;
        }
        if (!advertisingInfo.isInitExtendData()) {
            Log.e(TAG, "extendData non-init.");
            return;
        }
        Log.i(TAG, "proxyAdvertising id:" + advertisingInfo.getId());
        startProxyAdvertising(advertisingInfo);
    }

    /**
     * Asks PermissionChecker about the app's package and treats only a result of 0 as granted.
     */
    private boolean checkPermission(ServiceInfo serviceInfo) {
        int checkPermissions =
                PermissionChecker.checkPermissions(
                        mContext, serviceInfo.packageName,
                        "com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL");
        Log.i(
                TAG,
                StringFormatter.formatWithPrefix(
                        checkPermissions, "checkPermission:"));
        return checkPermissions == 0;
    }

    /**
     * Destroys every proxy before clearing the list, so none stays alive without a reference here.
     */
    private void destroyServiceProxy() {
        Log.i(TAG, "destroyServiceProxy.");
        Iterator<ServiceStaticConfigProxy> it = mServiceProxyList.iterator();
        List<ServiceStaticConfigProxy> list = mServiceProxyList;

        while (it.hasNext()) {
            ServiceStaticConfigProxy next = it.next();
            next.destroy();
        }
        list.clear();
    }

    /**
     * Used as a removeIf predicate, so it also destroys the proxy it matches; a proxy is dropped
     * from the list only after destroy() has run. The package is read from the proxy's component
     * key.
     */
    static boolean isProxyForPackage(
            ServiceStaticConfigProxy serviceStaticConfigProxy, String packageName) {
        boolean filter = Utils.strEqualsNotNull(
                serviceStaticConfigProxy.getComponentKey().componentName.getPackageName(), packageName);
        if (filter) {
            Log.d(TAG, "removeServiceInfo." + serviceStaticConfigProxy.getServiceName());
            serviceStaticConfigProxy.destroy();
            return true;
        }
        return false;
    }

    /**
     * Linear scan that rebuilds the composite id and returns the first entry whose id matches, or
     * null when none does.
     */
    private AdvertisingInfo getAdvertisingInfo(
            String serviceId, String mediumType, String dataType) {
        synchronized (mAdvertisingInfoListLock) {
            for (AdvertisingInfo advertisingInfo : advertisingInfoList) {
                if (TextUtils.equals(
                        advertisingInfo.getId(), getAdvertisingInfoId(serviceId, mediumType, dataType))) {
                    return advertisingInfo;
                }
            }
            return null;
        }
    }

    /**
     * Example: ("svc", "MDNS", "NORMAL") gives "svc-MDNS-NORMAL", which is also the proxy's
     * service name and the advertisingMap key.
     */
    private String getAdvertisingInfoId(
            String serviceId, String mediumType, String dataType) {
        return serviceId + "-" + mediumType + "-" + dataType;
    }

    /**
     * Creation and read both happen under INSTANCE_LOCK, so concurrent first calls still build
     * only one instance.
     */
    public static AdvertisingStaticConfigProcess
            getInstance(@NonNull Context context) {
        AdvertisingStaticConfigProcess advertisingStaticConfigProcess;
        synchronized (INSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new AdvertisingStaticConfigProcess(context.getApplicationContext());
            }
            advertisingStaticConfigProcess = sInstance;
        }
        return advertisingStaticConfigProcess;
    }

    /**
     * Builds the "data-" proxy key for an id, e.g. data-svc-MDNS-NORMAL; the parser methods below
     * split keys of this shape back apart.
     */
    private String getServiceDatakey(
            String serviceId, String mediumType, String dataType) {
        return StringConcatUtils.concat("data-", serviceId, "-", mediumType, "-").append(dataType).toString();
    }

    private String getServiceExtendDatakey(
            String serviceId, String mediumType, String dataType) {
        return StringConcatUtils.concat("extendData-", serviceId, "-", mediumType, "-")
                .append(dataType)
                .toString();
    }

    /**
     * Same match rule as getAdvertisingInfo, but only reports whether an entry exists.
     */
    private boolean isExists(
            String serviceId, String mediumType, String dataType) {
        boolean exists;
        synchronized (mAdvertisingInfoListLock) {
            exists = false;
            Iterator<AdvertisingInfo> it = advertisingInfoList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                } else if (TextUtils.equals(
                        it.next().getId(), getAdvertisingInfoId(serviceId, mediumType, dataType))) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    // Proxy keys have the form "<data|extendData>-<serviceId>-<mediumType>-<dataType>".
    private String parserDataTypeWithProxyServiceData(
            String proxyKey) {
        // Text after the last dash: "data-svc-MDNS-NORMAL" gives "NORMAL".
        int lastIndexOf = proxyKey.lastIndexOf("-");
        return proxyKey.substring(lastIndexOf + 1);
    }

    /**
     * Text before the first dash: "data" or "extendData". A key without any dash makes
     * substring(0, -1) throw.
     */
    private String parserDataWithProxyServiceData(String proxyKey) {
        int indexOf = proxyKey.indexOf("-");
        return proxyKey.substring(0, indexOf);
    }

    private String parserMediumTypeWithProxyServiceData(
            String proxyKey) {
        // 45 is the character code of '-'. Takes the text between the second dash and the last
        // one: in "data-svc-MDNS-NORMAL" the dashes are at 4, 8 and 13, giving substring(9, 13) =
        // "MDNS". The split lines up only when serviceId and mediumType hold no dash.
        int indexOf = proxyKey.indexOf(45, proxyKey.indexOf(45) + 1);
        int lastIndexOf = proxyKey.lastIndexOf(45);
        return proxyKey.substring(indexOf + 1, lastIndexOf);
    }

    private String parserServiceIdWithProxyServiceData(
            String proxyKey) {
        // Text between the first and second dash: for "data-svc-MDNS-NORMAL", substring(5, 8) =
        // "svc".
        int indexOf = proxyKey.indexOf(45) + 1;
        int secondDashIndex = proxyKey.indexOf(45, indexOf);
        return proxyKey.substring(indexOf, secondDashIndex);
    }

    /**
     * Text after the first dash of a callback label: "startadvertising-svc" gives "svc".
     */
    private String parserServiceIdWithResultInfo(String info) {
        int indexOf = info.indexOf("-");
        return info.substring(indexOf + 1);
    }

    /**
     * Blocks the calling thread for up to about 3 seconds while the native registration answers
     * through ResultCallbackProxy.getResult.
     */
    private boolean registerService(
            AppInfo appInfo, AdvertisingConfigInfo advertisingConfigInfo) {
        Log.i(TAG, "registerService:" + advertisingConfigInfo.getServiceId());
        ResultCallbackProxy
                resultCallbackProxy =
                        new ResultCallbackProxy(
                                "registerService"
                                        + advertisingConfigInfo.getServiceId());
        NetBusManagerNative.nativeRegisterService(
                advertisingConfigInfo.getServiceId(), appInfo, resultCallbackProxy);
        Result
                result =
                        resultCallbackProxy.getResult();
        // A null result stands for a timeout or interrupt and is logged the same way as an
        // explicit failure.
        if (result == null || !result.isSuccess()) {
            Log.e(TAG, "error for " + advertisingConfigInfo.toString());
            return false;
        }
        Log.i(
                TAG,
                "registerService:"
                        + advertisingConfigInfo.getServiceId()
                        + " result:"
                        + result.toString());
        return true;
    }

    /**
     * Removes only the first entry with the matching id.
     */
    private void removeAdvertisingInfo(
            String serviceId, String mediumType, String dataType) {
        synchronized (mAdvertisingInfoListLock) {
            Log.d(TAG,
                    "removeAdvertisingInfo serviceId:"
                            + serviceId
                            + " ,mediumType:"
                            + mediumType
                            + " ,dataType:"
                            + dataType);
            for (AdvertisingInfo advertisingInfo : advertisingInfoList) {
                if (TextUtils.equals(
                        advertisingInfo.getId(), getAdvertisingInfoId(serviceId, mediumType, dataType))) {
                    advertisingInfoList.remove(advertisingInfo);
                    // Returning right after remove() stops the for-each loop before it can touch
                    // the iterator of the list it just changed, which would otherwise throw
                    // ConcurrentModificationException.
                    return;
                }
            }
        }
    }

    /**
     * Stops advertising for every listener entry of the package and drops those entries in the
     * same pass; the AdvertisingInfo objects stay in advertisingInfoList with their init flags
     * cleared by stopProxyAdvertising.
     */
    private void removeServiceInfo(String packageName) {
        Log.i(TAG, "removeServiceInfo:" + packageName);

        synchronized (advertisingMap) {
            advertisingMap.entrySet().removeIf(
                    entry -> {
                        Log.i(
                                TAG,
                                "advertisingMap:"
                                        + entry.getValue().serviceInfo.packageName);
                        // Matches on the package of the ServiceInfo stored with each entry, not on
                        // the component or user.
                        if (TextUtils.equals(entry.getValue().serviceInfo.packageName, packageName)) {
                            stopProxyAdvertising(entry.getValue());
                            return true;
                        }
                        return false;
                    });
        }
    }

    /**
     * Checks the service info, app signature and config in turn and returns quietly if any is
     * missing; otherwise it registers the service, then sends the start request.
     */
    private void startProxyAdvertising(AdvertisingInfo advertisingInfo) {
        Log.i(TAG, "startAdvertising:" + advertisingInfo.toString());
        if (advertisingInfo.getServiceInfo() == null) {
            Log.e(TAG, "startProxyAdvertising: serviceInfo is null");
            return;
        }
        // The signature of the declaring package becomes part of the AppInfo; with no signature
        // nothing is registered or started.
        String signature =
                PackageUtil.getSignature(
                        mContext, advertisingInfo.getServiceInfo().packageName);
        if (signature == null) {
            Log.e(
                    TAG,
                    "signature is null: "
                            + advertisingInfo.getServiceInfo().packageName);
            return;
        }
        AppInfo.Builder builder = new AppInfo.Builder();
        AppInfo appInfo = builder.setAppId(advertisingInfo.getServiceInfo().packageName).setSignature(signature)
                        .setPlatformType(1).build();
        if (advertisingInfo.getAdvConfigInfo() == null) {
            Log.e(TAG, "startProxyAdvertising: advConfigInfo is null");
            return;
        }
        // Runs before the start request so that the service id is registered first; this call may
        // block for up to about 3 seconds.
        registerService(appInfo, advertisingInfo.getAdvConfigInfo());
        ResultCallbackProxy resultCallbackProxy =
                new ResultCallbackProxy(
                        "startadvertising-"
                                + advertisingInfo.getAdvConfigInfo().getServiceId());
        int mediumType =
                toMediumType(advertisingInfo.getAdvConfigInfo().getMediumType());
        AdvertisingOptions.AdvertisingDataType advertisingDataType =
                toAdvertisingDataType(advertisingInfo.getAdvConfigInfo().getDataType());
        // A data type that maps to NONE ends the call before anything is sent, although
        // registration has already run.
        if (advertisingDataType == AdvertisingOptions.AdvertisingDataType.NONE) {
            return;
        }
        boolean workWhenScreenOff =
                advertisingInfo.getAdvConfigInfo().getWorkWhenScreenOff();
        // The optional extend flags are a decimal string, so "3" gives 3, while null or unparsable
        // text leaves the value at 0.
        int advExtFlag = 0;
        if (advertisingInfo.getAdvConfigInfo().getExtendFlags() != null) {
            try {
                advExtFlag =
                        Integer.parseInt(
                                advertisingInfo
                                        .getAdvConfigInfo()
                                        .getExtendFlags());
            } catch (NumberFormatException e) {
                Log.e(TAG, " parse advExtFlag error");
            }
        }
        // Always a static, low-frequency advertisement that waits for its environment to be ready;
        // only medium, data type, screen-off behaviour and extend flag vary by config.
        StartAdvertisingOptionsV2 options =
                new StartAdvertisingOptionsV2.Builder()
                        .setWaitForEnvSatisfied(true)
                        .setWorkWhenScreenOff(workWhenScreenOff)
                        .setStatic(true)
                        .setMediumType(mediumType)
                        .setDataType(advertisingDataType)
                        .setFrequency(AdvertisingOptions.AdvertisingFrequency.LOW)
                        .setAdvExtFlag(advExtFlag)
                        .build();
        // Asynchronous: the start outcome arrives later in resultCallbackProxy.onResult and is not
        // awaited here. The uid is that of this process, while the app is identified by the
        // AppInfo registered above.
        NetBusManagerNative.nativeStartAdvertising(
                android.os.Process.myUid(),
                advertisingInfo.getAdvConfigInfo().getServiceId(),
                options,
                advertisingInfo.getData(),
                advertisingInfo.getExtendData(),
                resultCallbackProxy);
        NetBusReporter.dailyUserReport(
                mContext,
                "LyraNetbusAdvStatic",
                advertisingInfo.getServiceInfo().packageName + ":" + advertisingInfo.getAdvConfigInfo().getServiceId(),
                advertisingInfo.getServiceInfo().packageName);
        Log.i(TAG, "startAdvertising end.");
    }

    /**
     * Derives medium and data type from the stored config the same way as the start path, so a
     * stop request matches the start that was made.
     */
    private void stopProxyAdvertising(AdvertisingListenerInfo advertisingListenerInfo) {
        Log.i(TAG, "stopAdvertising:" + advertisingListenerInfo.configInfo.toString());
        ResultCallbackProxy resultCallbackProxy =
                new ResultCallbackProxy(
                        "stopAdvertising-"
                                + advertisingListenerInfo.configInfo.getServiceId());
        int mediumType =
                toMediumType(advertisingListenerInfo.configInfo.getMediumType());
        AdvertisingOptions.AdvertisingDataType advertisingDataType =
                toAdvertisingDataType(advertisingListenerInfo.configInfo.getDataType());
        // As in the start path, a NONE data type ends the call, here before the init flags are
        // cleared.
        if (advertisingDataType == AdvertisingOptions.AdvertisingDataType.NONE) {
            return;
        }
        AdvertisingInfo advertisingInfo =
                getAdvertisingInfo(
                        advertisingListenerInfo.configInfo.getServiceId(),
                        advertisingListenerInfo.configInfo.getMediumType(),
                        advertisingListenerInfo.configInfo.getDataType());
        // Clearing both flags makes later checkAdvertising calls stop early, so a data change
        // cannot restart advertising until onProxyEnabled marks the data initialised again.
        if (advertisingInfo != null) {
            advertisingInfo.setInitInfoData(false);
            advertisingInfo.setInitExtendData(false);
        }
        StopAdvertisingOptions options =
                new StopAdvertisingOptions.Builder()
                        .setStatic(true)
                        .setMediumType(mediumType)
                        .setDataType(advertisingDataType)
                        .build();
        NetBusManagerNative.nativeStopAdvertising(
                android.os.Process.myUid(),
                advertisingListenerInfo.configInfo.getServiceId(),
                options,
                resultCallbackProxy);
    }

    /**
     * Empty or null text means NORMAL; any other text goes to AdvertisingDataType.fromString.
     */
    private AdvertisingOptions.AdvertisingDataType toAdvertisingDataType(
            String dataType) {
        if (TextUtils.isEmpty(dataType)) {
            return AdvertisingOptions.AdvertisingDataType.NORMAL;
        }
        return AdvertisingOptions.AdvertisingDataType.fromString(dataType);
    }

    /**
     * Matching is case-insensitive, so "ble" gives 2 and "wifiaware" gives 4096. Empty and
     * unrecognised names both fall back to 4, the MDNS code.
     */
    private int toMediumType(String mediumType) {
        if (TextUtils.isEmpty(mediumType)) {
            return 4;
        }
        int code = 0;
        if ("MDNS".equalsIgnoreCase(mediumType)) {
            code = 4;
        } else if ("BLE".equalsIgnoreCase(mediumType)) {
            code = 2;
        } else if ("BLE_APPLE".equalsIgnoreCase(mediumType) || "bleApple".equalsIgnoreCase(mediumType)) {
            code = 131072;
        } else if ("NFC".equalsIgnoreCase(mediumType)) {
            code = 8;
        } else if ("WIFI_AWARE".equalsIgnoreCase(mediumType)
                || "wifiaware".equalsIgnoreCase(mediumType)) {
            code = 4096;
        }
        return code == 0 ? 4 : code;
    }

    /**
     * Prints one line per listener entry, "serviceId,componentName", under the map lock.
     */
    @Override
    public void dump(
            @NonNull PrintWriter printWriter, @Nullable String[] args) {
        printWriter.println("[Static Advertising Listener]:");
        synchronized (advertisingMap) {
            advertisingMap
                    .values()
                    .forEach(
                            advertisingListenerInfo ->
                                    printWriter.println(
                                            "\t"
                                                    + advertisingListenerInfo.configInfo
                                                              .getServiceId()
                                                    + ","
                                                    + advertisingListenerInfo.componentKey
                                                              .componentName));
        }
    }

    /**
     * Rebuilds everything for one service: it parses its configs, drops the AdvertisingInfo
     * entries held for its package, and, when the service is enabled and allowed, creates one
     * proxy per config. A missing parser, an empty parse, a disabled service or a failed
     * permission check instead stops and removes the package's listener entries.
     */
    @Override
    public void onPackageAdded(
            String pkgName,
            ServiceInfo serviceInfo,
            UserHandle userHandle,
            boolean enabled) {
        if (serviceInfo == null) {
            return;
        }
        Log.d(TAG, "onPackageAdded.");
        XmlResourceParser parser =
                AdvertisingFilterParser.build(mContext, serviceInfo, userHandle);
        // With no parser result the package is treated as no longer advertising.
        if (parser == null) {
            removeServiceInfo(serviceInfo.packageName);
            return;
        }
        List<AdvertisingConfigInfo> parse = parser.parse();
        if (parse == null || parse.isEmpty()) {
            Log.e(TAG, "onPackageAdded: parser null");
            removeServiceInfo(serviceInfo.packageName);
            return;
        }
        // Clears stale entries before new proxies refill them; entries without a ServiceInfo are
        // dropped at the same time.
        synchronized (mAdvertisingInfoListLock) {
            advertisingInfoList.removeIf(
                    advertisingInfo -> {
                        if (advertisingInfo.getServiceInfo() == null) {
                            Log.e(TAG, "onPackageAdded: serviceInfo null");
                            return true;
                        }
                        if (Utils.strEqualsNotNull(
                                advertisingInfo.getServiceInfo().applicationInfo.packageName,
                                serviceInfo.applicationInfo.packageName)) {
                            Log.i(
                                    TAG,
                                    "delete advertisingInfo from:" + serviceInfo.applicationInfo.packageName);
                            return true;
                        }
                        return false;
                    });
        }
        Log.i(TAG, StringAppendHelper.appendBoolean("advertising enable:", enabled));
        // Runs after the purge, so a disabled or unauthorised service also loses its collected
        // data.
        if (!enabled || !checkPermission(serviceInfo)) {
            removeServiceInfo(serviceInfo.packageName);
            return;
        }
        ComponentName componentName =
                new ComponentName(serviceInfo.packageName, serviceInfo.name);
        ComponentKey componentKey = new ComponentKey(componentName, userHandle);
        String string = null;
        // Picks the first non-empty value from the metadata keys in order v3, v2, plain, then
        // static_enable_switch; for example, with only static_advertising_switch set, that value
        // is used. It is the fallback when a config carries no switch of its own.
        if (serviceInfo.metaData != null) {
            string = serviceInfo.metaData.getString("static_advertising_switch_v3");
            if (TextUtils.isEmpty(string)) {
                string = serviceInfo.metaData.getString("static_advertising_switch_v2");
                if (TextUtils.isEmpty(string)) {
                    string = serviceInfo.metaData.getString("static_advertising_switch");
                    if (TextUtils.isEmpty(string)) {
                        string = serviceInfo.metaData.getString("static_enable_switch");
                    }
                }
            }
        }
        for (AdvertisingConfigInfo advertisingConfigInfo : parse) {
            // An older proxy for the same package and id is destroyed and its AdvertisingInfo
            // removed, so each package keeps one proxy and one data entry per id.
            mServiceProxyList.removeIf(
                    serviceStaticConfigProxy -> {
                        if (Utils.strEqualsNotNull(
                                serviceStaticConfigProxy
                                        .getComponentKey()
                                        .componentName.getPackageName(),
                                serviceInfo.applicationInfo.packageName)
                                && Utils.strEqualsNotNull(
                                serviceStaticConfigProxy.getServiceName(),
                                getAdvertisingInfoId(
                                        advertisingConfigInfo.getServiceId(),
                                        advertisingConfigInfo.getMediumType(),
                                        advertisingConfigInfo
                                                        .getDataType()))) {
                            Log.i(
                                    TAG,
                                    "serviceProxy destroy" + serviceStaticConfigProxy.getServiceName());
                            serviceStaticConfigProxy.destroy();
                            removeAdvertisingInfo(
                                    advertisingConfigInfo.getServiceId(),
                                    advertisingConfigInfo.getMediumType(),
                                    advertisingConfigInfo.getDataType());
                            return true;
                        }
                        return false;
                    });
            AdvertisingListenerInfo
                    advertisingListenerInfo =
                            new AdvertisingListenerInfo();
            advertisingListenerInfo.configInfo = advertisingConfigInfo;
            advertisingListenerInfo.componentKey = componentKey;
            advertisingListenerInfo.serviceInfo = serviceInfo;
            // The proxy is seeded with the config's data and extendData under "data-<id>" and
            // "extendData-<id>"; those keys come back in onProxyEnabled and
            // onProxyBusinessServiceInfoChanged.
            HashMap hashMap = new HashMap();
            hashMap.put(
                    getServiceDatakey(
                            advertisingConfigInfo.getServiceId(),
                            advertisingConfigInfo.getMediumType(),
                            advertisingConfigInfo.getDataType()),
                    advertisingConfigInfo.getData());
            hashMap.put(
                    getServiceExtendDatakey(
                            advertisingConfigInfo.getServiceId(),
                            advertisingConfigInfo.getMediumType(),
                            advertisingConfigInfo.getDataType()),
                    advertisingConfigInfo.getExtendData());
            String advertisingInfoId =
                    getAdvertisingInfoId(
                            advertisingConfigInfo.getServiceId(),
                            advertisingConfigInfo.getMediumType(),
                            advertisingConfigInfo.getDataType());
            ServiceStaticConfigInfo serviceStaticConfigInfo =
                    new ServiceStaticConfigInfo(advertisingInfoId, hashMap);
            ServiceStaticConfigProxy newProxy;
            // The config's own switch wins over the metadata switch chosen above.
            if (TextUtils.isEmpty(advertisingConfigInfo.getSwitch())) {
                newProxy =
                        new ServiceStaticConfigProxy(
                                mContext,
                                componentKey,
                                serviceStaticConfigInfo,
                                null,
                                string,
                                null);
            } else {
                newProxy =
                        new ServiceStaticConfigProxy(
                                mContext,
                                componentKey,
                                serviceStaticConfigInfo,
                                null,
                                advertisingConfigInfo.getSwitch(),
                                null);
            }
            // The listener entry is stored before the proxy is initialised, so any callback that
            // follows can find it by id in advertisingMap.
            synchronized (advertisingMap) {
                advertisingMap.put(advertisingInfoId, advertisingListenerInfo);
            }
            mServiceProxyList.add(newProxy);
            // Registers this object as the proxy's listener.
            newProxy.init(this);
        }
    }

    /**
     * A change is handled as a full re-add, so the service's state is rebuilt from its current
     * configs.
     */
    @Override
    public void onPackageChanged(
            String pkgName,
            ServiceInfo serviceInfo,
            UserHandle userHandle,
            boolean enabled) {
        Log.d(TAG, "onPackageChanged.");
        onPackageAdded(pkgName, serviceInfo, userHandle, enabled);
    }

    /**
     * Same full rebuild as onPackageAdded.
     */
    @Override
    public void onPackageLoaded(
            String pkgName,
            ServiceInfo serviceInfo,
            UserHandle userHandle,
            boolean enabled) {
        onPackageAdded(pkgName, serviceInfo, userHandle, enabled);
    }

    /**
     * Destroys the package's proxies first, then stops advertising and drops its listener entries.
     */
    @Override
    public void onPackageRemoved(String pkgName) {
        Log.d(TAG, "onPackageRemoved.");
        mServiceProxyList.removeIf(serviceStaticConfigProxy -> isProxyForPackage(serviceStaticConfigProxy, pkgName));
        removeServiceInfo(pkgName);
    }

    /**
     * Replaces the data or extendData bytes of an existing entry and re-runs checkAdvertising; the
     * init flags are not changed here, so advertising is started again only while both are still
     * set.
     */
    @Override
    public void onProxyBusinessServiceInfoChanged(
            @NonNull ServiceStaticConfigProxy serviceStaticConfigProxy,
            @NonNull String proxyKey,
            @Nullable byte[] data) {
        Log.i(
                TAG, "onProxyBusinessServiceInfoChanged:" + proxyKey);
        String parserDataWithProxyServiceData = parserDataWithProxyServiceData(proxyKey);
        String parserDataTypeWithProxyServiceData = parserDataTypeWithProxyServiceData(proxyKey);
        AdvertisingInfo advertisingInfo =
                getAdvertisingInfo(
                        parserServiceIdWithProxyServiceData(proxyKey),
                        parserMediumTypeWithProxyServiceData(proxyKey),
                        parserDataTypeWithProxyServiceData);
        // Keys for ids that onProxyEnabled has not yet filled in have no entry and are ignored.
        if (advertisingInfo == null) {
            Log.i(TAG, "AdvertisingInfo is null.");
            return;
        }
        if (TextUtils.equals(parserDataWithProxyServiceData, "data")) {
            advertisingInfo.setData(data);
        }
        if (TextUtils.equals(parserDataWithProxyServiceData, "extendData")) {
            advertisingInfo.setExtendData(data);
        }
        checkAdvertising(advertisingInfo);
    }

    @Override
    public void onProxyDisabled(@NonNull ServiceStaticConfigProxy serviceStaticConfigProxy) {
        String serviceName = serviceStaticConfigProxy.getServiceName();
        Log.i(
                TAG,
                "onProxyDisabled: " + serviceName);
        synchronized (advertisingMap) {
            AdvertisingListenerInfo advertisingListenerInfo = advertisingMap.get(serviceName);
            if (advertisingListenerInfo != null) {
                stopProxyAdvertising(advertisingListenerInfo);
            } else {
                Log.w(TAG, "onProxyDisabled: advertisingListenerInfo is null");
            }
        }
    }

    /**
     * Each map entry is one "data-..." or "extendData-..." key. For every listener entry whose id
     * equals the key's id, it fetches or creates the AdvertisingInfo, stores the bytes and sets
     * the matching init flag, then runs checkAdvertising for that id.
     */
    @Override
    public void onProxyEnabled(
            @NonNull ServiceStaticConfigProxy serviceStaticConfigProxy,
            @NonNull HashMap<String, byte[]> hashMap) {
        Log.i(TAG, "onProxyEnabled:" + hashMap.size());
        for (Map.Entry<String, byte[]> entry : hashMap.entrySet()) {
            String parserDataWithProxyServiceData = parserDataWithProxyServiceData(entry.getKey());
            String parserDataTypeWithProxyServiceData = parserDataTypeWithProxyServiceData(entry.getKey());
            String parserServiceIdWithProxyServiceData = parserServiceIdWithProxyServiceData(entry.getKey());
            String parserMediumTypeWithProxyServiceData =
                    parserMediumTypeWithProxyServiceData(entry.getKey());
            Log.i(
                    TAG,
                    "onProxyEnabled: serviceId:"
                            + parserServiceIdWithProxyServiceData
                            + " ,mediumType:"
                            + parserMediumTypeWithProxyServiceData);
            // Keys whose service id or medium part parses as empty are skipped.
            if (!TextUtils.isEmpty(parserServiceIdWithProxyServiceData)
                    && !TextUtils.isEmpty(parserMediumTypeWithProxyServiceData)) {
                Log.d(TAG,
                        "onProxyEnabled: serviceDataMap key:"
                                + entry.getKey()
                                + " ,serviceDataMap value:"
                                + CommonUtils.bytesToString(entry.getValue()));
                synchronized (advertisingMap) {
                for (Map.Entry<String, AdvertisingListenerInfo> listenerEntry :
                        advertisingMap.entrySet()) {
                    AdvertisingConfigInfo configInfo = listenerEntry.getValue().configInfo;
                    ServiceInfo serviceInfo = listenerEntry.getValue().serviceInfo;
                    Log.i(TAG, "onProxyEnabled: configInfo:" + configInfo.toString());
                    // serviceId, mediumType and the full id including dataType are compared, so
                    // only the config entry for this key updates the AdvertisingInfo.
                    if (TextUtils.equals(configInfo.getServiceId(), parserServiceIdWithProxyServiceData)
                            && TextUtils.equals(
                            configInfo.getMediumType(), parserMediumTypeWithProxyServiceData)
                            && TextUtils.equals(listenerEntry.getKey(), getAdvertisingInfoId(
                            parserServiceIdWithProxyServiceData, parserMediumTypeWithProxyServiceData,
                            parserDataTypeWithProxyServiceData))) {
                        // Reuses the existing entry when there is one, so a second key for the
                        // same id adds to the bytes stored by the first.
                        AdvertisingInfo info =
                                !isExists(parserServiceIdWithProxyServiceData, parserMediumTypeWithProxyServiceData, parserDataTypeWithProxyServiceData) ? new AdvertisingInfo()
                                        : getAdvertisingInfo(parserServiceIdWithProxyServiceData, parserMediumTypeWithProxyServiceData,
                                        parserDataTypeWithProxyServiceData);
                        if (info == null) {
                            Log.e(TAG, "onProxyEnabled: info is null");
                            // This return ends the whole call, so map entries after this one are
                            // not handled.
                            return;
                        }
                        // Mediums are compared with exact spellings (MDNS, BLE, NFC, BLE_APPLE or
                        // bleApple, WIFI_AWARE or wifiaware); a newly created entry with any other
                        // spelling gets no bytes and no flags, and checkAdvertising then stops at
                        // the data check.
                        if (TextUtils.equals(parserMediumTypeWithProxyServiceData, "MDNS")) {
                            info.setType(parserMediumTypeWithProxyServiceData);
                            if (TextUtils.equals(
                                    parserDataWithProxyServiceData, "extendData")) {
                                info.setExtendData(entry.getValue());
                                info.setInitExtendData(true);
                                Log.i(
                                        TAG, "serviceData key parse to Mdns extendData");
                            }
                            if (TextUtils.equals(parserDataWithProxyServiceData, "data")) {
                                info.setData(entry.getValue());
                                info.setInitInfoData(true);
                                Log.i(TAG, "serviceData key parse to Mdns data");
                            }
                        }
                        if (TextUtils.equals(parserMediumTypeWithProxyServiceData, "BLE")) {
                            info.setType(parserMediumTypeWithProxyServiceData);
                            if (TextUtils.equals(
                                    parserDataWithProxyServiceData, "extendData")) {
                                info.setExtendData(entry.getValue());
                                info.setInitExtendData(true);
                                Log.i(TAG, "serviceData key parse to BLE extendData");
                            }
                            if (TextUtils.equals(parserDataWithProxyServiceData, "data")) {
                                info.setData(entry.getValue());
                                info.setInitInfoData(true);
                                Log.i(TAG, "serviceData key parse to BLE data");
                            }
                        }
                        if (TextUtils.equals(parserMediumTypeWithProxyServiceData, "NFC")) {
                            info.setType(parserMediumTypeWithProxyServiceData);
                            if (TextUtils.equals(
                                    parserDataWithProxyServiceData, "extendData")) {
                                info.setExtendData(entry.getValue());
                                info.setInitExtendData(true);
                                Log.i(TAG, "serviceData key parse to NFC extendData");
                            }
                            if (TextUtils.equals(parserDataWithProxyServiceData, "data")) {
                                info.setData(entry.getValue());
                                info.setInitInfoData(true);
                                Log.i(TAG, "serviceData key parse to NFC data");
                            }
                        }
                        if (TextUtils.equals(parserMediumTypeWithProxyServiceData, "BLE_APPLE")
                                || TextUtils.equals(
                                parserMediumTypeWithProxyServiceData, "bleApple")) {
                            info.setType(parserMediumTypeWithProxyServiceData);
                            if (TextUtils.equals(
                                    parserDataWithProxyServiceData, "extendData")) {
                                info.setExtendData(entry.getValue());
                                info.setInitExtendData(true);
                                Log.i(
                                        TAG, "serviceData key parse to BLE_APPLE extendData");
                            }
                            if (TextUtils.equals(parserDataWithProxyServiceData, "data")) {
                                info.setData(entry.getValue());
                                info.setInitInfoData(true);
                                Log.i(TAG, "serviceData key parse to BLE_APPLE data");
                            }
                        }
                        if (TextUtils.equals(parserMediumTypeWithProxyServiceData, "WIFI_AWARE")
                                || TextUtils.equals(
                                parserMediumTypeWithProxyServiceData, "wifiaware")) {
                            info.setType(parserMediumTypeWithProxyServiceData);
                            if (TextUtils.equals(
                                    parserDataWithProxyServiceData, "extendData")) {
                                info.setExtendData(entry.getValue());
                                info.setInitExtendData(true);
                                Log.i(
                                        TAG,
                                        "serviceData key parse to WIFI_AWARE extendData");
                            }
                            if (TextUtils.equals(parserDataWithProxyServiceData, "data")) {
                                info.setData(entry.getValue());
                                info.setInitInfoData(true);
                                Log.i(TAG, "serviceData key parse to WIFI_AWARE data");
                            }
                        }
                        // Id, service and config are set on every match, whichever medium branch
                        // ran.
                        info.setId(
                                getAdvertisingInfoId(
                                        parserServiceIdWithProxyServiceData,
                                        parserMediumTypeWithProxyServiceData,
                                        parserDataTypeWithProxyServiceData));
                        info.setServiceInfo(serviceInfo);
                        info.setAdvConfigInfo(configInfo);
                        // Checked again because a new info is added only after it has been filled;
                        // an entry fetched from the list is not added twice.
                        if (!isExists(
                                parserServiceIdWithProxyServiceData,
                                parserMediumTypeWithProxyServiceData,
                                parserDataTypeWithProxyServiceData)) {
                            addAdvertisingInfo(info);
                        }
                    }
                }
                }
                // Example: for keys "data-svc-MDNS-NORMAL" and "extendData-svc-MDNS-NORMAL", the
                // first key processed creates the entry with one flag set and checkAdvertising
                // logs the missing half; the second sets the other flag and starts advertising,
                // whichever order the HashMap yields.
                checkAdvertising(
                        getAdvertisingInfo(
                                parserServiceIdWithProxyServiceData,
                                parserMediumTypeWithProxyServiceData,
                                parserDataTypeWithProxyServiceData));
            }
        }
        Log.i(TAG, "onProxyEnabled end.");
    }

    /**
     * Destroys all proxies and empties both collections under their locks; the singleton itself
     * stays in sInstance.
     */
    public void release() {
        destroyServiceProxy();
        synchronized (advertisingMap) {
            advertisingMap.clear();
        }
        synchronized (mAdvertisingInfoListLock) {
            advertisingInfoList.clear();
        }
    }
}
