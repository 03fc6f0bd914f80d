package com.xiaomi.continuity.netbus;

/**
 * Advertising option values. StartAdvertisingOptions(V2) and StopAdvertisingOptions keep them as
 * ints: the data type by its type value, the frequency by ordinal.
 */
public final class AdvertisingOptions {
    private AdvertisingOptions() {
    }

    public enum AdvertisingDataType {
        NONE(-1), NORMAL(0);

        private final int mType;

        AdvertisingDataType(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }

        /** The constant with this type value; NONE for an unknown one. */
        public static AdvertisingDataType valueOf(int type) {
            for (AdvertisingDataType t : values()) {
                if (t.mType == type) {
                    return t;
                }
            }
            return NONE;
        }

        /** The constant of this name (as written in the static config, any case); NONE otherwise. */
        public static AdvertisingDataType fromString(String name) {
            for (AdvertisingDataType t : values()) {
                if (t.name().equalsIgnoreCase(name)) {
                    return t;
                }
            }
            return NONE;
        }
    }

    public enum AdvertisingFrequency {
        LOW
    }
}
