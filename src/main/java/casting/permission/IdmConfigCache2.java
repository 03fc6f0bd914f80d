/*
 * Holds the in-memory security configuration for the connection service: six LRU caches keyed by
 * client id, package name or app id, lists of service and block-list configs, and a set of update
 * listeners. The constructor works out the device type and build flavour from DeviceConstants and
 * from this app's own signing certificate. It uses them to pick the asset file paths and to parse
 * a ROM version from Build.VERSION.INCREMENTAL, then queues database and asset setup on
 * GfTableCipher's executor. The static helpers take the instance as an argument and fill or trim
 * its caches through daoProxy, which the constructor never assigns, so each DAO use checks it for
 * null first.
 */
package casting.permission;

import android.content.Context;
import android.os.Build;
import android.util.LruCache;

import com.xiaomi.miconnect.security.MiconnectSecurity;
import com.xiaomi.miconnect.security.db.AppConfigDataDaoProxy;
import com.xiaomi.miconnect.security.db.converter.ConverterUtil;
import com.xiaomi.miconnect.security.db.entity.AppFindableService;
import com.xiaomi.miconnect.security.db.entity.AppIntent;
import com.xiaomi.miconnect.security.db.entity.AppRegisteredService;
import com.xiaomi.miconnect.security.db.model.AppClientDesc;
import com.xiaomi.miconnect.security.db.model.AppIntentConfigModel;
import com.xiaomi.miconnect.security.network.IDMCloudTransfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ble3.DeviceConstants;
import app.ble3.GfTableCipher;
import app.ble3.Logger2;
import app.ble3.PackageUtil2;
import app.model2.Preference;
import app.model2.ServiceEntry;
import app.model2.ServiceProfile;

import com.ixleria.wifi.aware.StringAppendHelper;

public final class IdmConfigCache2 {

    private static final String TAG = "IDMConfigCache";
    /**
     * Starts true so the first block-list check loads rules; IdmSecurityManager.checkBlockList
     * sets it false after loading, whether or not anything was found.
     */
    public volatile boolean needReloadBlockList = true; // whether BlockList needs to be reloaded
    /**
     * Not assigned in the constructor; every read in the shown code tests it for null before
     * querying, and a null proxy just skips the database step.
     */
    public volatile AppConfigDataDaoProxy daoProxy;
    /**
     * Keyed by client id; clearInternalCache evicts entries here and in the registered and
     * findable caches, but leaves the other three caches alone.
     */
    public final LruCache<String, AppClientDesc> clientDescCache;
    public final LruCache<String, List<AppRegisteredService>> registeredServicesCache;
    public final LruCache<String, List<AppFindableService>> findableServicesCache;
    /**
     * Keyed by app id and filled by updateAppConfigCache only when the DAO returns a non-empty
     * list.
     */
    public final LruCache<Integer, List<Preference>> pkgConfigCache;
    public final LruCache<Integer, List<ServiceProfile>> intentConfigCache;
    /**
     * Maps a package name to the signature SHA-1 strings accepted for it; checkPkgSignature fills
     * it from the DAO.
     */
    public final LruCache<String, Set<String>> signatureCache;
    /**
     * Replaced as a whole under lock by updateServiceConfigs.
     */
    public final ArrayList serviceConfigs;
    /**
     * Refilled by IdmSecurityManager.checkBlockList when needReloadBlockList is true.
     */
    public final ArrayList blockListConfigs;
    public final ArrayList pendingList;
    /**
     * Backed by a ConcurrentHashMap, so notifyAppIntentUpdate can iterate it while other threads
     * add or remove listeners without a ConcurrentModificationException.
     */
    public final Set<IdmConfigCache.ServiceConfigCallback> intentUpdateListeners;
    public final IDMCloudTransfer cloudTransfer;
    public final String deviceType;
    public String deviceModel;
    /**
     * Fixed at construction and passed with romVersion to the DAO's block-list query.
     */
    public final long idmVersion;
    /**
     * Stays 0 when the device type is unknown or the version regex finds no match.
     */
    public long romVersion;
    /**
     * Static and assigned only when deviceType is known, so an instance with an unknown type
     * leaves whatever an earlier construction set, or null.
     */
    public static String configFileAssetsPath;
    public static String blockListAssetsPath;
    /**
     * Static, so it serialises serviceConfigs replacement across every instance.
     */
    public static final Object lock = new Object();

