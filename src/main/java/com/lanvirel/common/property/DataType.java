package com.lanvirel.common.property;

/**
 * Value types of spec properties and fields. The string form (toString, retrieveType) is the
 * lower-case name used on the wire.
 */
public enum DataType {
    BOOL, UINT8, UINT16, UINT32, UINT64, INT, FLOAT, STRING;

    /** Null for a name that is not a data type. */
    public static DataType retrieveType(String name) {
        for (DataType type : values()) {
            if (type.toString().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /** The value a field of this type holds before one is set. */
    public Object createObjectValue() {
        switch (this) {
            case BOOL:
                return Boolean.FALSE;
            case UINT64:
                return 0L;
            case FLOAT:
                return 0.0d;
            case STRING:
                return "";
            default:
                return 0;
        }
    }

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
