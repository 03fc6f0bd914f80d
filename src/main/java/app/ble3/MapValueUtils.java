package app.ble3;

import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;

import java.util.EnumMap;
import java.util.Map;

public final class MapValueUtils {

    /**
     * Returns num when the key is absent or its value is not numeric.
     */
    public static Integer getIntegerOrDefault(Map map, Object obj, Integer num) {
        Integer num2 = getInteger(map, obj);
        if (num2 != null) {
            num = num2;
        }
        return num;
    }

    public static String getStringOrEmpty(EnumMap enumMap, AppCommSubTypeEnum appCommSubTypeEnum) {
        String stringValue = getStringValue(enumMap, appCommSubTypeEnum);
        return stringValue == null ? "" : stringValue;
    }

    public static Integer getInteger(Map map, Object key) {
        if (map != null) {
            Object obj = map.get(key);
            if (obj != null && (obj instanceof Number)) {
                // Fractions truncate, so 3.9 becomes 3; wider values wrap to int.
                return Integer.valueOf(((Number) obj).intValue());
            }
        }
        return null;
    }

    /**
     * Returns null for a missing key or an unsupported value type.
     */
    public static Boolean getBoolean(Map map, Object key) {
        if (map != null) {
            Object obj = map.get(key);
            if (obj != null) {
                if (obj instanceof Boolean) {
                    return (Boolean) obj;
                }
                if (obj instanceof String) {
                    // Only "true", in any case, gives TRUE; other text gives FALSE.
                    return Boolean.valueOf((String) obj);
                }
                if (obj instanceof Number) {
                    // The value is truncated first, so 0.5 counts as FALSE.
                    if (((Number) obj).intValue() != 0) {
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                }
            }
        }
        return null;
    }

    public static String getStringValue(EnumMap enumMap, AppCommSubTypeEnum appCommSubTypeEnum) {
        if (enumMap != null) {
            Object obj = enumMap.get(appCommSubTypeEnum);
            if (obj != null) {
                return obj.toString();
            }
        }
        return null;
    }
}