    public IdmConfigCache2() {
        final Context c = MiconnectSecurity.getContext();
        String debugSigSha1 = PackageUtil2.getSignatureSha1(c, c.getPackageName());
        // The case-insensitive match against this fixed fingerprint selects the debug cloud
        // transfer and the "debug" asset file names; any other signature, or a null one, gives
        // "release".
        boolean mIsDebugSignature = "27:19:6e:38:6b:87:5e:76:ad:f7:00:e7:ea:84:e4:c6:ee:e3:3d:fa".equalsIgnoreCase(debugSigSha1);
        Logger2.debug(TAG, StringAppendHelper.appendBoolean("isDebugSignature = ", mIsDebugSignature));
        cloudTransfer = new IDMCloudTransfer(mIsDebugSignature);
        pendingList = new ArrayList();
        // LruCache counts each entry as size 1 by default, so each cache holds at most ten keys
        // before evicting the least recently used one.
        int appConfigCacheMaxSize = 10;
        clientDescCache = new LruCache(appConfigCacheMaxSize);
        registeredServicesCache = new LruCache(appConfigCacheMaxSize);
        findableServicesCache = new LruCache(appConfigCacheMaxSize);
        pkgConfigCache = new LruCache(appConfigCacheMaxSize);
        intentConfigCache = new LruCache(appConfigCacheMaxSize);
        signatureCache = new LruCache(appConfigCacheMaxSize);
        intentUpdateListeners = Collections.newSetFromMap(new ConcurrentHashMap());
        serviceConfigs = new ArrayList();
        blockListConfigs = new ArrayList();
        String deviceType = null;
        int type = DeviceConstants.deviceType;
        // Codes 1, 2, 4, 5, 7 and 8 get a name; any other code leaves deviceType null, which skips
        // the asset paths, deviceModel and the ROM version parse below.
        switch (type) {
            case 1:
                deviceType = "phone";
                break;
            case 2:
                deviceType = "tv";
                break;
            default:
                deviceType = null;
                break;
            case 4:
                deviceType = "soundBox";
                break;
            case 5:
                deviceType = "automotive";
                break;
            case 7:
                deviceType = "watch";
                break;
            case 8:
                deviceType = "tablet";
        }

        this.deviceType = deviceType;
        if (this.deviceType != null) {
            final String buildType = mIsDebugSignature ? "debug" : "release";
            // For example, a type of 2 with a release signature gives
            // "app_config/appconfig_tv_release.json".
            configFileAssetsPath = "app_config/appconfig_" + this.deviceType + "_" + buildType + ".json";
            blockListAssetsPath = "block_list/blockList_" + this.deviceType + "_" + buildType + ".json";
            Logger2.debug(TAG, "CONFIG_FILE_ASSETS_PATH = " + configFileAssetsPath);
            Logger2.debug(TAG, "BLOCK_LIST_ASSETS_PATH = " + blockListAssetsPath);
        }

        final String incrementVersion = Build.VERSION.INCREMENTAL;
        idmVersion = 5000101L;
        Logger2.debug(TAG, "mIdmVersion = " + idmVersion);
        final Pattern versionPattern;
        if (this.deviceType != null) {
            deviceModel = Build.MODEL;
            if (this.deviceType.equals("watch")) {
                // Takes the digits directly after "XM"; for example an incremental of "ABXM123"
                // yields "123".
                versionPattern = Pattern.compile("(?<=XM)\\d+");
            } else {
                // Takes the first run of up to three dot-joined digit groups; for "V14.0.5.0.ABC"
                // the match is "14.0.5".
                versionPattern = Pattern.compile("\\d+\\.?\\d*\\.?\\d*");
            }

            final Matcher matcher = versionPattern.matcher(incrementVersion);
            if (matcher.find()) {
                String matchVersion = matcher.group();
                romVersion = ConverterUtil.getVersion(matchVersion);
                Logger2.debug(TAG, "mRomVersion = " + romVersion);
            } else {
                Logger2.warn(TAG, "Regex match failed ! rawVersion = " + incrementVersion);
            }
        }

        // Both tasks run asynchronously, so cache lookups can happen before either finishes.
        GfTableCipher.getInstance().execute(new DaoInitRunnable(this));
        GfTableCipher.getInstance().execute(new AssetInitRunnable(this, mIsDebugSignature));
    }

