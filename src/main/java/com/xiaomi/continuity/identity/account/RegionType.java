package com.xiaomi.continuity.identity.account;

import androidx.annotation.NonNull;

/**
 * Enumeration of different regions.
 */
public enum RegionType {
    /**
     * Unknown region.
     */
    UNKNOWN,
    /**
     * China region.
     */
    CHINA,
    /**
     * Europe region.
     */
    EUROPE,
    /**
     * India region.
     */
    INDIA,
    /**
     * The United States region.
     */
    USA,
    /**
     * Russia region.
     */
    RUSSIA,
    /**
     * Singapore region.
     */
    SINGAPORE;
    /**
     * Returns the RegionType value represented by Integer.
     *
     * @param type an integer type.
     * @return the RegionType value represented by the value's integer.
     */
    @NonNull
    public static RegionType valueOf(int type) {
        // Codes are ordinals, so reordering or inserting constants changes the meaning of stored
        // or sent integers.
        for (RegionType t : values()) {
            if (t.getType() == type) {
                return t;
            }
        }

        // Any code outside 0..6, including negatives, yields UNKNOWN instead of throwing.
        return UNKNOWN;
    }

    /**
     * Returns The numerical type represented by that enum
     *
     * @return the int value represented by that enum
     */
    public int getType() {
        // For example, UNKNOWN is 0, CHINA is 1 and SINGAPORE is 6.
        return ordinal();
    }
}
