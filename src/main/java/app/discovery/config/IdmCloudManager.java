/*
 * Decides whether a calling app may use an app id and may discover other app ids. Two sources are
 * consulted: allowedPackages, a package set parsed from JSON that grants access outright when the
 * package signature check also passes, and IdmConfigCache, which holds per-app-id package configs,
 * service types and findable-app lists. allowedPackages is replaced whole under the instance lock
 * and read under the same lock. The constructor adds an endpoint filter for the CN server region
 * and subscribes a ConfigUpdater to config loads; Holder provides the shared instance.
 */
package app.discovery.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import app.ble3.GfTableCipher;
import app.ble3.Logger2;
import app.ble3.PackageUtil2;
import app.model2.Preference;
import casting.permission.FindableAppsCallable;
import casting.permission.IdmConfigCache;
import casting.permission.IdmConfigCache2;
import casting.permission.IdmSecurityManager;

import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.miconnect.security.network.model.CheckPermByBlockLstParam;
import com.xiaomi.smarthome.frame.server_compact.ServerBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

import serverconfig.ServerConfigHolder;
import server.ServerBeanProvider;

public final class IdmCloudManager {
    public volatile boolean initialized = false;
    /**
     * Only key 63 is filled here, and only when the server country code is CN.
     */
    public final SparseArray<DiscoveryFilter> filters = new SparseArray<>();
    /**
     * Swapped whole by loadAppConfig under the instance lock rather than changed in place.
     */
    public Set<String> allowedPackages = new HashSet();
    public final ConcurrentHashMap cache = new ConcurrentHashMap();
    public final Context context = MyApplication.getContext();
    public final IdmConfigCache cloudConfig;
    public PackageReceiver packageReceiver;
    public IdmSecurityManager permissionChecker;

    public IdmCloudManager() {
        Context appContext = MyApplication.getContext();
        ServerBean contextServerBean = ServerBeanProvider.getServerBean(appContext);
        ServerBean serverBean = ServerConfigHolder.serverBean;
        // A null server bean or any other country leaves filters empty.
        if (contextServerBean != null && "CN".equalsIgnoreCase(contextServerBean.countryCode)) {
            this.filters.put(63, new ProductionEndPointFilter());
        }
        IdmConfigCache instance = IdmConfigCache.InstanceHolder.INSTANCE;
        this.cloudConfig = instance;
        instance.addAppIntentUpdateListener(new ConfigUpdater(this));
    }

    public CheckPermByBlockLstParam createPermissionParam(String clientId, int appId, int pid, int uid, int conPid, int conUid) {
        if (this.permissionChecker == null) {
            this.permissionChecker = IdmSecurityManager.SingletonHolder.instance;
        }
        // The package comes from the connecting conPid/conUid, while uid and pid go to
        // checkBlockList alongside the app id's service types.
        String clientPkgName = PackageUtil2.getPackageNameForUid(MyApplication.getContext(), conPid, conUid);
        List<String> serviceTypes = this.cloudConfig.getServiceTypesByAppId(appId);
        return this.permissionChecker.checkBlockList(clientId, uid, pid, clientPkgName, serviceTypes, conUid, conPid, true);
    }

    public synchronized boolean isValidAppId(int appId) {
        boolean isExist;
        Logger2.debug("ConfigMgr", "isValidAppId appid = " + appId);
        List<String> serviceTypes = this.cloudConfig.getServiceTypesByAppId(appId);
        // Example: an app id with a null or empty service-type list is invalid.
        isExist = serviceTypes != null && !serviceTypes.isEmpty();
        Logger2.debug("ConfigMgr", "isValidAppId res = " + isExist);
        return isExist;
    }

    public void loadAppConfig(String jsonString) {
        // Null or empty input leaves the current allowedPackages untouched.
        if (TextUtils.isEmpty(jsonString)) {
            Logger2.info("ConfigMgr", "data empty");
            return;
        }
        try {
            JSONObject rootObj = new JSONObject(jsonString);
            JSONArray arrAll = rootObj.optJSONArray("appcfg");
            // A missing or empty "appcfg" array, or any parse exception, keeps the previous set.
            // Example: {"appcfg":[{"pkg":{"pn":"a.b"}},{"pkg":{}}]} yields {"a.b"}, since
            // optString gives "" for the missing "pn" and it is skipped, and logs 1 item.
            if (arrAll != null && arrAll.length() > 0) {
                int len = arrAll.length();
                Set<String> tempSet = new HashSet<>();
                for (int i = 0; i < len; i++) {
                    JSONObject config = arrAll.optJSONObject(i);
                    if (config != null) {
                        JSONObject pcgObj = config.optJSONObject("pkg");
                        if (pcgObj != null) {
                            String pkgName = pcgObj.optString("pn");
                            if (!TextUtils.isEmpty(pkgName)) {
                                tempSet.add(pkgName);
                            }
                        }
                    }
                }
                // The set is built fully before the swap, so readers see either the old or the new
                // set, never a partial one.
                synchronized (this) {
                    this.allowedPackages = tempSet;
                }
                Logger2.info("ConfigMgr", "%d data items loaded", Integer.valueOf(tempSet.size()));
            }
        } catch (Exception ex) {
            Logger2.warnWithThrowable("ConfigMgr", "failed to parse data " + ex.getMessage(), ex);
        }
    }

