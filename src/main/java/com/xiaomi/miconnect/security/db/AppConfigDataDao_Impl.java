/*
 * Stores and queries per-app configuration in five SQLite tables through Room. app_cloud_config
 * rows are matched on clientId and packageName. The registered and findable service tables point
 * back to a client through parentId. app_intent rows are matched on serviceType and carry an
 * appid, and block_list_config rows carry ROM and IDM version ranges. Writes go through entity
 * adapters or shared prepared statements, each run in its own transaction on the one RoomDatabase.
 * Reads acquire a pooled RoomSQLiteQuery, bind arguments by position, map each cursor row into a
 * model object, then close the cursor and release the query in finally. Multi-step operations call
 * the interface's default methods inside a single transaction so their writes commit or roll back
 * as one.
 */
package com.xiaomi.miconnect.security.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.xiaomi.miconnect.security.db.converter.ActionConverter;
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
import java.util.Collections;
import java.util.List;
import java.util.Set;

import androidx.room.util.StringUtil;

import app.model2.Preference;
import app.model2.ServiceEntry;

import dbutil.CursorHelper;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Every method here is synchronous and blocks the calling thread until SQLite has finished, and
 * every write path opens its own transaction around its statements.
 */
public final class AppConfigDataDao_Impl implements AppConfigDataDao {
  /**
   * The database that every adapter, shared statement and query in this class runs against; it
   * also owns each transaction begun and ended here.
   */
  private final RoomDatabase __db;

  /**
   * Binds an IDMAppConfig into a 13-column INSERT OR REPLACE, so a config that conflicts with a
   * stored row on a unique key replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<IDMAppConfig> __insertionAdapterOfIDMAppConfig;

  /**
   * The registered and findable adapters share one column layout and differ only in target table;
   * both fold the actions list into a single string column.
   */
  private final EntityInsertionAdapter<AppRegisteredService> __insertionAdapterOfAppRegisteredService;

  private final EntityInsertionAdapter<AppFindableService> __insertionAdapterOfAppFindableService;

  private final EntityInsertionAdapter<AppIntent> __insertionAdapterOfAppIntent;

  private final EntityInsertionAdapter<IDMBlockListConfig> __insertionAdapterOfIDMBlockListConfig;

  /**
   * Deletes the config row matched on both clientId and packageName; the entity's other fields
   * play no part in the match.
   */
  private final EntityDeletionOrUpdateAdapter<IDMAppConfig> __deletionAdapterOfIDMAppConfig;

  /**
   * Rewrites all 13 columns of the row matched by clientId and packageName; because the same two
   * values feed both SET and WHERE, this path cannot move a row to another key.
   */
  private final EntityDeletionOrUpdateAdapter<IDMAppConfig> __updateAdapterOfIDMAppConfig;

  /**
   * Rewrites appid, action and extra of the app_intent row whose serviceType equals the entity's.
   */
  private final EntityDeletionOrUpdateAdapter<AppIntent> __updateAdapterOfAppIntent;

