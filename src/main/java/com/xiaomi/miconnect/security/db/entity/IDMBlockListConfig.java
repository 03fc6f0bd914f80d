/*
 * Room entity for block_list_config; each row blocks the interfaces in blockInterfaces for one
 * clientId and serviceType within a ROM version range and an IDM version range. All seven columns
 * together form the primary key, so the same client, service and interfaces appear once per
 * distinct pair of ranges, as ConverterUtil.blockListModelToConfig produces them. Bounds are longs
 * in the getVersion encoding, major * 1000000 + minor * 1000 + patch.
 */
package com.xiaomi.miconnect.security.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

@Entity(tableName = "block_list_config",
        primaryKeys = {
                "minRomVersion",
                "maxRomVersion",
                "minIdmVersion",
                "maxIdmVersion",
                "clientId",
                "serviceType",
                "blockInterfaces"},
        indices = {@Index(value = {
                "minRomVersion",
                "maxRomVersion",
                "minIdmVersion",
                "maxIdmVersion",
                "clientId",
                "serviceType",
                "blockInterfaces"}, unique = true)})
public class IDMBlockListConfig {
    /**
     * minRomVersion, lowest ROM version the entry applies to.
     */
    private long minRomVersion;

    /**
     * maxRomVersion, highest ROM version the entry applies to.
     */
    private long maxRomVersion;

    /**
     * minIdmVersion, lowest IDM version the entry applies to.
     */
    private long minIdmVersion;

    /**
     * maxIdmVersion, highest IDM version the entry applies to.
     */
    private long maxIdmVersion;

    // The three strings are non-null primary key columns; ConverterUtil turns missing ids into ""
    // to satisfy this.
    @NonNull
    private String clientId;

    @NonNull
    private String serviceType;

    // The block list with a dot after each entry, such as "open.send.", or "" when the list was
    // absent.
    @NonNull
    private String blockInterfaces;

    public IDMBlockListConfig(@NonNull String clientId, @NonNull String serviceType,
                              @NonNull String blockInterfaces) {
        this.clientId = clientId;
        this.serviceType = serviceType;
        this.blockInterfaces = blockInterfaces;
    }

    @NonNull
    public String getBlockInterfaces() {
        return this.blockInterfaces;
    }

    @NonNull
    public String getClientId() {
        return this.clientId;
    }

    public long getMaxIdmVersion() {
        return this.maxIdmVersion;
    }

    public long getMaxRomVersion() {
        return this.maxRomVersion;
    }

    public long getMinIdmVersion() {
        return this.minIdmVersion;
    }

    public long getMinRomVersion() {
        return this.minRomVersion;
    }

    @NonNull
    public String getServiceType() {
        return this.serviceType;
    }

    public void setBlockInterfaces(@NonNull String blockInterfaces) {
        this.blockInterfaces = blockInterfaces;
    }

    public void setClientId(@NonNull String clientId) {
        this.clientId = clientId;
    }

    // ConverterUtil passes 2147483647 here for an unbounded IDM range, while an unbounded ROM
    // range gets Long.MAX_VALUE.
    public void setMaxIdmVersion(long maxIdmVersion) {
        this.maxIdmVersion = maxIdmVersion;
    }

    public void setMaxRomVersion(long maxRomVersion) {
        this.maxRomVersion = maxRomVersion;
    }

    public void setMinIdmVersion(long minIdmVersion) {
        this.minIdmVersion = minIdmVersion;
    }

    // 0 means no lower bound, while -1 comes from a min string that getVersion could not read as a
    // version.
    public void setMinRomVersion(long minRomVersion) {
        this.minRomVersion = minRomVersion;
    }

    public void setServiceType(@NonNull String serviceType) {
        this.serviceType = serviceType;
    }
}
