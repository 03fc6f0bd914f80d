/*
 * Wraps a long bit mask in a mutable object whose setFlag and clearFlag change it in place and
 * return the same instance, so calls can be chained. Static helpers test, combine and split int or
 * long masks without an object, and applyAll hands each single bit of a mask to a callback, lowest
 * bit first.
 */
package com.xiaomi.continuity.util;

import java.util.function.Function;

public class XmFlag {

    /**
     * Every bit is set, and as a long argument it widens to -1L, so applyAll visits all 64 bits.
     */
    public static final int FLAG_ALL = -1;

    private long mVal;

    public static XmFlag of(long val) {
        return new XmFlag(val);
    }

    public XmFlag(long val) {
        this.mVal = val;
    }

    public XmFlag setFlag(long flag) {
        mVal = mVal | flag;
        return this;
    }

    public XmFlag clearFlag(long flag) {
        mVal = mVal & ~flag;
        return this;
    }

    public boolean hasFlag(long flag) {
        return (mVal & flag) != 0;
    }

    /**
     * Keeps only the low 32 bits, so any flag above bit 31 is lost.
     */
    public int toInt() {
        return (int) mVal;
    }

    public long toLong() {
        return mVal;
    }

    /**
     * Sums the callback's results only when they are Integer and ignores other result types; e.g.
     * flags 0b1010 calls op with 2, then with 8.
     */
    public static <R> int applyAll(long flags, Function<Long, R> op) {
        int count = 0;
        long targetFlags = flags;
        // A value with bit 63 set is negative, so the loop tests for any remaining bit, e.g. FLAG_ALL
        // widened to -1L.
        while (targetFlags != 0) {
            // lowest set bit
            long single = targetFlags & ~((targetFlags - 1) & targetFlags);
            targetFlags = targetFlags & (~single);
            R res = op.apply(single);
            if (res instanceof Integer)
                count += (Integer) res;
        }
        return count;
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public static boolean hasAllFlags(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * True only for a power of two; Integer.MIN_VALUE counts too, because bit 31 alone is one
     * flag.
     */
    public static boolean isSingleFlag(int flags) {
        return flags != 0 && (flags & (flags - 1)) == 0;
    }

    public static boolean isSingleFlag(long flags) {
        return flags != 0 && (flags & (flags - 1)) == 0;
    }

    /**
     * The Integer is unboxed, so a null flag throws NullPointerException.
     */
    public static int addFlag(int flags, Integer flag) {
        return flags | flag;
    }

    public static int clearFlag(int flags, Integer flag) {
        return flags & (~flag);
    }
}
