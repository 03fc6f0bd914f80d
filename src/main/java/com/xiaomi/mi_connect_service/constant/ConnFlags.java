/*
 * Static helpers over connection bit flags.
 */
package com.xiaomi.mi_connect_service.constant;

public final class ConnFlags {
    public static int flagMode;

    public static int normalizeFlags(int flags) {
        if ((flags & 1) == 1) {
            // -193 is ~192, so this clears bits 64 and 128.
            flags &= -193;
        }
        // Both bits set collapse into bit 1: 192 becomes 1.
        return ((flags & 64) == 64 && (flags & 128) == 128) ? (flags & -193) | 1 : flags;
    }

    public static boolean hasCommonFlag(int flags, int otherFlags, int mask) {
        // True when both values have some bit inside mask, not necessarily the same one: 64 and
        // 128 under mask 192 give true.
        return ((flags & mask) == 0 || (otherFlags & mask) == 0) ? false : true;
    }
}
