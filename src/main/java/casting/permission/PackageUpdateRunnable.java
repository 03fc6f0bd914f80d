/*
 * Applies one package's cloud config to the database and the caches. When the reply has service
 * configs, the package's cached client-id data and signature set are cleared first. Then
 * updateConfigsByPkg writes configs and intents, each returned signature is added back to
 * signatureCache, and updateAppConfigCache receives the intents. The service config list is
 * re-read from the database, stored and passed to notifyAppIntentUpdate only when intents are
 * present.
 */
package casting.permission;

import com.xiaomi.miconnect.security.db.entity.AppIntent;
import com.xiaomi.miconnect.security.db.entity.IDMAppConfig;
import com.xiaomi.miconnect.security.db.model.AppServicesConfig;
import com.xiaomi.miconnect.security.network.model.GetConfigsByPkgParam;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ble3.Logger2;
import app.model2.ServiceEntry;

public final class PackageUpdateRunnable implements Runnable {
    public final PackageConfigsCallback callback;
    public final GetConfigsByPkgParam param;
    public final String pkgName;

    public PackageUpdateRunnable(PackageConfigsCallback packageConfigsCallback, GetConfigsByPkgParam getConfigsByPkgParam, String pkgName) {
        this.callback = packageConfigsCallback;
        this.param = getConfigsByPkgParam;
        this.pkgName = pkgName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        List<ServiceEntry> list;
        PackageConfigsCallback packageConfigsCallback = this.callback;
        GetConfigsByPkgParam getConfigsByPkgParam = this.param;
        String targetPkgName = this.pkgName;
        List<AppServicesConfig> appServicesConfigs = getConfigsByPkgParam.getAppServicesConfigs();
        List<AppIntent> appIntents = getConfigsByPkgParam.getAppIntents();
        // Clearing is skipped for an empty config list, so old signatures and caches stay when the
        // reply carries only intents.
        if (appServicesConfigs != null && !appServicesConfigs.isEmpty()) {
            if (packageConfigsCallback.store.daoProxy != null) {
                // Client ids are read before updateConfigsByPkg rewrites the package's rows.
                List<String> clientIdsByPkg = packageConfigsCallback.store.daoProxy.getClientIdsByPkg(targetPkgName);
                IdmConfigCache2.clearInternalCache(packageConfigsCallback.store, clientIdsByPkg);
            }
            IdmConfigCache2 idmConfigCache2 = packageConfigsCallback.store;
            if (idmConfigCache2.signatureCache != null) {
                idmConfigCache2.signatureCache.remove(targetPkgName);
            }
        }
        if (packageConfigsCallback.store.daoProxy != null) {
            packageConfigsCallback.store.daoProxy.updateConfigsByPkg(appServicesConfigs, appIntents);
        }
        IdmConfigCache2 idmConfigCache22 = packageConfigsCallback.store;
        if (appServicesConfigs != null && !appServicesConfigs.isEmpty()) {
            for (AppServicesConfig appServicesConfig : appServicesConfigs) {
                IDMAppConfig iDMAppConfig = appServicesConfig.appConfig;
                if (iDMAppConfig != null) {
                    String packageName = iDMAppConfig.getPackageName();
                    String signature = appServicesConfig.appConfig.getSignature();
                    // Configs without a signature add nothing. Signatures are grouped per package
                    // name: the first creates a set and later ones join it, so two configs signed
                    // A and B end as {A, B}.
                    if (signature != null) {
                        Set<String> set = idmConfigCache22.signatureCache.get(packageName);
                        if (set == null) {
                            idmConfigCache22.signatureCache.put(packageName, new HashSet<>(Collections.singleton(signature)));
                        } else {
                            set.add(signature);
                        }
                    }
                }
            }
        } else {
            Logger2.warn("IDMConfigCache", "updatePkgCache appServicesConfigs == 0");
        }
        IdmConfigCache2.updateAppConfigCache(packageConfigsCallback.store, appIntents);
        // With no intents the service list is neither re-read nor announced.
        if (appIntents == null || appIntents.isEmpty()) {
            return;
        }
        if (packageConfigsCallback.store.daoProxy != null) {
            list = packageConfigsCallback.store.daoProxy.getServiceConfigList();
            packageConfigsCallback.store.updateServiceConfigs(list);
        } else {
            // Without a DAO, notifyAppIntentUpdate receives null.
            list = null;
        }
        IdmConfigCache2.notifyAppIntentUpdate(packageConfigsCallback.store, list);
    }
}
