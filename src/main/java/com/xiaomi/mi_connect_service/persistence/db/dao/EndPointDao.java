/*
 * Room implements this interface as queries on the endPoints table. Inserts replace a row whose
 * key conflicts, and reads select by id, by both idHash and localUidHash, or every row of one
 * localUidHash.
 */
package com.xiaomi.mi_connect_service.persistence.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.endpoint2.EndPointEntity;

@Dao
public interface EndPointDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(EndPointEntity endPoint);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<EndPointEntity> endPoint);

    @Delete
    void deleteEndPoint(EndPointEntity endPoint);

    @Query("select * from endPoints where idHash = :idHash and localUidHash =:localUidHash")
    EndPointEntity loadEndPoint(byte[] idHash, byte[] localUidHash);

    @Query("select * from endPoints where id = :id")
    EndPointEntity loadEndPointById(int id);

    @Query("SELECT * FROM endPoints where localUidHash = :localUidHash")
    List<EndPointEntity> loadAllEndPoints(byte[] localUidHash);

    /**
     * Clears ltk and ltkValidityPeriod and sets serviceSecurityType to 0 on each row with the
     * given type, so passing 0 would only null the two ltk columns.
     */
    @Query("update endPoints set ltk = null, serviceSecurityType = 0, ltkValidityPeriod = null where serviceSecurityType = :serviceSecurityType")
    void refreshEndpointLTK(int serviceSecurityType);
}
