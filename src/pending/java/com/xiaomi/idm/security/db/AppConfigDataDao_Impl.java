/*
 * Keeps per-app cloud configuration in five SQLite tables (app_cloud_config,
 * app_registered_services, app_findable_services, app_intent and block_list_config) through the
 * RoomDatabase handed to the constructor. The constructor builds one write helper per entity and
 * operation, plus reusable delete statements, each pairing fixed SQL with code that binds an
 * entity's fields to 1-based parameter slots. Each write method runs its helper between
 * beginTransaction and endTransaction, and the work commits only when setTransactionSuccessful is
 * reached. Read methods build a statement per call, bind their arguments, copy cursor rows into
 * entities or plain lists and close the cursor in a finally block. Composite operations such as
 * updateConfigsByPkg run the interface's default methods inside one outer transaction, so any
 * writes those defaults make through this DAO commit or roll back together.
 */
package com.xiaomi.idm.security.db;

import a.p.b_2;
import a.p.c_2;
import a.p.m;
import a.p.r;
import a.p.v.g_2;
import a.r.a.h_2;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import b.h.q.l1.e.d_2;
import b.h.q.l1.e.e_2;

import com.xiaomi.idm.security.db.converter.ActionConverter;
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
import java.util.List;
import java.util.Set;

/**
 * Implements AppConfigDataDao over the single database given to the constructor; apart from the
 * helpers built once there, it keeps no state between calls.
 */
public final class AppConfigDataDao_Impl implements AppConfigDataDao {
    /**
     * Shared by every helper and method below: all transactions and cursor queries go through it,
     * so a helper called inside one of the wrapping methods works in the same transaction as its
     * caller.
     */
    private final RoomDatabase __db;

    /**
     * Writes app_cloud_config rows with INSERT OR REPLACE, so a row that collides with a stored
     * row on a unique key replaces that row instead of raising a constraint error.
     */
    private final c_2<IDMAppConfig> __insertionAdapterOfIDMAppConfig;

    /**
     * Writes app_registered_services rows with INSERT OR REPLACE; the actions list is stored as a
     * single text column.
     */
    private final c_2<AppRegisteredService> __insertionAdapterOfAppRegisteredService;

    /**
     * Same column layout and binding as the registered-service writer, but aimed at
     * app_findable_services.
     */
    private final c_2<AppFindableService> __insertionAdapterOfAppFindableService;

    /**
     * Writes app_intent rows with INSERT OR REPLACE; appid is a primitive int, so it is bound
     * without a null check.
     */
    private final c_2<AppIntent> __insertionAdapterOfAppIntent;

    /**
     * Writes block_list_config rows; the four version bounds are later compared inclusively by
     * queryBlockListConfigs.
     */
    private final c_2<IDMBlockListConfig> __insertionAdapterOfIDMBlockListConfig;

    /**
     * Deletes one app_cloud_config row, matched on clientId and packageName taken from the passed
     * object; no other field takes part.
     */
    private final b_2<IDMAppConfig> __deletionAdapterOfIDMAppConfig;

    /**
     * Rewrites every app_cloud_config column of the row whose clientId and packageName equal the
     * object's own values.
     */
    private final b_2<IDMAppConfig> __updateAdapterOfIDMAppConfig;

    /**
     * Rewrites app_intent rows matched by serviceType, using the serviceType held in the passed
     * object.
     */
    private final b_2<AppIntent> __updateAdapterOfAppIntent;

    /**
     * Reusable statement that removes the findable-service rows of one parentId; it is acquired
     * and released around each deleteFindableServices call.
     */
    private final r __preparedStmtOfDeleteFindableServices;

    /**
     * Reusable statement that removes the registered-service rows of one parentId.
     */
    private final r __preparedStmtOfDeleteRegisteredServices;

    /**
     * Reusable statement that removes every app_cloud_config row of one packageName, whatever its
     * clientId.
     */
    private final r __preparedStmtOfDeleteConfigByPkg;

    /**
     * Reusable statement with no WHERE clause; it empties app_intent.
     */
    private final r __preparedStmtOfDeleteAppIntent;

    /**
     * Reusable statement with no WHERE clause; it empties block_list_config.
     */
    private final r __preparedStmtOfDeleteBlkList;