    public boolean verifyApp(int appid, int pid, int uid) {
        String pkgName = PackageUtil2.getPackageNameForUid(MyApplication.getContext(), pid, uid);
        // A uid/pid that resolves to no package is rejected before any lookup.
        if (TextUtils.isEmpty(pkgName)) {
            Logger2.warn("ConfigMgr", "not support for unknown app with %d", Integer.valueOf(appid));
            return false;
        }
        Logger2.debug("ConfigMgr", "verifyApp appid = " + appid + " packageName = " + pkgName);
        boolean isAllowed = false;
        synchronized (this) {
            if (this.allowedPackages.contains(pkgName)) {
                isAllowed = true;
            }
        }
        // An allowlisted package passes only if its signature check also succeeds; otherwise the
        // per-app-id configs below still get a chance.
        if (isAllowed) {
            if (this.permissionChecker == null) {
                this.permissionChecker = IdmSecurityManager.SingletonHolder.instance;
            }
            if (this.permissionChecker.checkPkgSignature(uid, pid)) {
                return true;
            }
        }
        List<Preference> configs;
        synchronized (this) {
            configs = this.cloudConfig.getAppPackageConfigs(appid);
        }
        if (configs != null && !configs.isEmpty()) {
            for (Preference config : configs) {
                // Match is the whole package name, ignoring case, against each config's value.
                if (pkgName.compareToIgnoreCase(config.value) == 0) {
                    return true;
                }
            }
            // Configs exist for the app id but none names this package.
            Logger2.error("ConfigMgr", "app id %d is not allowed for %s", Integer.valueOf(appid), pkgName);
            return false;
        }
        Logger2.error("ConfigMgr", "app id is not supported " + appid);
        return false;
    }

    public boolean verifyDiscApps(int appid, int[] discAppIds, int pid, int uid) {
        // A null or empty request needs no check and passes.
        if (discAppIds == null || discAppIds.length == 0) {
            return true;
        }
        String pkgName = PackageUtil2.getPackageNameForUid(MyApplication.getContext(), pid, uid);
        boolean isAllowed = false;
        // With no package name the allowlist is skipped, and the findable-app lookup below uses
        // that empty or null name.
        if (!TextUtils.isEmpty(pkgName)) {
            synchronized (this) {
                if (this.allowedPackages.contains(pkgName)) {
                    isAllowed = true;
                }
            }
            if (isAllowed) {
                if (this.permissionChecker == null) {
                    this.permissionChecker = IdmSecurityManager.SingletonHolder.instance;
                }
                if (this.permissionChecker.checkPkgSignature(uid, pid)) {
                    return true;
                }
            }
        }
        Logger2.debug("ConfigMgr", "verifyDiscApps appid = " + appid + "packagename(clientId) = " + pkgName);
        // The app id must have service types before any discovery id is checked.
        if (!isValidAppId(appid)) {
            Logger2.warn("ConfigMgr", "app id is not supported " + appid);
            return false;
        }
        IdmConfigCache idmConfigCache = this.cloudConfig;
        List<Integer> discApps = null;
        // Both getClass calls only force a NullPointerException if the cache or its store is null.
        idmConfigCache.getClass();
        long dbStart = System.currentTimeMillis();
        IdmConfigCache2 discStore = idmConfigCache.store;
        discStore.getClass();
        Logger2.debug("IDMConfigCache", "getFindableApps clientId = " + pkgName);
        // The DAO cache is tried first; a null proxy or an empty result falls through to the
        // blocking database query.
        if (discStore.daoProxy != null) {
            discApps = discStore.daoProxy.getFindableApps(pkgName);
        }
        if (discApps == null || discApps.isEmpty()) {
            // Nothing cached: query the database on a worker thread and wait for the result.
            Future<?> future = GfTableCipher.getInstance().submit(new FindableAppsCallable(discStore, pkgName));
            List<Integer> collected = null;
            try {
                Object tmp = future.get();
                if (tmp != null) {
                    List<?> tmpList = (List<?>) tmp;
                    collected = new ArrayList<>();
                    // Elements that are not Integer are dropped.
                    for (Object obj : tmpList) {
                        if (obj instanceof Integer) {
                            collected.add((Integer) obj);
                        }
                    }
                    discApps = collected;
                }
            } catch (Exception ex) {
                // On failure, anything collected before the exception is kept; otherwise discApps
                // stays null or empty and the loop below rejects every requested id.
                if (collected != null) {
                    discApps = collected;
                }
                Logger2.errorWithThrowable("IDMConfigCache", "Database: getFindableApps error", ex);
            }
        }
        long dbCost = System.currentTimeMillis() - dbStart;
        Logger2.debug("IDMCloudManager", "[database optimization] getDiscApps cost = " + dbCost + " ms");
        // Every requested id must be findable. Example: discAppIds {5, 7} with discApps [5] fails
        // on 7 and returns false.
        for (int item : discAppIds) {
            if (discApps == null || !discApps.contains(Integer.valueOf(item))) {
                Logger2.error("ConfigMgr", "disc app %d is not allowed for %d with pkg: %s", Integer.valueOf(item), Integer.valueOf(appid), pkgName);
                return false;
            }
        }
        return true;
    }

    /**
     * Strips the "package:" prefix from the intent data to get the package name and forwards
     * package add or remove to the config cache; other actions are ignored.
     */
    public static final class PackageReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String dataStr = intent.getDataString();
            if (dataStr != null) {
                dataStr = dataStr.replaceFirst("package:", "");
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                IdmConfigCache.InstanceHolder.INSTANCE.onPackageRemoved(dataStr);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                IdmConfigCache.InstanceHolder.INSTANCE.onPackageAdded(dataStr);
            }
        }
    }

    public static final class Holder {
        /**
         * Built on first access of Holder; JVM class initialization makes that lazy and single.
         */
        public static final IdmCloudManager INSTANCE = new IdmCloudManager();
    }
}
