/*
 * Room data-access interface for app configs read from app_cloud_config, their registered and
 * findable services (linked by parentId to a config's clientId), app_intent rows that map service
 * types to app ids, and block_list_config rows. The default write methods stamp each child service
 * with its parent's clientId before inserting, and several of them group deletes and inserts in
 * one @Transaction. Reads follow links across tables, for example appId to service types to client
 * ids to package preferences.
 */
package com.xiaomi.miconnect.security.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.xiaomi.miconnect.security.db.entity.AppFindableService;
import com.xiaomi.miconnect.security.db.entity.AppIntent;
import com.xiaomi.miconnect.security.db.entity.AppRegisteredService;
import com.xiaomi.miconnect.security.db.entity.IDMAppConfig;
import com.xiaomi.miconnect.security.db.entity.IDMBlockListConfig;
import com.xiaomi.miconnect.security.db.model.AppClientDesc;
import com.xiaomi.miconnect.security.db.model.AppIntentConfigModel;
import com.xiaomi.miconnect.security.db.model.AppPackageDesc;
import com.xiaomi.miconnect.security.db.model.AppServicesConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ble3.Logger2;

import app.model2.Preference;
import app.model2.ServiceEntry;

/**
 * Room DAO. Default methods below catch exceptions and log them. Those that replace rows also
 * rethrow, so the transaction rolls back and the caller sees the failure.
 */
@Dao
public interface AppConfigDataDao {

    /**
     * Log tag for the error output of the default methods.
     */
    String TAG = "AppConfigDataDao";

    /**
     * Removes every config row for the package, whatever its clientId.
     */
    @Query("DELETE FROM app_cloud_config WHERE packageName = :pkg")
    void deleteConfigByPkg(String pkg);

    @Query("DELETE FROM block_list_config")
    void deleteBlkList();

    /**
     * With REPLACE, a row whose key already exists is deleted and rewritten instead of causing a
     * constraint failure.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(IDMAppConfig... IDMAppConfigs);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(IDMAppConfig... IDMAppConfigs);

    @Delete
    @Transaction
    void delete(IDMAppConfig IDMAppConfig);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppRegisteredService... registeredServices);

    /**
     * Children are tied to their config by parentId, which the default insert methods set to the
     * config's clientId.
     */
    @Query("SELECT * FROM app_registered_services where parentId = :clientId")
    List<AppRegisteredService> queryRegisteredServices(String clientId);

    @Query("DELETE FROM app_registered_services where parentId = :clientId")
    void deleteRegisteredServices(String clientId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppFindableService... findableServices);

    @Query("SELECT * FROM app_findable_services where parentId = :clientId")
    List<AppFindableService> queryFindableServices(String clientId);

    @Query("DELETE FROM app_findable_services where parentId = :clientId")
    void deleteFindableServices(String clientId);

    /**
     * DISTINCT collapses configs of one package that share a signature, so more than one result
     * means the package has configs with different signatures.
     */
    @Query("SELECT DISTINCT signature FROM app_cloud_config WHERE packageName = :packageName")
    List<String> getSignatureByPkg(String packageName);

    @Query("SELECT clientId FROM app_cloud_config where packageName = :packageName")
    List<String> getClientIdsByPkg(String packageName);

    @Query("SELECT DISTINCT clientId FROM app_cloud_config WHERE packageName IN (:pkgs)")
    List<String> getClientIdsByPkgs(List<String> pkgs);

    /**
     * Room maps the four selected columns onto AppClientDesc; with no match it returns null, and
     * with several rows only the first is used.
     */
    @Query("SELECT packageName,signature,online,changeTime FROM app_cloud_config where clientId = :clientId")
    AppClientDesc queryClientDesc(String clientId);

    @Query("SELECT DISTINCT packageName,pkgChangeTime FROM app_cloud_config where packageName = :packageName")
    List<AppPackageDesc> getAppConfigByPkg(String packageName);

    @Query("SELECT DISTINCT packageName,pkgChangeTime FROM app_cloud_config")
    List<AppPackageDesc> getAllAppPackageDesc();

    /**
     * Takes a set so callers can pass deduplicated client ids; DISTINCT drops repeated
     * (installationCheckup, packageName) pairs across clients of one package.
     */
    @Query("SELECT DISTINCT installationCheckup,packageName FROM app_cloud_config WHERE clientId IN (:clientIds)")
    List<Preference> getAppPackageConfig(Set<String> clientIds);

    @Query("SELECT DISTINCT pkgChangeTime FROM app_cloud_config WHERE packageName = :packageName")
    List<Long> getPkgChangeTime(String packageName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppIntent... appIntents);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(AppIntent... appIntents);

