/*
 * Bit-flag helpers for runtime state, with FETCH_CERT as bit 0 and LOGIN_ACCOUNT as bit 1. The
 * static methods test, add, remove, combine and split masks and render them as bracketed name
 * lists.
 */
package com.xiaomi.continuity.netbus;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class RuntimeStateMask {

    @IntDef({NONE, FETCH_CERT, LOGIN_ACCOUNT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RuntimeStateMasks {
    }

    public static final int NONE = 0;
    public static final int FETCH_CERT = 1;
    public static final int LOGIN_ACCOUNT = 1 << 1;
    private static final int RUNTIME_STATE_MASK = FETCH_CERT | LOGIN_ACCOUNT;


    public static boolean hasType(int oriMask, @RuntimeStateMask.RuntimeStateMasks int target) {
        // True when any bit of target is set in oriMask; a target of NONE always gives false.
        return (oriMask & target) != 0;
    }

    /**
     * Example: appendType(FETCH_CERT, LOGIN_ACCOUNT) gives 3; a null or empty list leaves oriMask
     * unchanged.
     */
    public static int appendType(int oriMask, @RuntimeStateMask.RuntimeStateMasks int... maskList) {
        return oriMask | mergeType(maskList);
    }

    /**
     * Clears every listed bit, so subtractType(3, FETCH_CERT) gives 2; clearing bits that are not
     * set has no effect.
     */
    public static int subtractType(int oriMask, @RuntimeStateMask.RuntimeStateMasks int... maskList) {
        return oriMask & (~mergeType(maskList));
    }


    /**
     * Null or empty input gives 0, i.e. NONE; duplicates are harmless because OR is idempotent.
     */
    public static int mergeType(@RuntimeStateMask.RuntimeStateMasks int... maskList) {
        int mask = 0;
        if ((maskList == null) || (maskList.length == 0)) {
            return mask;
        }

        for (int maskV : maskList) {
            mask |= maskV;
        }
        return mask;
    }

    /**
     * Relies on auto-unboxing, so a null Integer throws NullPointerException.
     */
    public static int unboxValue(Integer integer) {
        return integer;
    }

    /**
     * Tests bits 0 up to MAX_RUNTIME_STATE-1, stopping early once the bit value exceeds the mask.
     * So 3 gives {1, 2}, while 0 or any negative mask gives an empty array. 4 also gives an empty
     * array, since only two bits are checked.
     */
    public static @NonNull
    int[] unmergeType(int mask) {
        List<Integer> unmergeBits = new ArrayList<>();
        int i = 0;
        int t = 0;
        for (; i < MAX_RUNTIME_STATE; i++) {
            t = 1 << i;
            if (t > mask) {
                break;
            }
            if ((t & mask) == t) {
                unmergeBits.add(t);
            }
        }

        return unmergeBits.isEmpty() ? new int[]{} : unmergeBits.stream().mapToInt(new RuntimeStateMaskFunction()).toArray();
    }

    public static @NonNull
    String getString(@RuntimeStateMasks int mask) {
        return getString(unmergeType(mask));
    }

    /**
     * Null or empty input gives an empty string. Otherwise names are joined with commas inside
     * brackets, e.g. {1, 2} gives [FETCH-CERT,LOGIN-ACCOUNT], with setLength dropping the trailing
     * comma.
     */
    public static @NonNull
    String getString(@Nullable @RuntimeStateMasks int[] maskList) {
        if ((maskList == null) || (maskList.length == 0)) {
            return "";
        }

        StringBuilder sb = new StringBuilder("[");
        for (@RuntimeStateMasks int mask : maskList) {
            sb.append(name(mask));
            sb.append(",");
        }
        sb.setLength(sb.length() - 1);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Names only single known bits. Bits outside FETCH_CERT|LOGIN_ACCOUNT, NONE, and a combined
     * mask such as 3 all give UNKNOWN.
     */
    public static @NonNull
    String name(@RuntimeStateMasks int mask) {
        if ((RUNTIME_STATE_MASK & mask) != mask) {
            return "UNKNOWN";
        }
        switch (mask) {
            case FETCH_CERT:
                return "FETCH-CERT";
            case LOGIN_ACCOUNT:
                return "LOGIN-ACCOUNT";
            case NONE:
            default:
                return "UNKNOWN";
        }

    }

    /**
     * Number of bits unmergeType scans, one per flag above NONE.
     */
    private static final int MAX_RUNTIME_STATE = 2;
}
