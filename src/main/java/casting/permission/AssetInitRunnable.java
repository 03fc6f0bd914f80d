/*
 * Seeds the local database and the in-memory caches from two bundled asset files: the app/service
 * config and the block list. Each part runs only when its asset path on IdmConfigCache2 is set.
 * Database writes depend mainly on comparing the asset's version with the one saved in default
 * SharedPreferences, so a rerun with the same assets skips the inserts. The config part also
 * records each shipped package in pendingList, and PackageUninstallRunnable checks that list so
 * these packages keep their entries.
 */
package casting.permission;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.xiaomi.miconnect.security.MiconnectSecurity;
import com.xiaomi.miconnect.security.db.converter.ConverterUtil;
import com.xiaomi.miconnect.security.db.entity.AppIntent;
import com.xiaomi.miconnect.security.db.entity.IDMAppConfig;
import com.xiaomi.miconnect.security.db.model.AppServicesConfig;

import java.util.ArrayList;
import java.util.List;

import app.ble3.Logger2;
import app.model2.ServiceEntry;
import asset.AssetReader;

public final class AssetInitRunnable implements Runnable {
    public final IdmConfigCache2 store;
    /**
     * Whether the running build uses the debug signature. It is stored as 1 or 0, so switching
     * between builds forces the asset config to be reloaded.
     */
    public final boolean debugSignature;

    public AssetInitRunnable(IdmConfigCache2 store, boolean debugSignature) {
        this.store = store;
        this.debugSignature = debugSignature;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (IdmConfigCache2.configFileAssetsPath != null) {
            // The asset's JSON is read whole, and its "result" object carries version, pkgList and
            // services.
            String parseStrByKey = ConverterUtil.parseStrByKey(AssetReader.read(MiconnectSecurity.getContext(), IdmConfigCache2.configFileAssetsPath), "result");
            long parseLongByKey = ConverterUtil.parseLongByKey(parseStrByKey, "version");
            ArrayList<AppServicesConfig> parseAppServicesConfigs = SecurityUtils.getAppConfigsByStr(ConverterUtil.parseStrByKey(parseStrByKey, "pkgList"));
            List<AppIntent> arrayList = SecurityUtils.getAppIntentByStr(ConverterUtil.parseStrByKey(parseStrByKey, "services"));
            IdmConfigCache2 configCache = this.store;
            if (parseAppServicesConfigs != null) {
                for (AppServicesConfig appServicesConfig : parseAppServicesConfigs) {
                    IDMAppConfig iDMAppConfig = appServicesConfig.appConfig;
                    // Each package name goes into pendingList only once, and configs without an
                    // appConfig are skipped.
                    if (iDMAppConfig != null && !configCache.pendingList.contains(iDMAppConfig.getPackageName())) {
                        configCache.pendingList.add(appServicesConfig.appConfig.getPackageName());
                    }
                }
            } else {
                Logger2.warn("IDMConfigCache", "initLocalConfigPackages appServicesConfigs == null");
            }
            SharedPreferences defaultSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(MiconnectSecurity.getContext());
            long oldVersion = defaultSharedPreferences.getLong("idm_app_config_version", -1L);
            // -1 means no flag has been saved yet. On a first run it differs from both 0 and 1, so
            // signatureChanged comes out true.
            int storedDebugFlag = defaultSharedPreferences.getInt("is_debug_signature", -1);
            int debugFlag = this.debugSignature ? 1 : 0;
            boolean signatureChanged = storedDebugFlag != debugFlag;
            if (this.store.daoProxy != null) {
                List<ServiceEntry> serviceConfigList = this.store.daoProxy.getServiceConfigList();
                // Reload when the table is empty, when the asset is newer (saved version 3 and
                // asset version 5 gives 3 < 5), or when the signature flag changed. Otherwise the
                // rows already stored are kept and only pushed into the cache.
                if (serviceConfigList == null || serviceConfigList.size() <= 0 || oldVersion < parseLongByKey || signatureChanged) {
                    Logger2.info("IDMConfigCache", "Initiating asset. Old version = " + oldVersion + " new version = " + parseLongByKey + "signatureChanged:" + signatureChanged);
                    if (arrayList != null && !arrayList.isEmpty()) {
                        this.store.daoProxy.insert(arrayList.toArray(new AppIntent[0]));
                    }
                    this.store.daoProxy.insert(parseAppServicesConfigs);
                    // The version is saved only after both inserts return, so if an insert throws,
                    // the next run still sees the old version and repeats the load.
                    defaultSharedPreferences.edit().putLong("idm_app_config_version", parseLongByKey).apply();
                    // Re-read so the cache gets the rows as stored, not the objects parsed from
                    // the asset.
                    serviceConfigList = this.store.daoProxy.getServiceConfigList();
                }
                this.store.updateServiceConfigs(serviceConfigList);
            }
            // Saves the flag on a first run or after a change, so the next run compares against
            // this build.
            if (storedDebugFlag == -1 || signatureChanged) {
                defaultSharedPreferences.edit().putInt("is_debug_signature", debugFlag).apply();
            }
            // This runs even when daoProxy is null, so the parsed intents still reach
            // updateAppConfigCache.
            IdmConfigCache2.updateAppConfigCache(this.store, arrayList);
        }
        if (IdmConfigCache2.blockListAssetsPath != null) {
            String blockListJson = ConverterUtil.parseStrByKey(AssetReader.read(MiconnectSecurity.getContext(), IdmConfigCache2.blockListAssetsPath), "result");
            long newBlockListVersion = ConverterUtil.parseLongByKey(blockListJson, "version");
            SharedPreferences defaultSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(MiconnectSecurity.getContext());
            long oldBlockListVersion = defaultSharedPreferences.getLong("idm_block_list_version", -1L);
            ArrayList parseBlockList = SecurityUtils.getBlockListByStr(blockListJson, this.store.deviceModel);
            // Unlike the config part, the block list reloads only on a newer version. With no
            // saved version (-1), any asset version of 0 or more loads.
            if (this.store.daoProxy != null && oldBlockListVersion < newBlockListVersion) {
                Logger2.info("IDMConfigCache", "Initiating blocklist asset. Old version = " + oldBlockListVersion + " new version = " + newBlockListVersion);
                if (parseBlockList != null && !parseBlockList.isEmpty()) {
                    Logger2.info("IDMConfigCache", "begin insert...");
                    this.store.daoProxy.updateBlockList(parseBlockList);
                }
                // The version is saved even when the parsed list is empty, so an empty block list
                // is not retried on each start.
                defaultSharedPreferences.edit().putLong("idm_block_list_version", newBlockListVersion).apply();
            }
            Logger2.info("IDMConfigCache", "initAssetsCache in pool thread");
        }
    }
}