    /**
     * Builds every helper once, each bound to the same database, so later calls only bind values
     * and do not rebuild SQL text.
     */
    public AppConfigDataDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfIDMAppConfig = new c_2<IDMAppConfig>(__db) {
            @Override
            public String createQuery() {
                // Slot numbers follow the column list: clientId is 1, packageName 2,
                // installationCheckup 3 and so on up to online at 13, so adding a column means
                // changing both this list and every index in bind.
                return "INSERT OR REPLACE INTO `app_cloud_config` (`clientId`,`packageName`,`installationCheckup`,`pkgChangeTime`,`pkgCreateTime`,`signature`,`platform`,`description`,`appName`,`createTime`,`changeTime`,`comment`,`online`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(h_2 stmt, IDMAppConfig value) {
                // Each object-typed getter is tested first: null takes the separate null branch at
                // the same slot, otherwise the value is bound as text, so the text branch never
                // receives null. Every nullable column in this file follows this pattern.
                if (value.getClientId() == null) {
                    stmt.w0(1);
                } else {
                    stmt.r(1, value.getClientId());
                }
                if (value.getPackageName() == null) {
                    stmt.w0(2);
                } else {
                    stmt.r(2, value.getPackageName());
                }
                final int _tmp;
                // The boolean is stored as 1 or 0; getAppPackageConfig turns it back with a
                // nonzero test, so any nonzero stored value reads as true.
                _tmp = value.isInstallationCheckup() ? 1 : 0;
                stmt.R(3, _tmp);
                // Primitive long fields cannot be null, so they are bound straight away with no
                // null branch.
                stmt.R(4, value.getPkgChangeTime());
                stmt.R(5, value.getPkgCreateTime());
                if (value.getSignature() == null) {
                    stmt.w0(6);
                } else {
                    stmt.r(6, value.getSignature());
                }
                if (value.getPlatform() == null) {
                    stmt.w0(7);
                } else {
                    stmt.r(7, value.getPlatform());
                }
                if (value.getDescription() == null) {
                    stmt.w0(8);
                } else {
                    stmt.r(8, value.getDescription());
                }
                if (value.getAppName() == null) {
                    stmt.w0(9);
                } else {
                    stmt.r(9, value.getAppName());
                }
                stmt.R(10, value.getCreateTime());
                stmt.R(11, value.getChangeTime());
                if (value.getComment() == null) {
                    stmt.w0(12);
                } else {
                    stmt.r(12, value.getComment());
                }
                // online is the thirteenth and last slot, which matches the thirteen placeholders
                // in the INSERT text.
                stmt.R(13, value.getOnline());
            }
        };
        this.__insertionAdapterOfAppRegisteredService = new c_2<AppRegisteredService>(__db) {
            @Override
            public String createQuery() {
                // The two service tables share this four-column layout; parentId links a service
                // row to the client id that the parent-based queries and deletes use.
                return "INSERT OR REPLACE INTO `app_registered_services` (`id`,`serviceType`,`parentId`,`actions`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(h_2 stmt, AppRegisteredService value) {
                // id is a boxed number, so it can be null; null takes the null branch, otherwise
                // its numeric value is bound.
                if (value.getId() == null) {
                    stmt.w0(1);
                } else {
                    stmt.R(1, value.getId());
                }
                if (value.getServiceType() == null) {
                    stmt.w0(2);
                } else {
                    stmt.r(2, value.getServiceType());
                }
                if (value.getParentId() == null) {
                    stmt.w0(3);
                } else {
                    stmt.r(3, value.getParentId());
                }
                final String _tmp;
                // The actions list is turned into one string by ActionConverter.converter and read
                // back with ActionConverter.revert. When the converter returns null, the column
                // takes the null branch instead.
                _tmp = ActionConverter.converter(value.getActions());
                if (_tmp == null) {
                    stmt.w0(4);
                } else {
                    stmt.r(4, _tmp);
                }
            }
        };
        this.__insertionAdapterOfAppFindableService = new c_2<AppFindableService>(__db) {
            @Override
            public String createQuery() {
                // Identical to the registered-service INSERT except for the table name, so any
                // change to one layout has to be mirrored in the other.
                return "INSERT OR REPLACE INTO `app_findable_services` (`id`,`serviceType`,`parentId`,`actions`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(h_2 stmt, AppFindableService value) {
                if (value.getId() == null) {
                    stmt.w0(1);
                } else {
                    stmt.R(1, value.getId());
                }
                if (value.getServiceType() == null) {
                    stmt.w0(2);
                } else {
                    stmt.r(2, value.getServiceType());
                }
                if (value.getParentId() == null) {
                    stmt.w0(3);
                } else {
                    stmt.r(3, value.getParentId());
                }
                final String _tmp;
                _tmp = ActionConverter.converter(value.getActions());
                if (_tmp == null) {
                    stmt.w0(4);
                } else {
                    stmt.r(4, _tmp);
                }
            }
        };
        this.__insertionAdapterOfAppIntent = new c_2<AppIntent>(__db) {
            @Override
            public String createQuery() {
                // serviceType comes first here and is also the key used by the intent update and
                // by queryAppIntent.
                return "INSERT OR REPLACE INTO `app_intent` (`serviceType`,`appid`,`action`,`extra`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(h_2 stmt, AppIntent value) {
                if (value.getServiceType() == null) {
                    stmt.w0(1);
                } else {
                    stmt.r(1, value.getServiceType());
                }
                // appid is an int getter, so it is bound as a number with no null check.
                stmt.R(2, value.getAppid());
                if (value.getAction() == null) {
                    stmt.w0(3);
                } else {
                    stmt.r(3, value.getAction());
                }
                if (value.getExtra() == null) {
                    stmt.w0(4);
                } else {
                    stmt.r(4, value.getExtra());
                }
            }
        };
        this.__insertionAdapterOfIDMBlockListConfig = new c_2<IDMBlockListConfig>(__db) {
            @Override
            public String createQuery() {
                // The four version bounds come before the text columns, and their slots 1 to 4
                // follow this column order, not the min/max pairing used in the query.
                return "INSERT OR REPLACE INTO `block_list_config` (`minRomVersion`,`maxRomVersion`,`minIdmVersion`,`maxIdmVersion`,`clientId`,`serviceType`,`blockInterfaces`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(h_2 stmt, IDMBlockListConfig value) {
                // Slot order here is minRom, maxRom, minIdm, maxIdm, matching the column list
                // rather than grouping by idm first.
                stmt.R(1, value.getMinRomVersion());
                stmt.R(2, value.getMaxRomVersion());
                stmt.R(3, value.getMinIdmVersion());
                stmt.R(4, value.getMaxIdmVersion());
                if (value.getClientId() == null) {
                    stmt.w0(5);
                } else {
                    stmt.r(5, value.getClientId());
                }
                if (value.getServiceType() == null) {
                    stmt.w0(6);
                } else {
                    stmt.r(6, value.getServiceType());
                }
                if (value.getBlockInterfaces() == null) {
                    stmt.w0(7);
                } else {
                    stmt.r(7, value.getBlockInterfaces());
                }
            }
        };
        this.__deletionAdapterOfIDMAppConfig = new b_2<IDMAppConfig>(__db) {
            @Override
            public String createQuery() {
                // Only the two key columns are bound. In SQL `= NULL` is never true, so an object
                // with a null clientId or packageName deletes nothing.
                return "DELETE FROM `app_cloud_config` WHERE `clientId` = ? AND `packageName` = ?";
            }

            @Override
            public void bind(h_2 stmt, IDMAppConfig value) {
                if (value.getClientId() == null) {
                    stmt.w0(1);
                } else {
                    stmt.r(1, value.getClientId());
                }
                if (value.getPackageName() == null) {
                    stmt.w0(2);
                } else {
                    stmt.r(2, value.getPackageName());
                }
            }
        };
        this.__updateAdapterOfIDMAppConfig = new b_2<IDMAppConfig>(__db) {
            @Override
            public String createQuery() {
                // Fifteen slots: 1 to 13 set all columns and 14 to 15 repeat clientId and
                // packageName for the WHERE clause. OR REPLACE means that if the new values
                // collide with another row's unique key, that other row is removed rather than the
                // update failing.
                return "UPDATE OR REPLACE `app_cloud_config` SET `clientId` = ?,`packageName` = ?,`installationCheckup` = ?,`pkgChangeTime` = ?,`pkgCreateTime` = ?,`signature` = ?,`platform` = ?,`description` = ?,`appName` = ?,`createTime` = ?,`changeTime` = ?,`comment` = ?,`online` = ? WHERE `clientId` = ? AND `packageName` = ?";
            }

            @Override
            public void bind(h_2 stmt, IDMAppConfig value) {
                // The key columns are also rewritten with the same values they are matched on, so
                // this update never moves a row to a new key.
                if (value.getClientId() == null) {
                    stmt.w0(1);
                } else {
                    stmt.r(1, value.getClientId());
                }
                if (value.getPackageName() == null) {
                    stmt.w0(2);
                } else {
                    stmt.r(2, value.getPackageName());
                }
                final int _tmp;
                _tmp = value.isInstallationCheckup() ? 1 : 0;
                stmt.R(3, _tmp);
                stmt.R(4, value.getPkgChangeTime());
                stmt.R(5, value.getPkgCreateTime());
                if (value.getSignature() == null) {
                    stmt.w0(6);
                } else {
                    stmt.r(6, value.getSignature());
                }
                if (value.getPlatform() == null) {
                    stmt.w0(7);
                } else {
                    stmt.r(7, value.getPlatform());
                }
                if (value.getDescription() == null) {
                    stmt.w0(8);
                } else {
                    stmt.r(8, value.getDescription());
                }
                if (value.getAppName() == null) {
                    stmt.w0(9);
                } else {
                    stmt.r(9, value.getAppName());
                }
                stmt.R(10, value.getCreateTime());
                stmt.R(11, value.getChangeTime());
                if (value.getComment() == null) {
                    stmt.w0(12);
                } else {
                    stmt.r(12, value.getComment());
                }
                stmt.R(13, value.getOnline());
                // Slots 14 and 15 read the same getters as slots 1 and 2. If an object's clientId
                // is changed from "a" to "b" before update, the WHERE looks for "b" and the stored
                // "a" row stays untouched.
                if (value.getClientId() == null) {
                    stmt.w0(14);
                } else {
                    stmt.r(14, value.getClientId());
                }
                if (value.getPackageName() == null) {
                    stmt.w0(15);
                } else {
                    stmt.r(15, value.getPackageName());
                }
            }
        };
        this.__updateAdapterOfAppIntent = new b_2<AppIntent>(__db) {
            @Override
            public String createQuery() {
                // Five slots: four SET values plus the object's serviceType again for the WHERE
                // clause, so serviceType works as the lookup key.
                return "UPDATE OR REPLACE `app_intent` SET `serviceType` = ?,`appid` = ?,`action` = ?,`extra` = ? WHERE `serviceType` = ?";
            }

            @Override
            public void bind(h_2 stmt, AppIntent value) {
                if (value.getServiceType() == null) {
                    stmt.w0(1);
                } else {
                    stmt.r(1, value.getServiceType());
                }
                stmt.R(2, value.getAppid());
                if (value.getAction() == null) {
                    stmt.w0(3);
                } else {
                    stmt.r(3, value.getAction());
                }
                if (value.getExtra() == null) {
                    stmt.w0(4);
                } else {
                    stmt.r(4, value.getExtra());
                }
                // Slot 5 repeats slot 1. A null serviceType therefore matches no row and updates
                // nothing.
                if (value.getServiceType() == null) {
                    stmt.w0(5);
                } else {
                    stmt.r(5, value.getServiceType());
                }
            }
        };
        this.__preparedStmtOfDeleteFindableServices = new r(__db) {
            @Override
            public String createQuery() {
                // Only the parentId column is tested, so every service type under that parent goes
                // in one call.
                final String _query = "DELETE FROM app_findable_services where parentId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteRegisteredServices = new r(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM app_registered_services where parentId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteConfigByPkg = new r(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM app_cloud_config WHERE packageName = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAppIntent = new r(__db) {
            @Override
            public String createQuery() {
                // Having no WHERE clause, this deletes all intents, not those of one app.
                final String _query = "DELETE FROM app_intent";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteBlkList = new r(__db) {
            @Override
            public String createQuery() {
                // Also unfiltered: every block-list rule is removed, whatever its version range or
                // client.
                final String _query = "DELETE FROM block_list_config";
                return _query;
            }
        };
    }

    @Override
    public void insert(final IDMAppConfig... idmAppConfigs) {
        // The RoomDatabase guard that rejects this blocking call inside a suspending transaction
        // runs before any transaction is opened, so a rejected call leaves no transaction to
        // close.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfIDMAppConfig.insert(idmAppConfigs);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so the transaction is closed on both success and
            // exception; without the success mark it rolls back.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final IDMAppConfig appConfig) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfIDMAppConfig.handle(appConfig);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final IDMAppConfig... appConfigs) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfIDMAppConfig.handleMultiple(appConfigs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final AppIntent... appIntents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfAppIntent.handleMultiple(appIntents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteFindableServices(final String clientId) {
        __db.assertNotSuspendingTransaction();
        // The statement comes from the shared helper, so it has to be handed back in the finally
        // block below on every path.
        final h_2 _stmt = __preparedStmtOfDeleteFindableServices.acquire();
        int _argIndex = 1;
        // Arguments are bound before beginTransaction; a null clientId takes the null branch, and
        // since `parentId = NULL` is never true nothing is deleted.
        if (clientId == null) {
            _stmt.w0(_argIndex);
        } else {
            _stmt.r(_argIndex, clientId);
        }
        // The delete runs inside its own transaction so that, when called from one of the wrapping
        // methods, it joins the caller's transaction.
        __db.beginTransaction();
        try {
            _stmt.v();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction and inside finally, so the shared statement is
            // returned even when the delete throws.
            __preparedStmtOfDeleteFindableServices.release(_stmt);
        }
    }

    @Override
    public void deleteRegisteredServices(final String clientId) {
        __db.assertNotSuspendingTransaction();
        final h_2 _stmt = __preparedStmtOfDeleteRegisteredServices.acquire();
        int _argIndex = 1;
        if (clientId == null) {
            _stmt.w0(_argIndex);
        } else {
            _stmt.r(_argIndex, clientId);
        }
        __db.beginTransaction();
        try {
            _stmt.v();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteRegisteredServices.release(_stmt);
        }
    }

    @Override
    public void update(final AppServicesConfig appServicesConfig) {
        __db.beginTransaction();
        try {
            // An exception from the default skips setTransactionSuccessful, so endTransaction
            // rolls back all of its writes together.
            AppConfigDataDao.super.update(appServicesConfig);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteConfigByPkg(final String pkg) {
        __db.assertNotSuspendingTransaction();
        final h_2 _stmt = __preparedStmtOfDeleteConfigByPkg.acquire();
        int _argIndex = 1;
        // A null pkg takes the null branch; `packageName = NULL` is never true, so nothing is
        // deleted.
        if (pkg == null) {
            _stmt.w0(_argIndex);
        } else {
            _stmt.r(_argIndex, pkg);
        }
        __db.beginTransaction();
        try {
            _stmt.v();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteConfigByPkg.release(_stmt);
        }
    }

    @Override
    public void deleteAppIntent() {
        __db.assertNotSuspendingTransaction();
        final h_2 _stmt = __preparedStmtOfDeleteAppIntent.acquire();
        __db.beginTransaction();
        try {
            _stmt.v();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAppIntent.release(_stmt);
        }
    }

    @Override
    public void deleteBlkList() {
        __db.assertNotSuspendingTransaction();
        final h_2 _stmt = __preparedStmtOfDeleteBlkList.acquire();
        __db.beginTransaction();
        try {
            _stmt.v();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteBlkList.release(_stmt);
        }
    }

    @Override
    public void insert(final AppRegisteredService... appRegisteredServices) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAppRegisteredService.insert(appRegisteredServices);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final AppIntent... appIntents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAppIntent.insert(appIntents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final IDMBlockListConfig... idmBlockListConfigs) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfIDMBlockListConfig.insert(idmBlockListConfigs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final AppFindableService... services) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAppFindableService.insert(services);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<String> findClientIdFromRegistrable(final List<String> serviceTypeList) {
        final StringBuilder _stringBuilder = g_2.c();
        _stringBuilder.append("SELECT parentId FROM app_registered_services WHERE serviceType IN (");
        final int _inputSize = serviceTypeList.size();
        g_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the list size: a three-item list gives a statement with three
        // arguments, bound at indices 1, 2 and 3 by the loop below.
        final int _argCount = 0 + _inputSize;
        final m _statement = m.y(_sql, _argCount);
        int _argIndex = 1;
        // Items are bound in list order. A null item takes the null branch, and since a NULL in an
        // IN list never equals a value, it matches nothing.
        for (String _item : serviceTypeList) {
            if (_item == null) {
                _statement.w0(_argIndex);
            } else {
                _statement.r(_argIndex, _item);
            }
            _argIndex++;
        }
        // The guard runs after binding but before the query is issued; reads here open no
        // transaction of their own.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            // The list is presized from the cursor's row count, so it is filled without growing.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item_1;
                _item_1 = _cursor.getString(0);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<String> findClientIdFromFindable(final List<String> serviceTypeList) {
        final StringBuilder _stringBuilder = g_2.c();
        _stringBuilder.append("SELECT parentId FROM app_findable_services WHERE serviceType IN (");
        final int _inputSize = serviceTypeList.size();
        g_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final m _statement = m.y(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : serviceTypeList) {
            if (_item == null) {
                _statement.w0(_argIndex);
            } else {
                _statement.r(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item_1;
                _item_1 = _cursor.getString(0);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<String> getServiceTypeByAppId(final int appid) {
        final String _sql = "SELECT serviceType FROM app_intent WHERE appid = ?";
        final m _statement = m.y(_sql, 1);
        int _argIndex = 1;
        _statement.R(_argIndex, appid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<Integer> getFindableAppsByClientId(final String clientId) {
        final String _sql = "SELECT appid FROM app_intent WHERE serviceType IN (SELECT serviceType FROM app_findable_services WHERE parentId = ?)";
        final m _statement = m.y(_sql, 1);
        int _argIndex = 1;
        if (clientId == null) {
            _statement.w0(_argIndex);
        } else {
            _statement.r(_argIndex, clientId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // A NULL appid is kept as a null element rather than turned into a number, so
                // callers unboxing the list have to handle nulls.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public AppIntent queryAppIntent(final String service) {
        final String _sql = "SELECT * FROM app_intent WHERE serviceType = ?";
        final m _statement = m.y(_sql, 1);
        int _argIndex = 1;
        if (service == null) {
            _statement.w0(_argIndex);
        } else {
            _statement.r(_argIndex, service);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            // Column positions are computed once, before the row is read, and used for every
            // field.
            final int _cursorIndexOfServiceType = a.p.v.b_2.c(_cursor, "serviceType");
            final int _cursorIndexOfAppid = a.p.v.b_2.c(_cursor, "appid");
            final int _cursorIndexOfAction = a.p.v.b_2.c(_cursor, "action");
            final int _cursorIndexOfExtra = a.p.v.b_2.c(_cursor, "extra");
            final AppIntent _result;
            if (_cursor.moveToFirst()) {
                final String _tmpServiceType;
                _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
                // serviceType goes through the constructor; appid, action and extra are filled by
                // setters afterwards.
                _result = new AppIntent(_tmpServiceType);
                final String _tmpAction;
                final int _tmpAppid;
                _tmpAppid = _cursor.getInt(_cursorIndexOfAppid);
                _result.setAppid(_tmpAppid);
                _tmpAction = _cursor.getString(_cursorIndexOfAction);
                _result.setAction(_tmpAction);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                _result.setExtra(_tmpExtra);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<AppIntentConfigModel> getAppIntentConfig(final int appid) {
        final String _sql = "SELECT `action`,`extra` FROM app_intent WHERE appid = ?";
        final m _statement = m.y(_sql, 1);
        int _argIndex = 1;
        _statement.R(_argIndex, appid);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final int _cursorIndexOfAction = a.p.v.b_2.c(_cursor, "action");
            final int _cursorIndexOfExtra = a.p.v.b_2.c(_cursor, "extra");
            final List<AppIntentConfigModel> _result = new ArrayList<AppIntentConfigModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppIntentConfigModel _item;
                _item = new AppIntentConfigModel();
                final String _tmpAction;
                _tmpAction = _cursor.getString(_cursorIndexOfAction);
                _item.setAction(_tmpAction);
                final String _tmpExtra;
                _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                _item.setExtra(_tmpExtra);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<IDMBlockListConfig> queryBlockListConfigs(final long idmVersion,
            final long romVersion) {
        final String _sql = "SELECT * FROM block_list_config WHERE (? >= minIdmVersion AND ? <= maxIdmVersion)AND (? >= minRomVersion AND ? <= maxRomVersion)";
        final m _statement = m.y(_sql, 4);
        int _argIndex = 1;
        // Each ? is its own slot, so idmVersion is bound twice (slots 1 and 2, lower and upper
        // checks) and romVersion twice (slots 3 and 4).
        _statement.R(_argIndex, idmVersion);
        _argIndex = 2;
        _statement.R(_argIndex, idmVersion);
        _argIndex = 3;
        _statement.R(_argIndex, romVersion);
        _argIndex = 4;
        _statement.R(_argIndex, romVersion);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final int _cursorIndexOfMinRomVersion = a.p.v.b_2.c(_cursor, "minRomVersion");
            final int _cursorIndexOfMaxRomVersion = a.p.v.b_2.c(_cursor, "maxRomVersion");
            final int _cursorIndexOfMinIdmVersion = a.p.v.b_2.c(_cursor, "minIdmVersion");
            final int _cursorIndexOfMaxIdmVersion = a.p.v.b_2.c(_cursor, "maxIdmVersion");
            final int _cursorIndexOfClientId = a.p.v.b_2.c(_cursor, "clientId");
            final int _cursorIndexOfServiceType = a.p.v.b_2.c(_cursor, "serviceType");
            final int _cursorIndexOfBlockInterfaces = a.p.v.b_2.c(_cursor, "blockInterfaces");
            final List<IDMBlockListConfig> _result = new ArrayList<IDMBlockListConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final IDMBlockListConfig _item;
                final String _tmpClientId;
                _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
                final String _tmpServiceType;
                _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
                final String _tmpBlockInterfaces;
                _tmpBlockInterfaces = _cursor.getString(_cursorIndexOfBlockInterfaces);
                // The constructor takes clientId, serviceType and blockInterfaces; the four
                // version bounds are filled by setters afterwards.
                _item = new IDMBlockListConfig(_tmpClientId,_tmpServiceType,_tmpBlockInterfaces);
                final long _tmpMinRomVersion;
                _tmpMinRomVersion = _cursor.getLong(_cursorIndexOfMinRomVersion);
                _item.setMinRomVersion(_tmpMinRomVersion);
                final long _tmpMaxRomVersion;
                _tmpMaxRomVersion = _cursor.getLong(_cursorIndexOfMaxRomVersion);
                _item.setMaxRomVersion(_tmpMaxRomVersion);
                final long _tmpMinIdmVersion;
                _tmpMinIdmVersion = _cursor.getLong(_cursorIndexOfMinIdmVersion);
                _item.setMinIdmVersion(_tmpMinIdmVersion);
                final long _tmpMaxIdmVersion;
                _tmpMaxIdmVersion = _cursor.getLong(_cursorIndexOfMaxIdmVersion);
                _item.setMaxIdmVersion(_tmpMaxIdmVersion);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<AppFindableService> queryFindableServices(final String clientId) {
        final String _sql = "SELECT * FROM app_findable_services where parentId = ?";
        final m _statement = m.y(_sql, 1);
        int _argIndex = 1;
        if (clientId == null) {
            _statement.w0(_argIndex);
        } else {
            _statement.r(_argIndex, clientId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = a.p.v.b_2.c(_cursor, "id");
            final int _cursorIndexOfServiceType = a.p.v.b_2.c(_cursor, "serviceType");
            final int _cursorIndexOfParentId = a.p.v.b_2.c(_cursor, "parentId");
            final int _cursorIndexOfActions = a.p.v.b_2.c(_cursor, "actions");
            final List<AppFindableService> _result = new ArrayList<AppFindableService>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppFindableService _item;
                final String _tmpServiceType;
                _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
                _item = new AppFindableService(_tmpServiceType);
                final Long _tmpId;
                // id is kept as null when the column is NULL instead of being read as a number.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final String _tmpParentId;
                _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
                _item.setParentId(_tmpParentId);
                final List<String> _tmpActions;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfActions);
                // The stored text is turned back into a list by ActionConverter.revert, the
                // inverse of the converter used on insert.
                _tmpActions = ActionConverter.revert(_tmp);
                _item.setActions(_tmpActions);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<AppRegisteredService> queryRegisteredServices(final String clientId) {
        final String _sql = "SELECT * FROM app_registered_services where parentId = ?";
        final m _statement = m.y(_sql, 1);
        int _argIndex = 1;
        if (clientId == null) {
            _statement.w0(_argIndex);
        } else {
            _statement.r(_argIndex, clientId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = a.p.v.b_2.c(_cursor, "id");
            final int _cursorIndexOfServiceType = a.p.v.b_2.c(_cursor, "serviceType");
            final int _cursorIndexOfParentId = a.p.v.b_2.c(_cursor, "parentId");
            final int _cursorIndexOfActions = a.p.v.b_2.c(_cursor, "actions");
            final List<AppRegisteredService> _result = new ArrayList<AppRegisteredService>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppRegisteredService _item;
                final String _tmpServiceType;
                _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
                _item = new AppRegisteredService(_tmpServiceType);
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final String _tmpParentId;
                _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
                _item.setParentId(_tmpParentId);
                final List<String> _tmpActions;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfActions);
                _tmpActions = ActionConverter.revert(_tmp);
                _item.setActions(_tmpActions);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public AppClientDesc queryClientDesc(final String clientId) {
        final String _sql = "SELECT packageName,signature,online,changeTime FROM app_cloud_config where clientId = ?";
        final m _statement = m.y(_sql, 1);
        int _argIndex = 1;
        if (clientId == null) {
            _statement.w0(_argIndex);
        } else {
            _statement.r(_argIndex, clientId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = a.p.v.b_2.c(_cursor, "packageName");
            final int _cursorIndexOfSignature = a.p.v.b_2.c(_cursor, "signature");
            final int _cursorIndexOfOnline = a.p.v.b_2.c(_cursor, "online");
            final int _cursorIndexOfChangeTime = a.p.v.b_2.c(_cursor, "changeTime");
            final AppClientDesc _result;
            if (_cursor.moveToFirst()) {
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpSignature;
                _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
                // Package name and signature go through the constructor; online and changeTime are
                // written straight to public fields.
                _result = new AppClientDesc(_tmpPackageName,_tmpSignature);
                final int _tmpOnline;
                _tmpOnline = _cursor.getInt(_cursorIndexOfOnline);
                _result.online = _tmpOnline;
                final long _tmpChangeTime;
                _tmpChangeTime = _cursor.getLong(_cursorIndexOfChangeTime);
                _result.changeTime = _tmpChangeTime;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<Integer> getFindableApps(final String clientid) {
        __db.beginTransaction();
        try {
            final List<Integer> _result = AppConfigDataDao.super.getFindableApps(clientid);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateBlockList(final List<IDMBlockListConfig> idmBlockListConfigs) {
        __db.beginTransaction();
        try {
            AppConfigDataDao.super.updateBlockList(idmBlockListConfigs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<d_2> getAppPackageConfigByAppId(final int appid) {
        __db.beginTransaction();
        try {
            final List<d_2> _result = AppConfigDataDao.super.getAppPackageConfigByAppId(appid);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<String> getClientIdsByPkg(final String pkg) {
        final String _sql = "SELECT clientId FROM app_cloud_config where packageName = ?";
        final m _statement = m.y(_sql, 1);
        int _argIndex = 1;
        if (pkg == null) {
            _statement.w0(_argIndex);
        } else {
            _statement.r(_argIndex, pkg);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<String> getClientIdsByPkgs(final List<String> pkgs) {
        final StringBuilder _stringBuilder = g_2.c();
        _stringBuilder.append("SELECT DISTINCT clientId FROM app_cloud_config WHERE packageName IN (");
        final int _inputSize = pkgs.size();
        g_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final m _statement = m.y(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : pkgs) {
            if (_item == null) {
                _statement.w0(_argIndex);
            } else {
                _statement.r(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item_1;
                _item_1 = _cursor.getString(0);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<Long> getPkgChangeTime(final String pkg) {
        final String _sql = "SELECT DISTINCT pkgChangeTime FROM app_cloud_config WHERE packageName = ?";
        final m _statement = m.y(_sql, 1);
        int _argIndex = 1;
        if (pkg == null) {
            _statement.w0(_argIndex);
        } else {
            _statement.r(_argIndex, pkg);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getLong(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<e_2> getServiceConfigList() {
        final String _sql = "SELECT serviceType,appid FROM app_intent";
        final m _statement = m.y(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final int _cursorIndexOfServiceType = a.p.v.b_2.c(_cursor, "serviceType");
            final int _cursorIndexOfAppid = a.p.v.b_2.c(_cursor, "appid");
            final List<e_2> _result = new ArrayList<e_2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final e_2 _item;
                final String _tmpServiceType;
                _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
                final int _tmpAppid;
                _tmpAppid = _cursor.getInt(_cursorIndexOfAppid);
                // The constructor takes appid first and serviceType second, the reverse of the
                // SELECT column order.
                _item = new e_2(_tmpAppid,_tmpServiceType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<String> getSignatureByPkg(final String packageName) {
        final String _sql = "SELECT DISTINCT signature FROM app_cloud_config WHERE packageName = ?";
        final m _statement = m.y(_sql, 1);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.w0(_argIndex);
        } else {
            _statement.r(_argIndex, packageName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public void updateConfigsByPkgs(final List<AppServicesConfig> appServicesConfigs, final List<AppIntent> appIntents) {
        __db.beginTransaction();
        try {
            AppConfigDataDao.super.updateConfigsByPkgs(appServicesConfigs,appIntents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final AppServicesConfig servicesConfig) {
        __db.beginTransaction();
        try {
            AppConfigDataDao.super.insert(servicesConfig);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final List<AppServicesConfig> appServicesConfigs) {
        __db.beginTransaction();
        try {
            AppConfigDataDao.super.insert(appServicesConfigs);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateConfigsByPkg(final List<AppServicesConfig> appServicesConfigs, final List<AppIntent> appIntents) {
        __db.beginTransaction();
        try {
            AppConfigDataDao.super.updateConfigsByPkg(appServicesConfigs,appIntents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<AppPackageDesc> getAllAppPackageDesc() {
        final String _sql = "SELECT DISTINCT packageName,pkgChangeTime FROM app_cloud_config";
        final m _statement = m.y(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = a.p.v.b_2.c(_cursor, "packageName");
            final int _cursorIndexOfPkgChangeTime = a.p.v.b_2.c(_cursor, "pkgChangeTime");
            final List<AppPackageDesc> _result = new ArrayList<AppPackageDesc>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppPackageDesc _item;
                _item = new AppPackageDesc();
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.packageName = _tmpPackageName;
                final long _tmpChangeTime;
                _tmpChangeTime = _cursor.getLong(_cursorIndexOfPkgChangeTime);
                // The pkgChangeTime column goes into the model's changeTime field; the table's own
                // changeTime column is not read here.
                _item.changeTime = _tmpChangeTime;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<AppPackageDesc> getAppConfigByPkg(final String packageName) {
        final String _sql = "SELECT DISTINCT packageName,pkgChangeTime FROM app_cloud_config where packageName = ?";
        final m _statement = m.y(_sql, 1);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.w0(_argIndex);
        } else {
            _statement.r(_argIndex, packageName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = a.p.v.b_2.c(_cursor, "packageName");
            final int _cursorIndexOfPkgChangeTime = a.p.v.b_2.c(_cursor, "pkgChangeTime");
            final List<AppPackageDesc> _result = new ArrayList<AppPackageDesc>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AppPackageDesc _item;
                _item = new AppPackageDesc();
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item.packageName = _tmpPackageName;
                final long _tmpChangeTime;
                _tmpChangeTime = _cursor.getLong(_cursorIndexOfPkgChangeTime);
                _item.changeTime = _tmpChangeTime;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }

    @Override
    public List<d_2> getAppPackageConfig(final Set<String> clientIds) {
        final StringBuilder _stringBuilder = g_2.c();
        _stringBuilder.append("SELECT DISTINCT installationCheckup,packageName FROM app_cloud_config WHERE clientId IN (");
        final int _inputSize = clientIds.size();
        g_2.a(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final m _statement = m.y(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : clientIds) {
            if (_item == null) {
                _statement.w0(_argIndex);
            } else {
                _statement.r(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = a.p.v.c_2.d(__db, _statement, false, null);
        try {
            final int _cursorIndexOfInstallationCheckup = a.p.v.b_2.c(_cursor, "installationCheckup");
            final int _cursorIndexOfPackageName = a.p.v.b_2.c(_cursor, "packageName");
            final List<d_2> _result = new ArrayList<d_2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final d_2 _item_1;
                final boolean _tmpInstallationCheckup;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInstallationCheckup);
                // Any nonzero stored value becomes true, matching the 1 or 0 written by the insert
                // and update helpers.
                _tmpInstallationCheckup = _tmp != 0;
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                _item_1 = new d_2(_tmpInstallationCheckup,_tmpPackageName);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b1();
        }
    }
}
