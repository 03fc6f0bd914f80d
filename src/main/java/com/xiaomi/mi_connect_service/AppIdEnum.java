/*
 * Registry of app identities, each pairing a numeric app id with a service UUID taken from
 * ServiceUuids. The two valueOf overloads look up a constant by id or by UUID, and any unmatched
 * input resolves to ILLEGAL. parse2IntArray flattens a set of constants into their ids. The
 * numeric valueOf overloads the enum's built-in valueOf(String), which still looks up constants by
 * name.
 */
package com.xiaomi.mi_connect_service;

import com.xiaomi.mi_connect_service.constant.ServiceUuids;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * This enumeration is to be deprecated!
 *
 */
@Deprecated
public enum AppIdEnum {
    MI_SHARE(1, ServiceUuids.uuidSlot1),
    MI_PLAY(2, ServiceUuids.uuidSlot2),
    MI_ACCOUNT(62, ServiceUuids.uuidSlot62),
    MI_MIRROR(3, ServiceUuids.uuidSlot3),
    MI_MOVER(63, ServiceUuids.uuidSlot63),
    MI_TEST(16382, ServiceUuids.uuidSlot16382),

    /**
     * In decimal, the hex ids are 0x3FFA = 16378, 0x3FFD = 16381, 0x3FFB = 16379, 0x3FF9 = 16377,
     * 0x3FF8 = 16376, 0x3FF7 = 16375 and 0x3fff = 16383, matching the slot numbers in the UUID
     * names.
     */
    MI_TAP(0x3FFA, ServiceUuids.uuidSlot16378),
    MI_REMOTE_CONTROLLER(0x3FFD, ServiceUuids.uuidSlot16381),
    MI_VOIP(0x3FFB, ServiceUuids.uuidSlot16379),
    MI_VIDEO_RELAY(0x3FF9, ServiceUuids.uuidSlot16377),
    MI_WATCH_CAMERA(0x3FF8, ServiceUuids.uuidSlot16376),
    MI_SMART_HOME_OT(0x3FF7, ServiceUuids.uuidSlot16375),

    ILLEGAL(0x3fff, ServiceUuids.uuidSlot16383);

    private int appId;
    private UUID uuid;

    /**
     * Each listed id returns its constant; anything else, such as 0 or 16383, returns ILLEGAL.
     * Adding a constant needs a matching branch here, or its id will resolve to ILLEGAL.
     */
    public static AppIdEnum valueOf(int appId) {
        if (appId == 1)
            return MI_SHARE;

        if (appId == 2)
            return MI_PLAY;

        if (appId == 62)
            return MI_ACCOUNT;

        if (appId == 63)
            return MI_MOVER;

        if (appId == 16382)
            return MI_TEST;

        if (appId == 3)
            return MI_MIRROR;

        if (appId == 16381)
            return MI_REMOTE_CONTROLLER;

        if (appId == 16379)
            return MI_VOIP;

        if (appId == 16377)
            return MI_VIDEO_RELAY;

        if (appId == 16378)
            return MI_TAP;

        if (appId == 16376)
            return MI_WATCH_CAMERA;

        if (appId == 16375)
            return MI_SMART_HOME_OT;

        return ILLEGAL;
    }

    /**
     * The comparison uses ==, so only the exact UUID objects held in ServiceUuids match. An equal
     * UUID built elsewhere, for example parsed from a string, returns ILLEGAL.
     */
    public static AppIdEnum valueOf(UUID uuid) {
        if (uuid == ServiceUuids.uuidSlot1)
            return MI_SHARE;

        if (uuid == ServiceUuids.uuidSlot2)
            return MI_PLAY;

        if (uuid == ServiceUuids.uuidSlot62)
            return MI_ACCOUNT;

        if (uuid == ServiceUuids.uuidSlot63)
            return MI_MOVER;

        if (uuid == ServiceUuids.uuidSlot3)
            return MI_MIRROR;

        if (uuid == ServiceUuids.uuidSlot16382)
            return MI_TEST;

        if (uuid == ServiceUuids.uuidSlot16381)
            return MI_REMOTE_CONTROLLER;

        if (uuid == ServiceUuids.uuidSlot16379)
            return MI_VOIP;

        if (uuid == ServiceUuids.uuidSlot16377)
            return MI_VIDEO_RELAY;

        if (uuid == ServiceUuids.uuidSlot16378)
            return MI_TAP;

        if (uuid == ServiceUuids.uuidSlot16376)
            return MI_WATCH_CAMERA;

        if (uuid == ServiceUuids.uuidSlot16375)
            return MI_SMART_HOME_OT;

        return ILLEGAL;
    }

    private AppIdEnum(int appId, UUID uuid) {
        this.appId = appId;
        this.uuid = uuid;
    }

    public int getAppId() {
        return appId;
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * A null set gives an empty array. Otherwise ids appear in the set's iteration order; for
     * example, {MI_SHARE, MI_TAP} yields [1, 16378] in whatever order the set returns them.
     */
    public static int[] parse2IntArray(Set<AppIdEnum> appIdSet) {
        if (appIdSet == null) {
            return new int[0];
        }
        int[] intArray = new int[appIdSet.size()];
        int count = 0;
        Iterator<AppIdEnum> iterator = appIdSet.iterator();
        while (iterator.hasNext()) {
            intArray[count] = iterator.next().getAppId();
            ++count;
        }
        return intArray;
    }

}
