/*
 * Builds service UUIDs from numeric slots with BleUuidUtils.buildFfffUuid. Some are static
 * constants made when the class initializes, and others are made on demand per app id. The
 * on-demand lookups depend on the shared IdmCloudManager. Before its initialized flag is set, they
 * build a UUID or check a fixed range directly. Afterwards, they use its cache and its app id
 * check.
 */
package com.xiaomi.mi_connect_service.constant;

import java.util.UUID;

import app.ble3.BleUuidUtils;
import app.ble3.Logger2;
import app.discovery.config.IdmCloudManager;

public final class ServiceUuids {
    @Deprecated
    public static final UUID uuidSlot1 = BleUuidUtils.buildFfffUuid(1);
    @Deprecated
    public static final UUID uuidSlot2 = BleUuidUtils.buildFfffUuid(2);
    @Deprecated
    public static final UUID uuidSlot3 = BleUuidUtils.buildFfffUuid(3);
    @Deprecated
    public static final UUID uuidSlot62 = BleUuidUtils.buildFfffUuid(62);
    @Deprecated
    public static final UUID uuidSlot63 = BleUuidUtils.buildFfffUuid(63);

    public static final UUID uuidSlot16378 = BleUuidUtils.buildFfffUuid(16378);

    public static final UUID uuidSlot16375 = BleUuidUtils.buildFfffUuid(16375);
    public static final UUID uuidSlot16381 = BleUuidUtils.buildFfffUuid(16381);
    @Deprecated

    public static final UUID uuidSlot16379;
    @Deprecated

    public static final UUID uuidSlot16377;
    @Deprecated

    public static final UUID uuidSlot16376;
    @Deprecated

    public static final UUID uuidSlot16382;
    @Deprecated

    public static final UUID uuidSlot16383;

    static {
        BleUuidUtils.buildFfffUuid(16380);
        // The final fields declared without an initializer get their values here, after the
        // initialized fields above, and each must be assigned exactly once.
        uuidSlot16379 = BleUuidUtils.buildFfffUuid(16379);
        uuidSlot16377 = BleUuidUtils.buildFfffUuid(16377);
        uuidSlot16376 = BleUuidUtils.buildFfffUuid(16376);
        uuidSlot16382 = BleUuidUtils.buildFfffUuid(16382);
        uuidSlot16383 = BleUuidUtils.buildFfffUuid(16383);
    }

    /**
     * Before apps are loaded, a new UUID is built on every call and never cached. Afterwards, each
     * app id's UUID is stored once in manager.cache.
     */
    public static UUID getUuid(int appId) {
        IdmCloudManager manager = IdmCloudManager.Holder.INSTANCE;
        if (!manager.initialized) {
            Logger2.warn("ConfigMgr", "get uuid before apps loaded");
            return BleUuidUtils.buildFfffUuid(appId);
        }
        UUID uuid;
        // Cache one UUID per app id once the apps are loaded
        synchronized (manager) {
            // The check and the put share one lock, so concurrent callers here for a new app id
            // store a single UUID.
            if (manager.cache.containsKey(appId)) {
                uuid = (UUID) manager.cache.get(appId);
            } else {
                uuid = BleUuidUtils.buildFfffUuid(appId);
                manager.cache.put(appId, uuid);
            }
        }
        return uuid;
    }

    public static boolean isSupportedUuid(int appId) {
        IdmCloudManager manager = IdmCloudManager.Holder.INSTANCE;
        if (!manager.initialized) {
            Logger2.warn("ConfigMgr", "api invokes before apps loaded");
            // The range is inclusive: 0 and 16383 give false, and 1 and 16382 give true.
            return appId >= 1 && appId <= 16382;
        }
        return manager.isValidAppId(appId);
    }

}
