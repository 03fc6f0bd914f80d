/*
 * Room data-access interface for the apmsettings table. Insert replaces any row whose primary key
 * already exists, while update and delete match rows by primary key. The two queries return either
 * every row or only the rows matching both name and attr.
 */
package com.xiaomi.mi_connect_apm.dbm;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import apm.settings.ApmSettingData;

@Dao
public interface ApmSettingDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ApmSettingData... data);

    @Update
    void update(ApmSettingData... data);

    @Delete
    void delete(List<ApmSettingData> data);

    @Query("SELECT * FROM apmsettings")
    List<ApmSettingData> getAllApmSettingDatas();

    /**
     * The mark parameter binds to the name column. An empty list means no row has both values.
     */
    @Query("SELECT * FROM apmsettings where name = :mark and attr = :attr")
    List<ApmSettingData> queryResultWithMarkAndAttr(String mark, String attr);

}
