/*
 * Room data-access interface over the cloud app-configuration tables: app_cloud_config rows,
 * registered and findable service rows linked to them when parentId equals a config's clientId,
 * app_intent rows mapping a serviceType to an app id, and block_list_config rules. Generated
 * queries do single reads and writes. Default methods compose them: they stamp children with their
 * parent's clientId before inserting, replace a package's configs or the intent and block-list
 * tables inside one transaction, and resolve an app id to package settings through service types
 * and client ids. Each composite writer wraps its database calls in a catch that logs the
 * exception rather than rethrowing it.
 */
package com.xiaomi.idm.security.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import app.service.core.log.Logger;
import app.service.core.config.model.AppPackageConfig;
import app.service.core.config.model.ServiceConfig;

import com.xiaomi.idm.security.db.entity.AppFindableService;
import com.xiaomi.idm.security.db.entity.AppIntent;
import com.xiaomi.idm.security.db.entity.AppRegisteredService;
import com.xiaomi.idm.security.db.entity.IDMAppConfig;
import com.xiaomi.idm.security.db.entity.IDMBlockListConfig;
import com.xiaomi.idm.security.db.model.AppClientDesc;
import com.xiaomi.idm.security.db.model.AppIntentConfigModel;
import com.xiaomi.idm.security.db.model.AppPackageDesc;
import com.xiaomi.idm.security.db.model.AppServicesConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Dao
public interface AppConfigDataDao {

    String TAG = "AppConfigDataDao";

