package com.xiaomi.continuity.netbus;

/**
 * Discovery option values. StartDiscoveryOptions(V2) and StopDiscoveryOptions keep them as ints:
 * the data type by its type value, the others by ordinal.
 */
public final class DiscoveryOptions {
    private DiscoveryOptions() {
    }

    public enum DiscoveryDataType {
        NONE(-1), NORMAL(0);

        private final int mType;

        DiscoveryDataType(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }

        /** The constant with this type value; NONE for an unknown one. */
        public static DiscoveryDataType valueOf(int type) {
            for (DiscoveryDataType t : values()) {
                if (t.mType == type) {
                    return t;
                }
            }
            return NONE;
        }

        /** The constant of this name (as written in the static config, any case); NONE otherwise. */
        public static DiscoveryDataType fromString(String name) {
            for (DiscoveryDataType t : values()) {
                if (t.name().equalsIgnoreCase(name)) {
                    return t;
                }
            }
            return NONE;
        }
    }

    public enum DiscoveryFrequency {
        BACKGROUND
    }

    public enum DiscoveryRangeStrategy {
        NONE, PASSIVE
    }

    public enum DiscoveryAutoScanPeriod {
        NONE;

        /** The constant of this name (any case); NONE for a missing or unknown one. */
        public static DiscoveryAutoScanPeriod fromString(String name) {
            for (DiscoveryAutoScanPeriod p : values()) {
                if (p.name().equalsIgnoreCase(name)) {
                    return p;
                }
            }
            return NONE;
        }
    }
}
