/*
 * Room implements this interface over the p2pConfig table; insert replaces a row with a
 * conflicting key, and loadEndPoint reads one row by its TVgo column.
 */
package com.xiaomi.mi_connect_service.persistence.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.endpoint2.P2pConfig;

@Dao
public interface P2PConfigDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(P2pConfig p2pConfig);

    @Delete
    void deleteP2pConfig(P2pConfig p2pConfig);

    @Query("select * from p2pConfig where TVgo = :tvgo")
    P2pConfig loadEndPoint(String tvgo);
}
