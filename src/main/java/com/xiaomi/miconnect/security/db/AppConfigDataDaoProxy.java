/*
 * Wraps another AppConfigDataDao and forwards each call to it unchanged, so that a database
 * failure is logged instead of thrown. Each insert, update and delete logs and swallows
 * SQLiteException and returns normally, so a caller cannot tell a failed write from a successful
 * one. Each query returns the delegate's result, or null after logging when it fails. The four
 * queries that take a collection argument also treat NullPointerException this way. Any other
 * runtime exception still reaches the caller, and the proxy adds no state or locking beyond
 * holding the delegate.
 */
package com.xiaomi.miconnect.security.db;

import android.database.sqlite.SQLiteException;

import com.xiaomi.miconnect.security.db.entity.AppFindableService;
import com.xiaomi.miconnect.security.db.entity.AppIntent;
import com.xiaomi.miconnect.security.db.entity.AppRegisteredService;
import com.xiaomi.miconnect.security.db.entity.IDMAppConfig;
import com.xiaomi.miconnect.security.db.entity.IDMBlockListConfig;
import com.xiaomi.miconnect.security.db.model.AppClientDesc;
import com.xiaomi.miconnect.security.db.model.AppIntentConfigModel;
import com.xiaomi.miconnect.security.db.model.AppPackageDesc;

import java.util.List;
import java.util.Set;

import app.ble3.Logger2;

import app.model2.Preference;
import app.model2.ServiceEntry;

/**
 * Callers should treat a null result from any query as "the lookup failed", which is distinct from
 * an empty list returned by a successful query.
 */
public class AppConfigDataDaoProxy implements AppConfigDataDao {
    /**
     * Used as the log tag for every error this class reports, so all failures from this layer can
     * be filtered together.
     */
    private static final String TAG = "AppConfigDataDaoProxy";
    /**
     * Set once in the constructor and never checked for null. With a null delegate, every method
     * throws NullPointerException, except the four queries that catch it; those log and return
     * null.
     */
    private final AppConfigDataDao mDataDao;

    public AppConfigDataDaoProxy(AppConfigDataDao dataDao) {
        this.mDataDao = dataDao;
    }