    /**
     * Returns null when no intent has this service type; insertOrUpdate relies on that to choose
     * between insert and update.
     */
    @Query("SELECT * FROM app_intent WHERE serviceType = :serviceType")
    AppIntent queryAppIntent(String serviceType);

    @Query("SELECT serviceType,appid FROM app_intent")
    List<ServiceEntry> getServiceConfigList();

    @Query("SELECT serviceType FROM app_intent WHERE appid = :appid")
    List<String> getServiceTypeByAppId(int appid);

    @Query("SELECT `action`,`extra` FROM app_intent WHERE appid = :appid")
    List<AppIntentConfigModel> getAppIntentConfig(int appid);

    /**
     * Maps a client to app ids in two steps: first its findable service types, then the intents
     * registered for those types.
     */
    @Query("SELECT appid FROM app_intent WHERE serviceType IN (SELECT serviceType FROM app_findable_services WHERE parentId = :clientId)")
    List<Integer> getFindableAppsByClientId(String clientId);

    @Transaction
    default List<Integer> getFindableApps(String clientId) {
        return getFindableAppsByClientId(clientId);
    }

    /**
     * Several clients can offer the same type, so the result may repeat a parentId;
     * getAppPackageConfigByAppId removes the repeats.
     */
    @Query("SELECT parentId FROM app_findable_services WHERE serviceType IN (:serviceType)")
    List<String> findClientIdFromFindable(List<String> serviceType);

    @Query("SELECT parentId FROM app_registered_services WHERE serviceType IN (:serviceType)")
    List<String> findClientIdFromRegistrable(List<String> serviceType);

    @Transaction
    default List<Preference> getAppPackageConfigByAppId(int appId) {
        List<String> serviceTypes = getServiceTypeByAppId(appId);
        Set<String> clientIds = new HashSet<>();
        List<String> findableClientIds = findClientIdFromFindable(serviceTypes);
        if (findableClientIds != null) {
            clientIds.addAll(findableClientIds);
        }
        List<String> registrableClientIds = findClientIdFromRegistrable(serviceTypes);
        if (registrableClientIds != null) {
            clientIds.addAll(registrableClientIds);
        }
        return getAppPackageConfig(clientIds);
    }

    @Query("DELETE FROM app_intent")
    void deleteAppIntent();

    /**
     * Not a transaction by itself; called from updateConfigsByPkg it runs inside that caller's
     * transaction, and because errors are logged without a rethrow, the caller's loop goes on.
     */
    default void insertOrUpdate(AppIntent appIntent) {
        try {
            // Existence is decided by service type alone, so an intent whose type is already
            // stored overwrites that row via update.
            if (queryAppIntent(appIntent.getServiceType()) == null) {
                insert(appIntent);
            } else {
                update(appIntent);
            }
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
        }
    }

    @Transaction
    default void insert(AppServicesConfig appConfigInfo) {
        try {
            IDMAppConfig appConfig = appConfigInfo.appConfig;
            if (appConfig == null) {
                Logger2.error(TAG, "insert error appConfig == null!");
                return;
            }

            insert(appConfig);

            List<AppRegisteredService> registeredServiceList = appConfigInfo.registeredServices;
            if (registeredServiceList != null && registeredServiceList.size() > 0) {
                for (AppRegisteredService bean : registeredServiceList) {
                    // Children take the config's clientId as parentId, overwriting any value the
                    // caller set, so the queries by parentId find them.
                    bean.setParentId(appConfig.getClientId());
                }

                insert(registeredServiceList.toArray(new AppRegisteredService[0]));
            }

            List<AppFindableService> findableServices = appConfigInfo.findableServices;
            if (findableServices != null && findableServices.size() > 0) {
                for (AppFindableService bean : findableServices) {
                    bean.setParentId(appConfig.getClientId());
                }

                insert(findableServices.toArray(new AppFindableService[0]));
            }
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
        }
    }

