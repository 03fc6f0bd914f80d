/*
 * Small identity helpers for the current user id and name-based UUIDs.
 */
package com.xiaomi.continuity.util;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.ReflectUtil;

import java.util.UUID;

public class UidUtil {
    public static int myUserId() {
        return ((Integer) ReflectUtil.callObjectMethod(android.os.Process.myUserHandle(), "getIdentifier", Integer.valueOf(android.os.Process.myUid() / 100000))).intValue();
    }

    public static String nameUUIDFromBytes(@NonNull String name) {
        // The same name always yields the same type 3 UUID; getBytes uses the platform default
        // charset.
        return UUID.nameUUIDFromBytes((name).getBytes()).toString();
    }
}
