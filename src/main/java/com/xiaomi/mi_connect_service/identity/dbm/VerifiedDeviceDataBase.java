/*
 * Declares the Room database that holds the verifiedDevices table of VerifiedDeviceData rows and
 * hands out one shared instance per process, from which callers get the DAO.
 */
package com.xiaomi.mi_connect_service.identity.dbm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import device.VerifiedDeviceData;


import androidx.sqlite.db.SupportSQLiteOpenHelper;

@Database(entities = {VerifiedDeviceData.class}, exportSchema = false, version = 1)
public abstract class VerifiedDeviceDataBase extends RoomDatabase {
  private static final String DB_NAME = "verifiedDevice.db";
  private static volatile VerifiedDeviceDataBase instance;

  public static VerifiedDeviceDataBase getInstance(Context context) {
    // Double-checked locking on the volatile field builds the database at most once; the
    // application context is used so the singleton holds no shorter-lived context.
    if (instance == null) {
      synchronized (VerifiedDeviceDataBase.class) {
        if (instance == null) {
          instance = create(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  private static VerifiedDeviceDataBase create(Context context) {
    // Room.databaseBuilder instantiates the VerifiedDeviceDataBase_Impl subclass at run time.
    return Room.databaseBuilder(context, VerifiedDeviceDataBase.class, DB_NAME).build();
  }

  @NonNull
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    return null;
  }

  @Override
  public void clearAllTables() {}

  @NonNull
  @Override
  public InvalidationTracker createInvalidationTracker() {
    return null;
  }

  public abstract VerifiedDeviceDataDao getVerifiedDeviceDataDao();
}