    @Transaction
    default void update(AppServicesConfig appConfigInfo) {
        IDMAppConfig appConfig = appConfigInfo.appConfig;
        if (appConfig == null) {
            Logger2.error(TAG, "update error appConfig == null!");
            return;
        }
        try {
            update(appConfig);
            // Deleting before reinserting drops services that are no longer listed; a REPLACE
            // insert alone would leave them in place.
            deleteRegisteredServices(appConfigInfo.appConfig.getClientId());
            deleteFindableServices(appConfigInfo.appConfig.getClientId());

            List<AppRegisteredService> registeredServiceList = appConfigInfo.registeredServices;
            if (registeredServiceList != null && registeredServiceList.size() > 0) {
                for (AppRegisteredService bean : registeredServiceList) {
                    bean.setParentId(appConfig.getClientId());
                }
                insert(registeredServiceList.toArray(new AppRegisteredService[0]));
            }

            List<AppFindableService> findableServices = appConfigInfo.findableServices;
            if (findableServices != null && findableServices.size() > 0) {
                for (AppFindableService bean : findableServices) {
                    bean.setParentId(appConfig.getClientId());
                }
                insert(findableServices.toArray(new AppFindableService[0]));
            }
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * This method deletes only the config row; it issues no delete for the service rows.
     */
    default void delete(AppServicesConfig appConfigInfo) {
        try {
            delete(appConfigInfo.appConfig);
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
        }
    }

    /**
     * Deletes by package name for each config whose appConfig is non-null; several configs of one
     * package just repeat a delete already done. Failures, including a null list, are logged and
     * end the loop.
     */
    default void deleteConfigByPkg(List<AppServicesConfig> configs) {
        try {
            for (AppServicesConfig config : configs) {
                IDMAppConfig appConfig = config.appConfig;
                if (appConfig != null) {
                    deleteConfigByPkg(appConfig.getPackageName());
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
        }
    }

    @Transaction
    default void insert(List<AppServicesConfig> registeredServices) {
        if (registeredServices == null || registeredServices.size() == 0) {
            return;
        }
        List<IDMAppConfig> appConfigs = new ArrayList<>();
        List<AppRegisteredService> registeredServiceList = new ArrayList<>();
        List<AppFindableService> findableServiceList = new ArrayList<>();
        int size = registeredServices.size();
        for (int i = 0; i < size; i++) {
            AppServicesConfig config = registeredServices.get(i);
            IDMAppConfig appConfig = config.appConfig;
            if (appConfig == null) {
                continue;
            }
            appConfigs.add(appConfig);
            List<AppRegisteredService> rs = config.registeredServices;
            if (rs != null && rs.size() > 0) {
                for (AppRegisteredService bean : rs) {
                    bean.setParentId(appConfig.getClientId());
                }
                registeredServiceList.addAll(rs);
            }
            List<AppFindableService> fs = config.findableServices;
            if (fs != null && fs.size() > 0) {
                for (AppFindableService bean : fs) {
                    bean.setParentId(appConfig.getClientId());
                }
                findableServiceList.addAll(fs);
            }
        }
        try {
            if (appConfigs.size() > 0) {
                insert(appConfigs.toArray(new IDMAppConfig[0]));
            }
            if (registeredServiceList.size() > 0) {
                insert(registeredServiceList.toArray(new AppRegisteredService[0]));
            }
            if (findableServiceList.size() > 0) {
                insert(findableServiceList.toArray(new AppFindableService[0]));
            }
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
            throw e;
        }
    }

    @Transaction
    default void updateBlockList(List<IDMBlockListConfig> blockList) {
        if (blockList == null) return;
        try {
            deleteBlkList();
            insert(blockList.toArray(new IDMBlockListConfig[0]));
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Both ranges include their ends: idmVersion 5 matches min 3 and max 5 but not max 4, and the
     * ROM version must also fall within its own range.
     */
    @Query("SELECT * FROM block_list_config WHERE (:idmVersion >= minIdmVersion AND :idmVersion <= maxIdmVersion)" +
            "AND (:romVersion >= minRomVersion AND :romVersion <= maxRomVersion)")
    List<IDMBlockListConfig> queryBlockListConfigs(long idmVersion, long romVersion);

    @Transaction
    default void updateConfigsByPkg(List<AppServicesConfig> configs,List<AppIntent> appIntents) {
        try {
            if (appIntents != null) {
                for (AppIntent appIntent : appIntents) {
                    insertOrUpdate(appIntent);
                }
            }

            if (configs == null || configs.isEmpty()) {
                return;
            }

            // Deleting by package first removes configs whose clientId is missing from the new
            // list, which a REPLACE insert would keep.
            deleteConfigByPkg(configs);
            insert(configs);
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
            throw e;
        }
    }

    @Transaction
    default void updateConfigsByPkgs(List<AppServicesConfig> configs, List<AppIntent> appIntents) {
        try {
            if (appIntents != null && !appIntents.isEmpty()) {
                deleteAppIntent();
                insert(appIntents.toArray(new AppIntent[0]));
            }

            if (configs == null || configs.isEmpty()) {
                return;
            }

            deleteConfigByPkg(configs);
            insert(configs);
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
            throw e;
        }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(IDMBlockListConfig... blkLists);
}
