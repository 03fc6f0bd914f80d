/*
 * Room entity for one block-list rule: the interfaces of a service type that are blocked for a
 * client while the ROM and IDM versions lie within given bounds. Every column belongs to the
 * primary key, so a rule is a separate row whenever any bound or string differs. ConverterUtil
 * builds one row for each combination of ROM and IDM range in a block-list model.
 */
package com.xiaomi.idm.security.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

@Entity(tableName = "block_list_config",
        indices = {@Index(value = {
                "minRomVersion",
                "maxRomVersion",
                "minIdmVersion",
                "maxIdmVersion",
                "clientId",
                "serviceType",
                "blockInterfaces"}, unique = true)},
        primaryKeys = {
                "minRomVersion",
                "maxRomVersion",
                "minIdmVersion",
                "maxIdmVersion",
                "clientId",
                "serviceType",
                "blockInterfaces"}
)
public class IDMBlockListConfig {

    // Bounds hold versions encoded by ConverterUtil.getVersion, e.g. 12.5.3 as 12005003; a missing
    // minimum is 0 or -1, and a missing maximum is the largest long for ROM or the largest int for
    // IDM.
    private long minRomVersion;
    private long maxRomVersion;
    private long minIdmVersion;
    private long maxIdmVersion;
    @NonNull
    private String clientId;
    @NonNull
    private String serviceType;
    @NonNull
    private String blockInterfaces; //use . split interfaces

    // The version bounds start at 0 until set; the three strings are key columns and must not be
    // null.
    public IDMBlockListConfig(@NonNull String clientId,
                              @NonNull String serviceType,
                              @NonNull String blockInterfaces) {
        this.clientId = clientId;
        this.serviceType = serviceType;
        this.blockInterfaces = blockInterfaces;
    }

    @NonNull
    public String getBlockInterfaces() {
        return blockInterfaces;
    }

    @NonNull
    public String getClientId() {
        return clientId;
    }

    public long getMaxIdmVersion() {
        return maxIdmVersion;
    }

    public long getMaxRomVersion() {
        return maxRomVersion;
    }

    public long getMinIdmVersion() {
        return minIdmVersion;
    }

    public long getMinRomVersion() {
        return minRomVersion;
    }

    @NonNull
    public String getServiceType() {
        return serviceType;
    }

    public void setBlockInterfaces(@NonNull String blockInterfaces) {
        this.blockInterfaces = blockInterfaces;
    }

    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;
    }

    public void setMaxIdmVersion(long maxIdmVersion) {
        this.maxIdmVersion = maxIdmVersion;
    }

    public void setMaxRomVersion(long maxRomVersion) {
        this.maxRomVersion = maxRomVersion;
    }

    public void setMinIdmVersion(long minIdmVersion) {
        this.minIdmVersion = minIdmVersion;
    }

    public void setMinRomVersion(long minRomVersion) {
        this.minRomVersion = minRomVersion;
    }

    public void setServiceType(@NonNull String serviceType) {
        this.serviceType = serviceType;
    }
}