    /**
     * REPLACE means a row whose primary key already exists is overwritten rather than raising a
     * constraint error; the other insert overloads below follow the same rule.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(IDMAppConfig... configs);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppRegisteredService... registeredServices);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppFindableService... FindableServices);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppIntent... appIntents);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(IDMBlockListConfig... blockListConfigs);

    @Delete
    @Transaction
    void delete(IDMAppConfig config);

    /**
     * Removes only the parent config row, matched by its primary key; this method issues no delete
     * for the registered or findable service rows, and a null argument ends up as a logged
     * exception.
     */
    default void delete(AppServicesConfig appServicesConfig) {
        try {
            delete(appServicesConfig.appConfig);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Query("SELECT serviceType FROM app_intent WHERE appid = :appid")
    List<String> getServiceTypeByAppId(int appid);

    /**
     * Clears every registered-service row whose parentId is the given clientId; update calls this
     * before re-inserting so that services dropped from the config do not remain.
     */
    @Query("DELETE FROM app_registered_services where parentId = :clientId")
    void deleteRegisteredServices(String clientId);

    @Query("DELETE FROM app_findable_services where parentId = :clientId")
    void deleteFindableServices(String clientId);

    @Query("SELECT DISTINCT packageName,pkgChangeTime FROM app_cloud_config where packageName = :packageName")
    List<AppPackageDesc> getAppConfigByPkg(String packageName);

    @Query("SELECT clientId FROM app_cloud_config where packageName = :packageName")
    List<String> getClientIdsByPkg(String packageName);

    @Query("SELECT DISTINCT signature FROM app_cloud_config WHERE packageName = :packageName")
    List<String> getSignatureByPkg(String packageName);

    /**
     * 通过serviceType 查询 framework 相关的client id
     */
    @Query("SELECT parentId FROM app_findable_services WHERE serviceType IN (:serviceType)")
    List<String> findClientIdFromFindable(List<String> serviceType);

    /**
     * Runs the nested-subquery lookup below inside a transaction; for example, if client C lists
     * types A and B as findable and app_intent maps A to 1 and B to 2, the result is [1, 2].
     */
    @Transaction
    default List<Integer> getFindableApps(String clientId) {
        return getFindableAppsByClientId(clientId);
    }

    /**
     * 通过App ClientId 查询可发现的rpk列表
     */
    @Query("SELECT appid FROM app_intent WHERE serviceType IN (SELECT serviceType FROM app_findable_services WHERE parentId = :clientId)")
    List<Integer> getFindableAppsByClientId(String clientId);

    /**
     * 通过serviceType 查询 framework 相关的client id
     */
    @Query("SELECT parentId FROM app_registered_services WHERE serviceType IN (:serviceType)")
    List<String> findClientIdFromRegistrable(List<String> serviceType);


    /**
     * Walks from an app id to package settings: the app's service types from app_intent, then
     * every client listing any of those types as findable or registered, then the distinct
     * installationCheckup and packageName rows of those clients. The Set merges both client lists,
     * so app 7 with type A, client X findable and registered for A and client Y registered for A
     * yields {X, Y}.
     */
    @Transaction
    default List<AppPackageConfig> getAppPackageConfigByAppId(int appid) {
        List<String> serviceTypes = getServiceTypeByAppId(appid);
        Set<String> clientIdSet = new HashSet<>();
        List<String> findableClientIds = findClientIdFromFindable(serviceTypes);
        clientIdSet.addAll(findableClientIds);
        List<String> registrableClientIds = findClientIdFromRegistrable(serviceTypes);
        clientIdSet.addAll(registrableClientIds);
        List<AppPackageConfig> appPackageDescs = getAppPackageConfig(clientIdSet);
        return appPackageDescs;

    }

    /**
     * 通过 clientId 查询 APP和配置信息
     */
    @Query("SELECT DISTINCT installationCheckup,packageName FROM app_cloud_config WHERE clientId IN (:clientIds)")
    List<AppPackageConfig> getAppPackageConfig(Set<String> clientIds);

    /**
     * 通过服务的 clientId 查询 自定义service
     */
    @Query("SELECT * FROM app_registered_services where parentId = :clientId")
    List<AppRegisteredService> queryRegisteredServices(String clientId);

    @Query("SELECT * FROM app_findable_services where parentId = :clientId")
    List<AppFindableService> queryFindableServices(String clientId);


    /**
     * Room returns null for this single-object query when no row has the clientId.
     */
    @Query("SELECT packageName,signature,online,changeTime FROM app_cloud_config where clientId = :clientId")
    AppClientDesc queryClientDesc(String clientId);

    /**
     * 根据service type 获取app跳转信息
     */
    @Query("SELECT * FROM app_intent WHERE serviceType = :serviceType")
    AppIntent queryAppIntent(String serviceType);


    /**
     * Both ranges are inclusive and must match together: a rule with IDM versions 10 to 20 and ROM
     * versions 100 to 200 is returned for (15, 150) and (20, 100) but not for (15, 250).
     */
    @Query("SELECT * FROM block_list_config WHERE " +
            "(:idmVersion >= minIdmVersion AND :idmVersion <= maxIdmVersion)" +
            "AND (:romVersion >= minRomVersion AND :romVersion <= maxRomVersion)")
    List<IDMBlockListConfig> queryBlockListConfigs(long idmVersion, long romVersion);

    @Query("SELECT `action`,`extra` FROM app_intent WHERE appid = :appid")
    List<AppIntentConfigModel> getAppIntentConfig(int appid);

    /**
     * Writes one config with its children: a null appConfig logs and writes nothing, the parent
     * row goes first, and each child list is stamped and written only when non-empty.
     */
    @Transaction
    default void insert(AppServicesConfig config) {
        try {
            IDMAppConfig appConfig = config.appConfig;
            if (appConfig == null) {
                Logger.error(TAG, "insert error appConfig == null!");
                return;
            }
            insert(appConfig);
            List<AppRegisteredService> registeredServices = config.registeredServices;
            if (null != registeredServices && registeredServices.size() > 0) {
                for (AppRegisteredService service : registeredServices) {
                    // parentId must equal the parent's clientId because deleteRegisteredServices,
                    // queryRegisteredServices and the app-lookup queries find children only
                    // through it.
                    service.setParentId(appConfig.getClientId());
                }
                insert(registeredServices.toArray(new AppRegisteredService[0]));
            }
            List<AppFindableService> findableServices = config.findableServices;
            if (null != findableServices && findableServices.size() > 0) {
                for (AppFindableService service : findableServices) {
                    service.setParentId(appConfig.getClientId());
                }
                insert(findableServices.toArray(new AppFindableService[0]));
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Batch form of the single insert: it collects parents and stamped children across all
     * configs, then issues at most three insert calls, one per table, instead of three per config.
     * Configs with a null appConfig are skipped together with their services; a null or empty list
     * returns before anything is written.
     */
    @Transaction
    default void insert(List<AppServicesConfig> configs) {
        if (null == configs || configs.size() == 0) {
            return;
        }
        List<IDMAppConfig> appConfigList = new ArrayList<>();
        List<AppRegisteredService> registeredServices = new ArrayList<>();
        List<AppFindableService> findableServices = new ArrayList<>();
        int size = configs.size();
        for (int i = 0; i < size; i++) {
            AppServicesConfig appServicesConfig = configs.get(i);
            IDMAppConfig appConfig = appServicesConfig.appConfig;
            if (appConfig != null) {
                appConfigList.add(appConfig);
                List<AppRegisteredService> services = appServicesConfig.registeredServices;
                if (services != null && services.size() > 0) {
                    for (AppRegisteredService service : services) {
                        service.setParentId(appConfig.getClientId());
                    }
                    registeredServices.addAll(services);
                }
                List<AppFindableService> findables = appServicesConfig.findableServices;
                if (findables != null && findables.size() > 0) {
                    for (AppFindableService findable : findables) {
                        findable.setParentId(appConfig.getClientId());
                    }
                    findableServices.addAll(findables);
                }
            }
        }
        try {
            // Parents are written before children, as in the single insert.
            if (appConfigList.size() > 0) {
                insert(appConfigList.toArray(new IDMAppConfig[0]));
            }
            if (registeredServices.size() > 0) {
                insert(registeredServices.toArray(new AppRegisteredService[0]));
            }
            if (findableServices.size() > 0) {
                insert(findableServices.toArray(new AppFindableService[0]));
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Replaces one config's children wholesale: the parent row is updated by primary key, all
     * existing registered and findable rows for its clientId are deleted, and the supplied lists
     * are inserted with parentId stamped. A config whose lists are null or empty therefore ends
     * with no child rows.
     */
    @Transaction
    default void update(AppServicesConfig config) {
        IDMAppConfig appConfig = config.appConfig;
        if (appConfig == null) {
            Logger.error(TAG, "update error appConfig == null!");
            return;
        }
        try {
            update(appConfig);
            deleteRegisteredServices(config.appConfig.getClientId());
            deleteFindableServices(config.appConfig.getClientId());
            List<AppRegisteredService> registeredServices = config.registeredServices;
            if (null != registeredServices && registeredServices.size() > 0) {
                for (AppRegisteredService service : registeredServices) {
                    service.setParentId(appConfig.getClientId());
                }
                insert(registeredServices.toArray(new AppRegisteredService[0]));
            }
            List<AppFindableService> findableServices = config.findableServices;
            if (null != findableServices && findableServices.size() > 0) {
                for (AppFindableService service : findableServices) {
                    service.setParentId(appConfig.getClientId());
                }
                insert(findableServices.toArray(new AppFindableService[0]));
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(IDMAppConfig... config);

    @Query("DELETE FROM app_cloud_config WHERE packageName = :pkg")
    void deleteConfigByPkg(String pkg);

    @Query("DELETE FROM block_list_config")
    void deleteBlkList();

    /**
     * Deletes by package name, so every client row sharing that package is removed, not only the
     * listed config; if clients X and Y both belong to package P, a list holding just X's config
     * removes both. The first failure ends the loop and is logged.
     */
    default void deleteConfigByPkg(List<AppServicesConfig> appServicesConfigs) {
        try {
            for (AppServicesConfig config : appServicesConfigs) {
                IDMAppConfig appConfig = config.appConfig;
                if (appConfig != null) {
                    deleteConfigByPkg(appConfig.getPackageName());
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }


    /**
     * Replaces the whole block list: a null list leaves the table as is, while an empty list
     * clears it, since the delete runs and the insert receives no rows.
     */
    @Transaction
    default void updateBlockList(List<IDMBlockListConfig> idmBlockListConfigs) {
        if (idmBlockListConfigs == null){
            return;
        }
        try {
            deleteBlkList();
            insert(idmBlockListConfigs.toArray(new IDMBlockListConfig[0]));
        }catch (Exception e){
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Intents are upserted one by one by serviceType, so intents missing from appIntentConfig
     * stay; the reported packages are then deleted and re-inserted so clients no longer reported
     * for those packages disappear.
     */
    @Transaction
    default void updateConfigsByPkg(List<AppServicesConfig> reportServicesConfigs, List<AppIntent> appIntentConfig) {
        try {
            if (appIntentConfig != null) {
                for (AppIntent appIntent : appIntentConfig) {
                    insertOrUpdate(appIntent);
                }
            }
            if (reportServicesConfigs != null && !reportServicesConfigs.isEmpty()) {
                deleteConfigByPkg(reportServicesConfigs);
                insert(reportServicesConfigs);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Query("SELECT serviceType,appid FROM app_intent")
    List<ServiceConfig> getServiceConfigList();

    /**
     * Unlike updateConfigsByPkg, a non-empty intent list replaces the entire app_intent table, so
     * intents absent from it are dropped; a null or empty list keeps the current intents. The
     * config part behaves the same: delete by package, then batch insert.
     */
    @Transaction
    default void updateConfigsByPkgs(List<AppServicesConfig> reportServicesConfigs, List<AppIntent> appIntentConfig) {
        try {

            if (appIntentConfig != null && !appIntentConfig.isEmpty()) {
                deleteAppIntent();
                insert(appIntentConfig.toArray(new AppIntent[0]));
            }
            if (reportServicesConfigs != null && !reportServicesConfigs.isEmpty()) {
                deleteConfigByPkg(reportServicesConfigs);
                insert(reportServicesConfigs);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    @Query("DELETE FROM app_intent")
    void deleteAppIntent();

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(AppIntent... intent);

    /**
     * Chooses insert when no app_intent row has this serviceType and update otherwise; a lookup or
     * write error is logged and the intent is left unwritten.
     */
    default void insertOrUpdate(AppIntent intent) {
        try {
            AppIntent appIntent = queryAppIntent(intent.getServiceType());
            if (appIntent == null) {
                insert(intent);
            } else {
                update(intent);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * 批量查询应用包对应的clientId
     */
    @Query("SELECT DISTINCT clientId FROM app_cloud_config WHERE packageName IN (:pkgs)")
    List<String> getClientIdsByPkgs(List<String> pkgs);

    /**
     * Returns one entry per distinct change time among the package's rows, so a package whose rows
     * all agree yields a single value and an unknown package an empty list.
     */
    @Query("SELECT DISTINCT pkgChangeTime FROM app_cloud_config WHERE packageName = :packageName")
    List<Long> getPkgChangeTime(String packageName);

    @Query("SELECT DISTINCT packageName,pkgChangeTime FROM app_cloud_config")
    List<AppPackageDesc> getAllAppPackageDesc();

}