    /**
     * For each AppIntent, loads the package configs and intent configs for its app id and caches
     * each result only when it is non-empty, so a missing or empty result leaves any older entry
     * in place; a null or empty list only logs.
     */
    public static void updateAppConfigCache(IdmConfigCache2 cache, List appIntents) {
        if (appIntents != null && !appIntents.isEmpty()) {
            Iterator iterator = appIntents.iterator();

            while(iterator.hasNext()) {
                AppIntent intent = (AppIntent)iterator.next();
                int appId = intent.getAppid();
                List appPackageConfigs = null;
                Logger2.debug("IDMConfigCache", "getAppPackageConfigByAppIdInternal");
                AppConfigDataDaoProxy proxy = cache.daoProxy;
                if (proxy != null) {
                    appPackageConfigs = cache.daoProxy.getAppPackageConfigByAppId(appId);
                }

                if (appPackageConfigs != null && !appPackageConfigs.isEmpty()) {
                    LruCache packageCache = cache.pkgConfigCache;
                    if (packageCache != null) {
                        cache.pkgConfigCache.put(appId, appPackageConfigs);
                    }
                }

                Logger2.debug("IDMConfigCache", "getAppIntentConfigInternal");
                List serviceProfiles = null;
                AppConfigDataDaoProxy intentProxy = cache.daoProxy;
                if (intentProxy != null) {
                    List appIntentConfigModels = cache.daoProxy.getAppIntentConfig(appId);
                    // The raw models become ServiceProfile objects before caching; a null model
                    // list becomes a null profile list and nothing is cached.
                    serviceProfiles = convertIntentConfigs(appIntentConfigModels);
                }

                if (serviceProfiles != null && !serviceProfiles.isEmpty()) {
                    LruCache intentCache = cache.intentConfigCache;
                    if (intentCache != null) {
                        cache.intentConfigCache.put(appId, serviceProfiles);
                    }
                }
            }
        } else {
            Logger2.debug("IDMConfigCache", "updateAppConfigCacheHelper appIntents == 0");
        }

    }

    /**
     * Returns null for null input, otherwise one ServiceProfile per model in input order; the
     * for-update clause adds each profile after its body runs. The action becomes the name, and a
     * non-null extra is split on dots into a tag set, so "a.b.a" gives {"a", "b"}; a null extra
     * leaves tags as the profile's default.
     */
    public static ArrayList convertIntentConfigs(List appIntentConfigs) {
        ArrayList serviceProfiles = null;
        if (appIntentConfigs != null) {
            serviceProfiles = new ArrayList();
            ServiceProfile serviceProfile;

            for(Iterator iterator = appIntentConfigs.iterator(); iterator.hasNext(); serviceProfiles.add(serviceProfile)) {
                AppIntentConfigModel intentConfig = (AppIntentConfigModel)iterator.next();
                String action = intentConfig.getAction();
                serviceProfile = new ServiceProfile();
                serviceProfile.name = action;
                String extra = intentConfig.getExtra();
                if (extra != null) {
                    String[] tags = extra.split("\\.");
                    List taglist = Arrays.asList(tags);
                    serviceProfile.tags = new HashSet(taglist);
                }
            }
        }

        return serviceProfiles;
    }

    /**
     * Hands every registered listener the same list; a null or empty list notifies nobody.
     */
    public static void notifyAppIntentUpdate(IdmConfigCache2 cache, List serviceConfigs) {
        Logger2.debug("IDMConfigCache", "notifyAppIntentUpdate");
        if (serviceConfigs != null && !serviceConfigs.isEmpty()) {
            Iterator iterator = cache.intentUpdateListeners.iterator();

            while (iterator.hasNext()) {
                IdmConfigCache.ServiceConfigCallback cb = (IdmConfigCache.ServiceConfigCallback) iterator.next();
                cb.onServiceConfigsLoaded(serviceConfigs);
            }
        }
    }

    /**
     * Evicts each client id from the three client-keyed caches so the next lookup goes back to the
     * DAO; a null or empty list only logs a warning.
     */
    public static void clearInternalCache(IdmConfigCache2 cache, List clientIdList) {
        if (clientIdList != null && clientIdList.size() != 0) {
            Iterator iterator = clientIdList.iterator();

            while(iterator.hasNext()) {
                String clientId = (String)iterator.next();
                LruCache descCache = cache.clientDescCache;
                if (descCache != null) {
                    cache.clientDescCache.remove(clientId);
                }

                LruCache registeredCache = cache.registeredServicesCache;
                if (registeredCache != null) {
                    cache.registeredServicesCache.remove(clientId);
                }

                LruCache findableCache = cache.findableServicesCache;
                if (findableCache != null) {
                    cache.findableServicesCache.remove(clientId);
                }
            }

        } else {
            Logger2.warn("IDMConfigCache", "clearInternalCache clientIds == 0");
        }
    }

    /**
     * Clears and refills under the shared lock so readers holding that lock never see a
     * half-replaced list; a null or empty argument keeps the old contents.
     */
    public final void updateServiceConfigs(List<ServiceEntry> serviceConfigs) {
        if (serviceConfigs != null && !serviceConfigs.isEmpty()) {
            synchronized (lock) {
                ArrayList configs = this.serviceConfigs;
                if (configs != null) {
                    configs.clear();
                    this.serviceConfigs.addAll(serviceConfigs);
                }

            }
        } else {
            Logger2.warn("IDMConfigCache", "updateServiceConfigs serviceConfigs == 0");
        }

    }
}
