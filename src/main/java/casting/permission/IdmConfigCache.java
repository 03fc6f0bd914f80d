/*
 * Serves app permission config to callers. Each getter first tries an in-memory cache on the
 * shared IdmConfigCache2 and on a miss falls back to the database. Most fallbacks submit a
 * callable to the executor from GfTableCipher.getInstance() and block on its Future. Most getters
 * write non-empty database results back into their cache, so later calls for the same key skip the
 * query. Package install and removal events are passed on to the cloud transfer and to a
 * background runnable, and both update the same store.
 */
package casting.permission;

import android.content.Context;
import android.util.LruCache;

import app.ble3.GfTableCipher;
import app.ble3.Logger2;
import app.model2.Preference;
import app.model2.ServiceEntry;
import app.model2.ServiceProfile;
import text.StringFormatter;

import com.xiaomi.miconnect.security.MiconnectSecurity;
import com.xiaomi.miconnect.security.db.entity.AppRegisteredService;
import com.xiaomi.miconnect.security.db.model.AppIntentConfigModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

public final class IdmConfigCache {
    public final Context context = MiconnectSecurity.getContext();
    public long lastUpdateTime;
    public final IdmConfigCache2 store = new IdmConfigCache2();

    /**
     * Returns the service types for an app id. A hit in serviceConfigs yields a one-element list
     * holding the first matching entry's serviceType. Otherwise the DAO is queried directly and,
     * if that gives nothing, queried again through ServiceTypeCallable on the executor. The result
     * may be null or empty and is not cached here.
     */
    public final List<String> getServiceTypesByAppId(int appId) {
        long startTime = System.currentTimeMillis();
        IdmConfigCache2 cache = store;
        Logger2.info("IDMConfigCache", "checkAppIdConfig appid = " + appId);
        List<String> serviceTypes = null;
        boolean cacheHit = false;
        // The scan holds IdmConfigCache2.lock, so it does not overlap other code holding that
        // lock.
        synchronized (IdmConfigCache2.lock) {
            ArrayList<ServiceEntry> serviceConfigs = cache.serviceConfigs;
            if (serviceConfigs != null) {
                for (ServiceEntry entry : serviceConfigs) {
                    if (entry.appId == appId) {
                        Logger2.info("IDMConfigCache", "cache hit");
                        serviceTypes = new ArrayList<>(Collections.singleton(entry.serviceType));
                        cacheHit = true;
                        break;
                    }
                }
            }
        }
        if (!cacheHit) {
            if (cache.daoProxy != null) {
                serviceTypes = cache.daoProxy.getServiceTypeByAppId(appId);
            } else {
                serviceTypes = null;
            }
            // A null or empty direct result is retried through the executor. If the retry returns
            // null or throws, the earlier null or empty result is returned.
            if (serviceTypes == null || serviceTypes.isEmpty()) {
                // Fall back to a query on the worker pool
                Future<?> future = GfTableCipher.getInstance().submit(new ServiceTypeCallable(cache, appId));
                try {
                    Object result = future.get();
                    if (result != null) {
                        // Only String elements are kept; other element types are dropped without
                        // notice.
                        List<?> values = (List<?>) result;
                        ArrayList<String> fetched = new ArrayList<>();
                        serviceTypes = fetched;
                        for (Object value : values) {
                            if (value instanceof String) {
                                fetched.add((String) value);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.error("IDMConfigCache", "Database: checkAppIdConfig error", e);
                }
            }
        }
        long endTime = System.currentTimeMillis();
        Logger2.info("IDMCloudManager",
                StringFormatter.concat(new StringBuilder("[database optimization] checkAppIdConfig cost = "),
                endTime - startTime, " ms"));
        return serviceTypes;
    }

    /**
     * Returns intent profiles for an app id from intentConfigCache, or loads AppIntentConfigModel
     * rows on the executor and converts them with convertIntentConfigs. Only non-empty results are
     * cached, so an app with no profiles is queried again on every call.
     */
    public final List<ServiceProfile> getAppIntentConfigs(int appId) {
        long startTime = System.currentTimeMillis();
        IdmConfigCache2 cache = store;
        LruCache<Integer, List<ServiceProfile>> intentConfigCache = cache.intentConfigCache;
        List<ServiceProfile> profiles = intentConfigCache.get(appId);
        if (profiles != null) {
            Logger2.debug("IDMConfigCache", "cache hit result size = " + profiles.size());
        } else {
            Future<?> future = GfTableCipher.getInstance().submit(new AppIntentConfigCallable(cache, appId));
            ArrayList<AppIntentConfigModel> models = null;
            try {
                Object result = future.get();
                if (result != null) {
                    List<?> values = (List<?>) result;
                    models = new ArrayList<>();
                    for (Object value : values) {
                        if (value instanceof AppIntentConfigModel) {
                            models.add((AppIntentConfigModel) value);
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.error("IDMConfigCache", "Database: getAppIntentConfig error", e);
            }
            // models is still null here when the query returned null or threw.
            profiles = IdmConfigCache2.convertIntentConfigs(models);
            if (profiles != null && !profiles.isEmpty()) {
                intentConfigCache.put(appId, profiles);
            }
        }
        long endTime = System.currentTimeMillis();
        Logger2.debug("IDMCloudManager",
                StringFormatter.concat(new StringBuilder("[database optimization] getAppIntentConfig cost = "),
                endTime - startTime, " ms"));
        return profiles;
    }

    /**
     * Same pattern as getAppIntentConfigs, for Preference entries loaded through
     * PackageConfigCallable. A failed or empty query returns null or an empty list and leaves
     * pkgConfigCache unchanged.
     */
    public final List<Preference> getAppPackageConfigs(int appId) {
        long startTime = System.currentTimeMillis();
        IdmConfigCache2 cache = store;
        LruCache<Integer, List<Preference>> pkgConfigCache = cache.pkgConfigCache;
        List<Preference> configs = pkgConfigCache.get(appId);
        if (configs != null) {
            Logger2.debug("IDMConfigCache", "cache hit size = " + configs.size());
        } else {
            if (configs == null || configs.isEmpty()) {
                Future<?> future = GfTableCipher.getInstance().submit(new PackageConfigCallable(cache, appId));
                try {
                    Object result = future.get();
                    if (result != null) {
                        List<?> values = (List<?>) result;
                        ArrayList<Preference> fetched = new ArrayList<>();
                        configs = fetched;
                        for (Object value : values) {
                            if (value instanceof Preference) {
                                fetched.add((Preference) value);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.error("IDMConfigCache", "Database: getAppPackageConfigByAppId error", e);
                }
            }
            if (configs != null && !configs.isEmpty()) {
                pkgConfigCache.put(appId, configs);
            }
        }
        long endTime = System.currentTimeMillis();
        Logger2.debug("IDMCloudManager",
                StringFormatter.concat(new StringBuilder("[database optimization] getAppPackageConfigByAppId cost = "),
                endTime - startTime, " ms"));
        return configs;
    }

    /**
     * Caches any non-null DAO result, including an empty list, so a package with no services is
     * not queried again. This lookup runs on the calling thread, not on the executor.
     */
    public final List<AppRegisteredService> getRegisteredServices(String pkgName) {
        IdmConfigCache2 cache = store;
        List<AppRegisteredService> services = cache.registeredServicesCache.get(pkgName);
        if (services == null) {
            if (cache.daoProxy != null) {
                services = cache.daoProxy.queryRegisteredServices(pkgName);
            }
            if (services != null) {
                cache.registeredServicesCache.put(pkgName, services);
            }
        }
        return services;
    }

    /**
     * On a hit this returns the store's own serviceConfigs list, not a copy. On a miss the list is
     * loaded on the executor and handed to updateServiceConfigs.
     */
    public final ArrayList<ServiceEntry> getServiceConfigList() {
        long startTime = System.currentTimeMillis();
        IdmConfigCache2 cache = store;
        ArrayList<ServiceEntry> serviceConfigs = null;
        boolean cacheHit = false;
        synchronized (IdmConfigCache2.lock) {
            ArrayList<ServiceEntry> cached = cache.serviceConfigs;
            // An empty cached list counts as a miss here, while getServiceTypesByAppId scans
            // whatever list is present.
            if (cached != null && !cached.isEmpty()) {
                Logger2.debug("IDMConfigCache", "cache hit getServiceConfigList size = " + cache.serviceConfigs.size());
                serviceConfigs = cache.serviceConfigs;
                cacheHit = true;
            }
        }
        if (!cacheHit) {
            Future<?> future = GfTableCipher.getInstance().submit(new ServiceConfigListCallable(cache));
            try {
                Object result = future.get();
                if (result != null) {
                    List<?> values = (List<?>) result;
                    serviceConfigs = new ArrayList<>();
                    for (Object value : values) {
                        if (value instanceof ServiceEntry) {
                            serviceConfigs.add((ServiceEntry) value);
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.error("IDMConfigCache", "Database: getServiceConfigList error", e);
            }
            Logger2.info("IDMConfigCache", "getServiceConfigList first load");
            // This is called even when the query failed and serviceConfigs is null.
            cache.updateServiceConfigs(serviceConfigs);
        }
        long endTime = System.currentTimeMillis();
        Logger2.debug("IDMCloudManager",
                StringFormatter.concat(new StringBuilder("[database optimization] getServiceConfigList cost = "),
                endTime - startTime, " ms"));
        return serviceConfigs;
    }

    public final void addAppIntentUpdateListener(ServiceConfigCallback listener) {
        // This only adds to store.intentUpdateListeners; nothing in this class removes or calls
        // them.
        store.intentUpdateListeners.add(listener);
    }

    /**
     * Asks the cloud for the new package's configs; a missing transfer skips the request.
     */
    public final void onPackageAdded(String pkgName) {
        if (store.cloudTransfer != null) {
            // 0L is passed as the version, and PackageAddedCallback handles the reply for this
            // package.
            store.cloudTransfer.getConfigsByPkgAsync(pkgName, 0L, store.deviceType, new PackageAddedCallback(store, pkgName));
        }
    }

    public final void onPackageRemoved(String pkgName) {
        // The cleanup runs on the executor, so the caller does not wait for the database delete.
        GfTableCipher.getInstance().execute(new PackageUninstallRunnable(store, pkgName));
    }

    public interface ServiceConfigCallback {
        void onServiceConfigsLoaded(List<ServiceEntry> serviceConfigs);
    }

    /**
     * INSTANCE is built when InstanceHolder is first used, and class initialisation in the JVM
     * makes that happen once.
     */
    public static final class InstanceHolder {
        public static final IdmConfigCache INSTANCE = new IdmConfigCache();
    }
}