  /**
   * Each shared statement keeps a compiled statement that acquire hands out and release gives
   * back, so repeated deletes reuse it rather than compiling the SQL again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteConfigByPkg;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFindableServices;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRegisteredServices;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAppIntent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBlkList;

  /**
   * Only builds the adapters and statement holders; no SQL runs here, because each createQuery is
   * called only when its statement is first needed.
   */
  public AppConfigDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIDMAppConfig = new EntityInsertionAdapter<IDMAppConfig>(__db) {
      @Override
      public String createQuery() {
        // The column list and the bind indexes below must stay in step: placeholder n takes the
        // value bound at index n, so adding or reordering a column means changing both places.
        return "INSERT OR REPLACE INTO `app_cloud_config` (`clientId`,`packageName`,`installationCheckup`,`pkgChangeTime`,`pkgCreateTime`,`signature`,`platform`,`description`,`appName`,`createTime`,`changeTime`,`comment`,`online`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IDMAppConfig value) {
        // Each nullable String column gets an explicit bindNull branch, since bindString does not
        // accept a null value.
        if (value.getClientId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getClientId());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        final int _tmp;
        // SQLite has no boolean type, so installationCheckup is stored as 1 for true and 0 for
        // false; getAppPackageConfig reads any nonzero value back as true.
        _tmp = value.isInstallationCheckup() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getPkgChangeTime());
        stmt.bindLong(5, value.getPkgCreateTime());
        if (value.getSignature() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSignature());
        }
        if (value.getPlatform() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPlatform());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAppName());
        }
        stmt.bindLong(10, value.getCreateTime());
        stmt.bindLong(11, value.getChangeTime());
        if (value.getComment() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getComment());
        }
        // online is bound through bindLong; the int value widens to a long without loss.
        stmt.bindLong(13, value.getOnline());
      }
    };
    this.__insertionAdapterOfAppRegisteredService = new EntityInsertionAdapter<AppRegisteredService>(__db) {
      @Override
      public String createQuery() {
        // Columns are the id, the service type, the parentId that names the owning client, and the
        // actions column.
        return "INSERT OR REPLACE INTO `app_registered_services` (`id`,`serviceType`,`parentId`,`actions`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppRegisteredService value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getServiceType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getServiceType());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParentId());
        }
        final String _tmp;
        // ActionConverter.converter collapses the actions list into one string, which the query
        // methods turn back into a list with ActionConverter.revert; a null result from converter
        // stores NULL.
        _tmp = ActionConverter.converter(value.getActions());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    this.__insertionAdapterOfAppFindableService = new EntityInsertionAdapter<AppFindableService>(__db) {
      @Override
      public String createQuery() {
        // Same layout and binding as the registered-services adapter, written into
        // app_findable_services instead.
        return "INSERT OR REPLACE INTO `app_findable_services` (`id`,`serviceType`,`parentId`,`actions`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppFindableService value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getServiceType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getServiceType());
        }
        if (value.getParentId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getParentId());
        }
        final String _tmp;
        _tmp = ActionConverter.converter(value.getActions());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    this.__insertionAdapterOfAppIntent = new EntityInsertionAdapter<AppIntent>(__db) {
      @Override
      public String createQuery() {
        // serviceType is the column the app_intent update adapter matches on; appid is a primitive
        // int, so it is bound with bindLong and has no null branch.
        return "INSERT OR REPLACE INTO `app_intent` (`serviceType`,`appid`,`action`,`extra`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppIntent value) {
        if (value.getServiceType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getServiceType());
        }
        stmt.bindLong(2, value.getAppid());
        if (value.getAction() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAction());
        }
        if (value.getExtra() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExtra());
        }
      }
    };
    this.__insertionAdapterOfIDMBlockListConfig = new EntityInsertionAdapter<IDMBlockListConfig>(__db) {
      @Override
      public String createQuery() {
        // Each block-list row carries four version bounds, read back as inclusive ranges by
        // queryBlockListConfigs; the bounds are primitive longs and are bound first.
        return "INSERT OR REPLACE INTO `block_list_config` (`minRomVersion`,`maxRomVersion`,`minIdmVersion`,`maxIdmVersion`,`clientId`,`serviceType`,`blockInterfaces`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IDMBlockListConfig value) {
        stmt.bindLong(1, value.getMinRomVersion());
        stmt.bindLong(2, value.getMaxRomVersion());
        stmt.bindLong(3, value.getMinIdmVersion());
        stmt.bindLong(4, value.getMaxIdmVersion());
        if (value.getClientId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getClientId());
        }
        if (value.getServiceType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getServiceType());
        }
        if (value.getBlockInterfaces() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBlockInterfaces());
        }
      }
    };
    this.__deletionAdapterOfIDMAppConfig = new EntityDeletionOrUpdateAdapter<IDMAppConfig>(__db) {
      @Override
      public String createQuery() {
        // Binds only the two match columns; a null key part binds NULL, and since NULL = NULL is
        // not true in SQL, such a row is never deleted this way.
        return "DELETE FROM `app_cloud_config` WHERE `clientId` = ? AND `packageName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IDMAppConfig value) {
        if (value.getClientId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getClientId());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
      }
    };
    this.__updateAdapterOfIDMAppConfig = new EntityDeletionOrUpdateAdapter<IDMAppConfig>(__db) {
      @Override
      public String createQuery() {
        // The 15 placeholders are the 13 SET columns followed by the two WHERE columns; OR REPLACE
        // settles a uniqueness conflict caused by the new values by removing the row it conflicts
        // with.
        return "UPDATE OR REPLACE `app_cloud_config` SET `clientId` = ?,`packageName` = ?,`installationCheckup` = ?,`pkgChangeTime` = ?,`pkgCreateTime` = ?,`signature` = ?,`platform` = ?,`description` = ?,`appName` = ?,`createTime` = ?,`changeTime` = ?,`comment` = ?,`online` = ? WHERE `clientId` = ? AND `packageName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IDMAppConfig value) {
        if (value.getClientId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getClientId());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        final int _tmp;
        _tmp = value.isInstallationCheckup() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getPkgChangeTime());
        stmt.bindLong(5, value.getPkgCreateTime());
        if (value.getSignature() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSignature());
        }
        if (value.getPlatform() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPlatform());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAppName());
        }
        stmt.bindLong(10, value.getCreateTime());
        stmt.bindLong(11, value.getChangeTime());
        if (value.getComment() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getComment());
        }
        stmt.bindLong(13, value.getOnline());
        // Placeholders 14 and 15 repeat clientId and packageName to find the row; as they equal
        // placeholders 1 and 2, the key columns keep their values.
        if (value.getClientId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getClientId());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPackageName());
        }
      }
    };
    this.__updateAdapterOfAppIntent = new EntityDeletionOrUpdateAdapter<AppIntent>(__db) {
      @Override
      public String createQuery() {
        // As with the config update, serviceType is both set and matched, so only appid, action
        // and extra change; an entity whose serviceType has no row updates nothing and inserts
        // nothing.
        return "UPDATE OR REPLACE `app_intent` SET `serviceType` = ?,`appid` = ?,`action` = ?,`extra` = ? WHERE `serviceType` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppIntent value) {
        if (value.getServiceType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getServiceType());
        }
        stmt.bindLong(2, value.getAppid());
        if (value.getAction() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAction());
        }
        if (value.getExtra() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExtra());
        }
        if (value.getServiceType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getServiceType());
        }
      }
    };
    this.__preparedStmtOfDeleteConfigByPkg = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every config row of the package, whichever clientId it belongs to.
        final String _query = "DELETE FROM app_cloud_config WHERE packageName = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteFindableServices = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes all findable services whose parentId matches; the registered-services statement
        // below does the same for its own table.
        final String _query = "DELETE FROM app_findable_services where parentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRegisteredServices = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_registered_services where parentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAppIntent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every app_intent row is removed.
        final String _query = "DELETE FROM app_intent";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBlkList = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Likewise removes every block_list_config row.
        final String _query = "DELETE FROM block_list_config";
        return _query;
      }
    };
  }

  /**
   * Reports no type converters for this DAO; ActionConverter is called directly in the bind and
   * read code of the service tables instead.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * EntityInsertionAdapter.insert binds and executes each element in turn on one statement; the
   * surrounding transaction makes the whole array land together, or none of it if any row throws.
   */
  @Override
  public void insert(final IDMAppConfig... entities) {
    // Room's guard against running this blocking call while a suspending transaction is active; it
    // throws rather than proceeding.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfIDMAppConfig.insert(entities);
      // setTransactionSuccessful has to be the last step in try: if insert throws first,
      // endTransaction in finally rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final AppRegisteredService... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppRegisteredService.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final AppFindableService... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppFindableService.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final AppIntent... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppIntent.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final IDMBlockListConfig... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfIDMBlockListConfig.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle runs the delete for one entity and returns the number of rows removed, which is dropped
   * here; deleting a config that is not stored changes nothing.
   */
  @Override
  public void delete(final IDMAppConfig entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfIDMAppConfig.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the update once per entity; entities with no matching row are skipped
   * without error, so update never adds rows.
   */
  @Override
  public void update(final IDMAppConfig... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfIDMAppConfig.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AppIntent... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAppIntent.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The work lives in the interface's default update; wrapping it here in one transaction lets
   * every write it makes commit or roll back together.
   */
  @Override
  public void update(final AppServicesConfig config) {
    __db.beginTransaction();
    try {
      AppConfigDataDao.super.update(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final AppServicesConfig config) {
    // Same wrapping for the interface's default insert of one AppServicesConfig.
    __db.beginTransaction();
    try {
      AppConfigDataDao.super.insert(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list goes through one transaction, so an exception on any element undoes the writes
   * already made for the others.
   */
  @Override
  public void insert(final List<AppServicesConfig> configs) {
    __db.beginTransaction();
    try {
      AppConfigDataDao.super.insert(configs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The shared statement is acquired before the transaction and released only after
   * endTransaction, so it stays reserved for this call until the delete has committed or rolled
   * back.
   */
  @Override
  public void deleteAppIntent() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAppIntent.acquire();
    __db.beginTransaction();
    try {
      // runs the prepared delete
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAppIntent.release(_stmt);
    }
  }

  @Override
  public void deleteBlkList() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBlkList.acquire();
    __db.beginTransaction();
    try {
      // runs the prepared delete
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBlkList.release(_stmt);
    }
  }

  /**
   * The argument is bound before the transaction starts; a null pkg binds NULL, which matches no
   * row, so nothing is deleted.
   */
  @Override
  public void deleteConfigByPkg(final String pkg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConfigByPkg.acquire();
    int _argIndex = 1;
    if (pkg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pkg);
    }
    __db.beginTransaction();
    try {
      // runs the prepared delete
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteConfigByPkg.release(_stmt);
    }
  }

  /**
   * Same shape as deleteConfigByPkg against app_findable_services; a null parentId deletes
   * nothing.
   */
  @Override
  public void deleteFindableServices(final String parentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFindableServices.acquire();
    int _argIndex = 1;
    if (parentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, parentId);
    }
    __db.beginTransaction();
    try {
      // runs the prepared delete
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFindableServices.release(_stmt);
    }
  }

  /**
   * Counterpart of deleteFindableServices for app_registered_services, with the same null
   * handling.
   */
  @Override
  public void deleteRegisteredServices(final String parentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRegisteredServices.acquire();
    int _argIndex = 1;
    if (parentId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, parentId);
    }
    __db.beginTransaction();
    try {
      // runs the prepared delete
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRegisteredServices.release(_stmt);
    }
  }

  /**
   * Returns the parentId of each findable-service row whose serviceType is in the list, one entry
   * per matching row. A client offering two of the requested types therefore appears twice, and
   * with no ORDER BY the order is up to SQLite.
   */
  @Override
  public List<String> findClientIdFromFindable(final List<String> serviceTypes) {
    final StringBuilder _stringBuilder = new StringBuilder("SELECT parentId FROM app_findable_services WHERE serviceType IN (");
    // serviceTypes must not be null, since size() is called before any query work.
    final int _inputSize = serviceTypes.size();
    // appendPlaceholders writes one ? per item, separated by commas: for ["a","b","c"] the SQL
    // ends in IN (?,?,?) and the argument count is 3. An empty list gives IN (), which matches no
    // row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding follows the list's iteration order starting at index 1, as SQLite arguments do; a
    // null element binds NULL, which never equals a stored value, so it matches nothing.
    for (String _item : serviceTypes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // The null second argument passes no cancellation signal, so the query cannot be cancelled
    // from outside.
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // getCount sizes the list to the row count up front.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object returned to Room's pool on every exit path,
      // including when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same as findClientIdFromFindable but against app_registered_services; duplicates, nulls and an
   * empty list behave the same way.
   */
  @Override
  public List<String> findClientIdFromRegistrable(final List<String> serviceTypes) {
    final StringBuilder _stringBuilder = new StringBuilder("SELECT parentId FROM app_registered_services WHERE serviceType IN (");
    final int _inputSize = serviceTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : serviceTypes) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * DISTINCT applies to the (packageName, pkgChangeTime) pair: a package stored under two
   * clientIds with the same change time yields one entry, while rows with times 100 and 200 for
   * one package yield two.
   */
  @Override
  public List<AppPackageDesc> getAllAppPackageDesc() {
    final String _sql = "SELECT DISTINCT packageName,pkgChangeTime FROM app_cloud_config";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<AppPackageDesc> _result = new ArrayList<AppPackageDesc>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppPackageDesc _item;
        _item = new AppPackageDesc();
        if (_cursor.isNull(0)) {
          _item.packageName = null;
        } else {
          _item.packageName = _cursor.getString(0);
        }
        // pkgChangeTime is always written as a long by the insert and update adapters, so it is
        // read without a null check.
        _item.changeTime = _cursor.getLong(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same projection as getAllAppPackageDesc narrowed to one package; an empty list means no row
   * for pkg, and a null pkg always gives an empty list.
   */
  @Override
  public List<AppPackageDesc> getAppConfigByPkg(final String pkg) {
    final String _sql = "SELECT DISTINCT packageName,pkgChangeTime FROM app_cloud_config where packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<AppPackageDesc> _result = new ArrayList<AppPackageDesc>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppPackageDesc _item;
        _item = new AppPackageDesc();
        if (_cursor.isNull(0)) {
          _item.packageName = null;
        } else {
          _item.packageName = _cursor.getString(0);
        }
        _item.changeTime = _cursor.getLong(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads by position: column 0 is action and column 1 is extra, in the order the SELECT names
   * them; every row with the given appid comes back.
   */
  @Override
  public List<AppIntentConfigModel> getAppIntentConfig(final int appid) {
    final String _sql = "SELECT `action`,`extra` FROM app_intent WHERE appid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<AppIntentConfigModel> _result = new ArrayList<AppIntentConfigModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppIntentConfigModel _item;
        _item = new AppIntentConfigModel();
        final String _tmpAction;
        if (_cursor.isNull(0)) {
          _tmpAction = null;
        } else {
          _tmpAction = _cursor.getString(0);
        }
        _item.setAction(_tmpAction);
        final String _tmpExtra;
        if (_cursor.isNull(1)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(1);
        }
        _item.setExtra(_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Yields one entry per distinct (installationCheckup, packageName) pair among the given clients,
   * so a package with checkup on for one client and off for another yields two entries.
   */
  @Override
  public List<Preference> getAppPackageConfig(final Set<String> clientIds) {
    final StringBuilder _stringBuilder = new StringBuilder("SELECT DISTINCT installationCheckup,packageName FROM app_cloud_config WHERE clientId IN (");
    final int _inputSize = clientIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A Set has no guaranteed order, but under IN the binding order does not change which rows
    // match.
    for (String _item : clientIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<Preference> _result = new ArrayList<Preference>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Preference _item_1;
        final boolean _tmpEnabled;
        final int _tmp;
        // The flag comes back as an int; nonzero maps to enabled = true, so the 1 written by the
        // adapters reads as true and 0 as false.
        _tmp = _cursor.getInt(0);
        _tmpEnabled = _tmp != 0;
        final String _tmpValue;
        if (_cursor.isNull(1)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(1);
        }
        _item_1 = new Preference();
        _item_1.enabled = _tmpEnabled;
        // value receives the packageName column.
        _item_1.value = _tmpValue;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the interface's default getAppPackageConfigByAppId inside a transaction, so any reads it
   * makes see the same committed state. The list is assigned inside try and returned only after
   * endTransaction; if the default throws, the exception propagates and nothing is returned.
   */
  @Override
  public List<Preference> getAppPackageConfigByAppId(final int appid) {
    __db.beginTransaction();
    final List<Preference> _result;
    try {
      _result = AppConfigDataDao.super.getAppPackageConfigByAppId(appid);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  /**
   * No DISTINCT here: each row for the package contributes its clientId, and an unknown or null
   * pkg gives an empty list.
   */
  @Override
  public List<String> getClientIdsByPkg(final String pkg) {
    final String _sql = "SELECT clientId FROM app_cloud_config where packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * DISTINCT collapses repeats, so two packages sharing a clientId yield it once; an empty pkgs
   * list gives IN () and an empty result.
   */
  @Override
  public List<String> getClientIdsByPkgs(final List<String> pkgs) {
    final StringBuilder _stringBuilder = new StringBuilder("SELECT DISTINCT clientId FROM app_cloud_config WHERE packageName IN (");
    final int _inputSize = pkgs.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : pkgs) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Delegates to the interface's default getFindableApps within a transaction and returns its list
   * once the transaction has ended.
   */
  @Override
  public List<Integer> getFindableApps(final String clientId) {
    __db.beginTransaction();
    final List<Integer> _result;
    try {
      _result = AppConfigDataDao.super.getFindableApps(clientId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  /**
   * The inner SELECT finds each serviceType the client has as findable, and the outer one returns
   * the appid of each app_intent row with one of those types. If client c has findable types t1
   * and t2, and app_intent maps t1 to 7 and t2 to 9, the result holds 7 and 9 in no fixed order.
   */
  @Override
  public List<Integer> getFindableAppsByClientId(final String clientId) {
    final String _sql = "SELECT appid FROM app_intent WHERE serviceType IN (SELECT serviceType FROM app_findable_services WHERE parentId = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (clientId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clientId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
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
      _statement.release();
    }
  }

  /**
   * DISTINCT leaves one entry per different change time, so more than one entry means the
   * package's rows disagree on pkgChangeTime.
   */
  @Override
  public List<Long> getPkgChangeTime(final String pkg) {
    final String _sql = "SELECT DISTINCT pkgChangeTime FROM app_cloud_config WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
      _statement.release();
    }
  }

  /**
   * Reads every app_intent row; the ServiceEntry constructor takes appid first and serviceType
   * second, the reverse of the SELECT's column order.
   */
  @Override
  public List<ServiceEntry> getServiceConfigList() {
    final String _sql = "SELECT serviceType,appid FROM app_intent";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<ServiceEntry> _result = new ArrayList<ServiceEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ServiceEntry _item;
        final String _tmpServiceType;
        if (_cursor.isNull(0)) {
          _tmpServiceType = null;
        } else {
          _tmpServiceType = _cursor.getString(0);
        }
        final int _tmpAppid;
        _tmpAppid = _cursor.getInt(1);
        _item = new ServiceEntry(_tmpAppid, _tmpServiceType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists every serviceType mapped to the given appid; the int appid is widened to a long for
   * binding.
   */
  @Override
  public List<String> getServiceTypeByAppId(final int appid) {
    final String _sql = "SELECT serviceType FROM app_intent WHERE appid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Distinct signatures of the package; more than one entry means its rows carry different
   * signatures, and a NULL signature comes back as a null entry.
   */
  @Override
  public List<String> getSignatureByPkg(final String pkg) {
    final String _sql = "SELECT DISTINCT signature FROM app_cloud_config WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Only the first row is read; null comes back when no row has this serviceType, which is always
   * the case for a null serviceType.
   */
  @Override
  public AppIntent queryAppIntent(final String serviceType) {
    final String _sql = "SELECT * FROM app_intent WHERE serviceType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (serviceType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serviceType);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // With SELECT * the column positions are not fixed by this code, so each index is looked up
      // by name once, before rows are read.
      final int _cursorIndexOfServiceType = CursorHelper.getColumnIndex(_cursor, "serviceType");
      final int _cursorIndexOfAppid = CursorHelper.getColumnIndex(_cursor, "appid");
      final int _cursorIndexOfAction = CursorHelper.getColumnIndex(_cursor, "action");
      final int _cursorIndexOfExtra = CursorHelper.getColumnIndex(_cursor, "extra");
      final AppIntent _result;
      if(_cursor.moveToFirst()) {
        final String _tmpServiceType;
        if (_cursor.isNull(_cursorIndexOfServiceType)) {
          _tmpServiceType = null;
        } else {
          _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
        }
        // serviceType goes through the constructor and the other fields through setters.
        _result = new AppIntent(_tmpServiceType);
        final int _tmpAppid;
        _tmpAppid = _cursor.getInt(_cursorIndexOfAppid);
        _result.setAppid(_tmpAppid);
        final String _tmpAction;
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmpAction = null;
        } else {
          _tmpAction = _cursor.getString(_cursorIndexOfAction);
        }
        _result.setAction(_tmpAction);
        final String _tmpExtra;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        }
        _result.setExtra(_tmpExtra);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns each block-list row whose inclusive ranges hold both versions: the IDM version must
   * lie within minIdmVersion to maxIdmVersion, and the ROM version within minRomVersion to
   * maxRomVersion.
   */
  @Override
  public List<IDMBlockListConfig> queryBlockListConfigs(final long idmVersion, final long romVersion) {
    // The four placeholders run idm, idm, rom, rom, matching the binds below. For example,
    // idmVersion 5 and romVersion 10 match a row with IDM range 3 to 5 and ROM range 10 to 20,
    // since both ends are inclusive, but not a row whose IDM range is 6 to 8.
    final String _sql = "SELECT * FROM block_list_config WHERE (? >= minIdmVersion AND ? <= maxIdmVersion)AND (? >= minRomVersion AND ? <= maxRomVersion)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idmVersion);
    _argIndex = 2;
    _statement.bindLong(_argIndex, idmVersion);
    _argIndex = 3;
    _statement.bindLong(_argIndex, romVersion);
    _argIndex = 4;
    _statement.bindLong(_argIndex, romVersion);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfMinRomVersion = CursorHelper.getColumnIndex(_cursor, "minRomVersion");
      final int _cursorIndexOfMaxRomVersion = CursorHelper.getColumnIndex(_cursor, "maxRomVersion");
      final int _cursorIndexOfMinIdmVersion = CursorHelper.getColumnIndex(_cursor, "minIdmVersion");
      final int _cursorIndexOfMaxIdmVersion = CursorHelper.getColumnIndex(_cursor, "maxIdmVersion");
      final int _cursorIndexOfClientId = CursorHelper.getColumnIndex(_cursor, "clientId");
      final int _cursorIndexOfServiceType = CursorHelper.getColumnIndex(_cursor, "serviceType");
      final int _cursorIndexOfBlockInterfaces = CursorHelper.getColumnIndex(_cursor, "blockInterfaces");
      final List<IDMBlockListConfig> _result = new ArrayList<IDMBlockListConfig>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IDMBlockListConfig _item;
        final String _tmpClientId;
        if (_cursor.isNull(_cursorIndexOfClientId)) {
          _tmpClientId = null;
        } else {
          _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
        }
        final String _tmpServiceType;
        if (_cursor.isNull(_cursorIndexOfServiceType)) {
          _tmpServiceType = null;
        } else {
          _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
        }
        final String _tmpBlockInterfaces;
        if (_cursor.isNull(_cursorIndexOfBlockInterfaces)) {
          _tmpBlockInterfaces = null;
        } else {
          _tmpBlockInterfaces = _cursor.getString(_cursorIndexOfBlockInterfaces);
        }
        // clientId, serviceType and blockInterfaces go through the constructor; the four bounds
        // are set afterwards from their own columns.
        _item = new IDMBlockListConfig(_tmpClientId,_tmpServiceType,_tmpBlockInterfaces);
        _item.setMinRomVersion(_cursor.getLong(_cursorIndexOfMinRomVersion));
        _item.setMaxRomVersion(_cursor.getLong(_cursorIndexOfMaxRomVersion));
        _item.setMinIdmVersion(_cursor.getLong(_cursorIndexOfMinIdmVersion));
        _item.setMaxIdmVersion(_cursor.getLong(_cursorIndexOfMaxIdmVersion));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads package, signature, online flag and change time for one client. Only the first row is
   * used; with no ORDER BY, SQLite decides which row comes first when the client has several
   * packages. Returns null when no row matches.
   */
  @Override
  public AppClientDesc queryClientDesc(final String clientId) {
    final String _sql = "SELECT packageName,signature,online,changeTime FROM app_cloud_config where clientId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (clientId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clientId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final AppClientDesc _result;
      if(_cursor.moveToFirst()) {
        final String _tmpPackageName;
        if (_cursor.isNull(0)) {
          _tmpPackageName = null;
        } else {
          _tmpPackageName = _cursor.getString(0);
        }
        final String _tmpSignature;
        if (_cursor.isNull(1)) {
          _tmpSignature = null;
        } else {
          _tmpSignature = _cursor.getString(1);
        }
        _result = new AppClientDesc(_tmpPackageName,_tmpSignature);
        // online and changeTime are public fields set after construction; the constructor takes
        // only package name and signature.
        _result.online = _cursor.getInt(2);
        _result.changeTime = _cursor.getLong(3);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all findable services with the given parentId; the id is read as a nullable Long, and
   * the actions string is turned back into a list.
   */
  @Override
  public List<AppFindableService> queryFindableServices(final String parentId) {
    final String _sql = "SELECT * FROM app_findable_services where parentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorHelper.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfServiceType = CursorHelper.getColumnIndex(_cursor, "serviceType");
      final int _cursorIndexOfParentId = CursorHelper.getColumnIndex(_cursor, "parentId");
      final int _cursorIndexOfActions = CursorHelper.getColumnIndex(_cursor, "actions");
      final List<AppFindableService> _result = new ArrayList<AppFindableService>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppFindableService _item;
        final String _tmpServiceType;
        if (_cursor.isNull(_cursorIndexOfServiceType)) {
          _tmpServiceType = null;
        } else {
          _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
        }
        _item = new AppFindableService(_tmpServiceType);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        }
        _item.setParentId(_tmpParentId);
        final List<String> _tmpActions;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfActions)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfActions);
        }
        // revert receives null when the column holds NULL; what it returns then is up to
        // ActionConverter.
        _tmpActions = ActionConverter.revert(_tmp);
        _item.setActions(_tmpActions);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Mirror of queryFindableServices for app_registered_services, built the same way field by
   * field.
   */
  @Override
  public List<AppRegisteredService> queryRegisteredServices(final String parentId) {
    final String _sql = "SELECT * FROM app_registered_services where parentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorHelper.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfServiceType = CursorHelper.getColumnIndex(_cursor, "serviceType");
      final int _cursorIndexOfParentId = CursorHelper.getColumnIndex(_cursor, "parentId");
      final int _cursorIndexOfActions = CursorHelper.getColumnIndex(_cursor, "actions");
      final List<AppRegisteredService> _result = new ArrayList<AppRegisteredService>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppRegisteredService _item;
        final String _tmpServiceType;
        if (_cursor.isNull(_cursorIndexOfServiceType)) {
          _tmpServiceType = null;
        } else {
          _tmpServiceType = _cursor.getString(_cursorIndexOfServiceType);
        }
        _item = new AppRegisteredService(_tmpServiceType);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        }
        _item.setParentId(_tmpParentId);
        final List<String> _tmpActions;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfActions)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfActions);
        }
        _tmpActions = ActionConverter.revert(_tmp);
        _item.setActions(_tmpActions);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the interface's default updateBlockList in one transaction; if it throws, endTransaction
   * rolls back every change it made and leaves the block list as it was.
   */
  @Override
  public void updateBlockList(final List<IDMBlockListConfig> configs) {
    __db.beginTransaction();
    try {
      AppConfigDataDao.super.updateBlockList(configs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the default updateConfigsByPkg with both configs and intents inside one transaction, so
   * the changes to every table it touches land together or not at all.
   */
  @Override
  public void updateConfigsByPkg(final List<AppServicesConfig> configs, final List<AppIntent> intents) {
    __db.beginTransaction();
    try {
      AppConfigDataDao.super.updateConfigsByPkg(configs, intents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transactional wrapping for the default updateConfigsByPkgs.
   */
  @Override
  public void updateConfigsByPkgs(final List<AppServicesConfig> configs, final List<AppIntent> intents) {
    __db.beginTransaction();
    try {
      AppConfigDataDao.super.updateConfigsByPkgs(configs, intents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
