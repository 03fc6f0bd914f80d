/*
 * Declares the Room data-access methods for the verifiedDevices table: batch insert, update and
 * delete of VerifiedDeviceData rows, reading all rows, and lookup by account hash together with
 * long id hash.
 */
package com.xiaomi.mi_connect_service.identity.dbm;

import android.database.sqlite.SQLiteException;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import device.VerifiedDeviceData;

import java.util.List;

@Dao
public interface VerifiedDeviceDataDao {

  /**
   * REPLACE makes an insert whose primary key already exists overwrite that row instead of
   * failing.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(VerifiedDeviceData... verifiedDeviceDatas) throws SQLiteException;

  @Update
  void update(VerifiedDeviceData... verifiedDeviceDatas) throws SQLiteException;

  @Delete
  void delete(List<VerifiedDeviceData> verifiedDeviceDatas) throws SQLiteException;

  @Query("SELECT * FROM verifiedDevices")
  List<VerifiedDeviceData> getAllVerifiedDeviceDatas() throws SQLiteException;

  /**
   * Both BLOB columns must equal the given arrays byte for byte; a null argument matches no row,
   * since = never matches NULL in SQL.
   */
  @Query(
      "SELECT * FROM verifiedDevices where miAccountHash = :miAccountHash and idHashLong ="
          + " :idHashLong")
  List<VerifiedDeviceData> getVerifiedDeviceData(byte[] miAccountHash, byte[] idHashLong)
      throws SQLiteException;
}