    /**
     * The varargs array is passed through as is. On SQLiteException nothing is rethrown, so the
     * caller gets no signal that the rows were not stored.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void insert(IDMAppConfig... idmAppConfigs) {
        try {
            this.mDataDao.insert(idmAppConfigs);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "insert idmAppConfigs failed!", exception);
        }
    }

    /**
     * Same pattern as insert: the delegate decides which rows match, and a failure is only logged.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void update(IDMAppConfig... appConfigs) {
        try {
            this.mDataDao.update(appConfigs);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "update appConfigs failed!", exception);
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void insert(AppRegisteredService... registeredServices) {
        try {
            this.mDataDao.insert(registeredServices);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "insert registeredServices failed!", exception);
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void update(AppIntent... appIntents) {
        try {
            this.mDataDao.update(appIntents);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "update appIntents failed!", exception);
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void insert(AppFindableService... findableServices) {
        try {
            this.mDataDao.insert(findableServices);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "insert findableServices failed!", exception);
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void insert(AppIntent... appIntents) {
        try {
            this.mDataDao.insert(appIntents);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "insert appIntents failed!", exception);
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void insert(IDMBlockListConfig... idmBlockListConfigs) {
        try {
            this.mDataDao.insert(idmBlockListConfigs);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "insert idmBlockListConfigs failed!", exception);
        }
    }

    /**
     * Removes a single config. A failure leaves the row in place, and the caller is not told.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void delete(IDMAppConfig appConfig) {
        try {
            this.mDataDao.delete(appConfig);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "delete appConfig failed!", exception);
        }
    }

    /**
     * Takes no arguments; which rows go is decided entirely by the delegate, and a failure is only
     * logged.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void deleteAppIntent() {
        try {
            this.mDataDao.deleteAppIntent();
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "deleteAppIntent failed!", exception);
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void deleteBlkList() {
        try {
            this.mDataDao.deleteBlkList();
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "deleteBlkList failed!", exception);
        }
    }

    /**
     * pkgName goes to the delegate unchanged, including null or empty values.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void deleteConfigByPkg(String pkgName) {
        try {
            this.mDataDao.deleteConfigByPkg(pkgName);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "deleteConfigByPkg failed!", exception);
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void deleteFindableServices(String clientId) {
        try {
            this.mDataDao.deleteFindableServices(clientId);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "deleteFindableServices failed!", exception);
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public void deleteRegisteredServices(String clientId) {
        try {
            this.mDataDao.deleteRegisteredServices(clientId);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "deleteRegisteredServices failed!", exception);
        }
    }

    /**
     * Besides SQLiteException, this also catches NullPointerException raised inside the delegate,
     * for example while handling the list. That failure then also ends as a logged null rather
     * than a crash.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<String> findClientIdFromFindable(List<String> deviceIdList) {
        try {
            return this.mDataDao.findClientIdFromFindable(deviceIdList);
        } catch (SQLiteException | NullPointerException exception) {
            Logger2.error(TAG, "findClientIdFromFindable failed!", exception);
            // A null return signals failure. It is distinct from an empty list, which the delegate
            // returns when nothing matches.
            return null;
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<String> findClientIdFromRegistrable(List<String> deviceIdList) {
        try {
            return this.mDataDao.findClientIdFromRegistrable(deviceIdList);
        } catch (SQLiteException | NullPointerException exception) {
            Logger2.error(TAG, "findClientIdFromRegistrable failed!", exception);
            return null;
        }
    }

    /**
     * Only SQLiteException is caught here, so a NullPointerException from the delegate still
     * propagates, unlike in the collection-taking queries.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<AppPackageDesc> getAllAppPackageDesc() {
        try {
            return this.mDataDao.getAllAppPackageDesc();
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "getAllAppPackageDesc failed!", exception);
            return null;
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<AppPackageDesc> getAppConfigByPkg(String pkgName) {
        try {
            return this.mDataDao.getAppConfigByPkg(pkgName);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "getAppConfigByPkg failed!", exception);
            return null;
        }
    }

    /**
     * appId is passed through as given; zero or negative ids are not rejected here.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<AppIntentConfigModel> getAppIntentConfig(int appId) {
        try {
            return this.mDataDao.getAppIntentConfig(appId);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "getAppIntentConfig failed!", exception);
            return null;
        }
    }

    /**
     * Catches NullPointerException as well, so a failure while handling the package set ends as a
     * logged null.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<Preference> getAppPackageConfig(Set<String> pkgList) {
        try {
            return this.mDataDao.getAppPackageConfig(pkgList);
        } catch (SQLiteException | NullPointerException exception) {
            Logger2.error(TAG, "getAppPackageConfig failed!", exception);
            return null;
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<String> getClientIdsByPkg(String pkgName) {
        try {
            return this.mDataDao.getClientIdsByPkg(pkgName);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "getClientIdsByPkg failed!", exception);
            return null;
        }
    }

    /**
     * Like the other collection-taking lookups, this also catches NullPointerException and returns
     * null after logging it.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<String> getClientIdsByPkgs(List<String> pkgName) {
        try {
            return this.mDataDao.getClientIdsByPkgs(pkgName);
        } catch (SQLiteException | NullPointerException exception) {
            Logger2.error(TAG, "getClientIdsByPkgs failed!", exception);
            return null;
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<Integer> getFindableAppsByClientId(String clientId) {
        try {
            return this.mDataDao.getFindableAppsByClientId(clientId);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "getFindableAppsByClientId failed!", exception);
            return null;
        }
    }

    /**
     * Returns the list exactly as the delegate built it; on failure it returns null rather than an
     * empty list.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<Long> getPkgChangeTime(String pkgName) {
        try {
            return this.mDataDao.getPkgChangeTime(pkgName);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "getPkgChangeTime failed!", exception);
            return null;
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<ServiceEntry> getServiceConfigList() {
        try {
            return this.mDataDao.getServiceConfigList();
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "getServiceConfigList failed!", exception);
            return null;
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<String> getServiceTypeByAppId(int appId) {
        try {
            return this.mDataDao.getServiceTypeByAppId(appId);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "getServiceTypeByAppId failed!", exception);
            return null;
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<String> getSignatureByPkg(String pkgName) {
        try {
            return this.mDataDao.getSignatureByPkg(pkgName);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "getSignatureByPkg failed!", exception);
            return null;
        }
    }

    /**
     * If the delegate returns null for a service type with no row, then null here is ambiguous: it
     * can mean either "not found" or "query failed", and only the log tells the two apart.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public AppIntent queryAppIntent(String serviceType) {
        try {
            return this.mDataDao.queryAppIntent(serviceType);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "queryAppIntent failed!", exception);
            return null;
        }
    }

    /**
     * Both version bounds are passed unchanged. The delegate alone decides how they filter the
     * block-list rows.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<IDMBlockListConfig> queryBlockListConfigs(long minRomVersion, long minRCSDKVersion) {
        try {
            return this.mDataDao.queryBlockListConfigs(minRomVersion, minRCSDKVersion);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "queryBlockListConfigs failed!", exception);
            return null;
        }
    }

    /**
     * Returns a single description or null. As with queryAppIntent, a null can come either from
     * the delegate or from a logged failure.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public AppClientDesc queryClientDesc(String clientId) {
        try {
            return this.mDataDao.queryClientDesc(clientId);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "queryClientDesc failed!", exception);
            return null;
        }
    }

    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<AppFindableService> queryFindableServices(String clientId) {
        try {
            return this.mDataDao.queryFindableServices(clientId);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "queryFindableServices failed!", exception);
            return null;
        }
    }

    /**
     * The last lookup follows the same rule as the rest: the delegate's list on success, null
     * after logging on SQLiteException.
     */
    @Override // com.xiaomi.miconnect.security.db.AppConfigDataDao
    public List<AppRegisteredService> queryRegisteredServices(String clientId) {
        try {
            return this.mDataDao.queryRegisteredServices(clientId);
        } catch (SQLiteException exception) {
            Logger2.error(TAG, "queryRegisteredServices failed!", exception);
            return null;
        }
    }
}
