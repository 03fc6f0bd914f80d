/*
 * Translates a device's named fields "power", "mode", "tar_temp", "fan_level" and "ver_swing" to
 * spec properties 2/1, 2/2, 2/3, 3/1 and 3/2, and back again. Reads decode power and ver_swing
 * with ValueFormat.toBoolean and the temperature with toInteger. Mode and fan level go through the
 * nested mappers, which convert device names to spec integers. Writes build a command with a
 * "set_"-prefixed method and a one-element params array, using the mappers in reverse, and
 * unlisted ids or fields go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class LumiAcpartnerMcn02
    extends DefaultTranslatedDevice {

    /**
     * Tag attached to every invalid-value exception the mappers throw.
     */
    private static String TAG = "LumiAcpartnerMcn02";

    /**
     * Two-way mapping between mode names and spec integers. Each integer belongs to exactly one
     * name, so the reverse scan finds at most one match.
     */
    public static class ModeMapper {

        private static final Map<String, Integer> MODE_MAP = new HashMap<>();

        static {
            // 0：自动模式
            // 1：制冷模式
            // 2：除湿模式
            // 3：制热模式
            // 4：送风模式
            MODE_MAP.put("auto", 0);
            MODE_MAP.put("cool", 1);
            MODE_MAP.put("dry", 2);
            MODE_MAP.put("wind", 4);
            MODE_MAP.put("heat", 3);
        }

        /**
         * Scans the entries in turn, and the stored Integer unboxes for ==, so the comparison is
         * numeric. For example 3 returns "heat", while 5 matches nothing and throws
         * PROPERTY_INVALID_VALUE.
         */
        public static String toDevice(int mode) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                if (entry.getValue() == mode) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid mode value: " + mode);
        }

        /**
         * An unknown name throws instead of returning null. A null name also throws, since no null
         * key is ever stored.
         */
        public static Integer toSpec(String name) throws IotException {
            if (MODE_MAP.containsKey(name)) {
                return MODE_MAP.get(name);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid mode value: " + name);
        }
    }

    /**
     * Uses the same scheme as ModeMapper for fan level names. toDevice(2) gives "medium_fan", and
     * an unknown level or name throws.
     */
    public static class FanLevelMapper {

        private static final Map<String, Integer> FAN_MAP = new HashMap<>();

        static {
            // 0：自动风
            // 1：小风
            // 2：中风
            // 3：大风
            FAN_MAP.put("auto_fan", 0);
            FAN_MAP.put("small_fan", 1);
            FAN_MAP.put("medium_fan", 2);
            FAN_MAP.put("large_fan", 3);
        }

        public static String toDevice(int level) throws IotException {
            for (Map.Entry<String, Integer> entry : FAN_MAP.entrySet()) {
                if (entry.getValue() == level) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid mode value: " + level);
        }

        public static Integer toSpec(String name) throws IotException {
            if (FAN_MAP.containsKey(name)) {
                return FAN_MAP.get(name);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid mode value: " + name);
        }
    }

    /**
     * field must not be null, because a switch on a null String throws NullPointerException before
     * the default branch runs.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String field) throws IotException {
        switch (field) {
            case "power":
                return createSpecProperty(2, 1);
            case "mode":
                return createSpecProperty(2, 2);
            case "tar_temp":
                return createSpecProperty(2, 3);
            case "fan_level":
                return createSpecProperty(3, 1);
            case "ver_swing":
                return createSpecProperty(3, 2);
            default:
                return super.decodePropertyChangedInternal(field);
        }
    }

    /**
     * Mode and fan level values must be Strings that the mappers know, otherwise the cast or the
     * mapper throws.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            return ValueFormat.toBoolean(value);
        } else if (siid == 2 && piid == 2) {
            return ModeMapper.toSpec((String) value);
        } else if (siid == 2 && piid == 3) {
            return ValueFormat.toInteger(value);
        } else if (siid == 3 && piid == 1) {
            return FanLevelMapper.toSpec((String) value);
        } else if (siid == 3 && piid == 2) {
            return ValueFormat.toBoolean(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "power";
        } else if (siid == 2 && piid == 2) {
            return "mode";
        } else if (siid == 2 && piid == 3) {
            return "tar_temp";
        } else if (siid == 3 && piid == 1) {
            return "fan_level";
        } else if (siid == 3 && piid == 2) {
            return "ver_swing";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Power and swing values must be Booleans, since they are cast to boolean and sent as "on" or
     * "off". Mode and fan level are coerced with ValueFormat.toInteger and then mapped, so mode 1
     * gives {"method":"set_mode","params":["cool"]}. The target temperature is put into params
     * unchanged, and each handled branch returns before the superclass call.
     */
    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data)
        throws IotException {
        if (siid == 2 && piid == 1) {
            data.put("method", "set_power")
                .put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
            return;
        } else if (siid == 2 && piid == 2) {
            int valueInt = ValueFormat.toInteger(value);
            data.put("method", "set_mode")
                .put("params", new JSONArray().put(ModeMapper.toDevice(valueInt)));
            return;
        } else if (siid == 2 && piid == 3) {
            data.put("method", "set_tar_temp").put("params", new JSONArray().put(value));
            return;
        } else if (siid == 3 && piid == 1) {
            int valueInt = ValueFormat.toInteger(value);
            data.put("method", "set_fan_level")
                .put("params", new JSONArray().put(FanLevelMapper.toDevice(valueInt)));
            return;
        } else if (siid == 3 && piid == 2) {
            data.put("method", "set_ver_swing")
                .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
            return;
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
