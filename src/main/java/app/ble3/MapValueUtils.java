/*
 * Reads loosely typed values from raw maps and converts them to Integer, Boolean or String.
 * Instead of throwing, it returns null, an empty string or a caller's default when the map is
 * null, the key is missing or the value has an unexpected type.
 */
package app.ble3;

import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;

import java.util.EnumMap;
import java.util.Map;

public final class MapValueUtils {

    /**
     * Returns defaultValue when the key is absent or its value is not numeric.
     */
    public static Integer getIntegerOrDefault(Map map, Object key, Integer defaultValue) {
        Integer value = getInteger(map, key);
        if (value != null) {
            defaultValue = value;
        }
        return defaultValue;
    }

    public static String getStringOrEmpty(EnumMap enumMap, AppCommSubTypeEnum appCommSubTypeEnum) {
        String stringValue = getStringValue(enumMap, appCommSubTypeEnum);
        // A missing key or null value becomes "", so callers never receive null.
        return stringValue == null ? "" : stringValue;
    }

    public static Integer getInteger(Map map, Object key) {
        if (map != null) {
            Object value = map.get(key);
            if (value != null && (value instanceof Number)) {
                // Any Number is narrowed with intValue, so 3.9 becomes 3 and a Long outside int
                // range wraps.
                return Integer.valueOf(((Number) value).intValue());
            }
        }
        return null;
    }

    public static Boolean getBoolean(Map map, Object key) {
        if (map != null) {
            Object value = map.get(key);
            if (value != null) {
                if (value instanceof Boolean) {
                    return (Boolean) value;
                }
                if (value instanceof String) {
                    // Boolean.valueOf gives TRUE only for "true" in any letter case, so "yes" or
                    // "1" give FALSE rather than null.
                    return Boolean.valueOf((String) value);
                }
                if (value instanceof Number) {
                    // Only an int value of 0 gives FALSE, so a Double of 0.5 narrows to 0 and also
                    // gives FALSE.
                    if (((Number) value).intValue() != 0) {
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                }
            }
        }
        // Values of any other type also give null.
        return null;
    }

    public static String getStringValue(EnumMap enumMap, AppCommSubTypeEnum appCommSubTypeEnum) {
        if (enumMap != null) {
            Object value = enumMap.get(appCommSubTypeEnum);
            if (value != null) {
                // Any stored type is accepted and rendered through its own toString.
                return value.toString();
            }
        }
        return null;
    }
}
