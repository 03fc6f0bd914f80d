/*
 * Translates between spec pairs (siid, piid) and this device's power, brightness, mode and fan
 * gear keys and its method calls. decodePropertyChangedInternal and encodeGetPropertyParam map the
 * same four keys in opposite directions, decodeGetPropertyValue converts the raw read value, and
 * fillSetPropertyData or fillExecuteActionData fill a "method"/"params" JSONObject. Mode names
 * pass through the nested ModeMapper and the fan gear is offset by one. Any pair not matched falls
 * through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class YeelinkBhfLightV2 extends DefaultTranslatedDevice {
    // Tag passed to IotException.detail when ModeMapper rejects a mode.
    private static String TAG = "YeelinkBhfLightV2";

    // Only four keys are mapped; any other key is left to the superclass.
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case "power":
                return createSpecProperty(2, 1);
            case "bright":
                return createSpecProperty(2, 2);
            case "bh_mode":
                return createSpecProperty(3, 1);
            case "gears":
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(key);
        }
    }

    // Inverse of decodePropertyChangedInternal, so a property read by key is reported under the
    // same pair it changes under.
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "power";
            } else if (piid == 2) {
                return "bright";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "bh_mode";
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return "gears";
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    // Power becomes Boolean, brightness Integer, mode goes through ModeMapper.toSpec, which throws
    // on unknown names, and the gear is shifted up by one.
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ModeMapper.toSpec((String) value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                // Device gear index 0 is reported as spec level 1, index 2 as level 3.
                return ValueFormat.toInteger(value) + 1;
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @SneakyThrows
    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> params, JSONObject out) throws IotException {
        // Action (3,1) turns the mode to "bh_off" and ignores params.
        if (siid == 3 && aiid == 1) {
            out.put("method", "set_bh_mode").put("params", new JSONArray().put("bh_off"));
            return;
        }

        super.fillExecuteActionData(siid, aiid, params, out);
    }

    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The value must be a Boolean; the command carries "on" or "off" followed by
                // "smooth" and 500.
                out.put("method", "set_power").put("params", new JSONArray().put(((Boolean) value).booleanValue() ? "on" : "off").put("smooth").put(500));
                return;
            } else if (piid == 2) {
                out.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                // The value is converted with ValueFormat.toInteger before lookup; values outside
                // 1 to 5 throw PROPERTY_INVALID_VALUE.
                out.put("method", "set_bh_mode").put("params", new JSONArray().put(ModeMapper.toDevice(ValueFormat.toInteger(value))));
                return;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                // Spec level is lowered by one to the device index, e.g. level 1 is sent as 0; no
                // range check.
                int idx = ValueFormat.toInteger(value);
                idx--;
                out.put("method", "set_gears_idx").put("params", new JSONArray().put(idx));
                return;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                out.put("method", "adjust_bright").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            }
        }

        super.fillSetPropertyData(siid, piid, value, out);
    }

    // Two-way table between device mode names and spec values 1 to 5; each value is unique, so
    // toDevice's linear search finds at most one name.
    public static class ModeMapper {
        private static final Map<String, Integer> MODE_MAP;

        static {
            MODE_MAP = new HashMap<>();
            MODE_MAP.put("bh_off", 1);
            MODE_MAP.put("warmwind", 2);
            MODE_MAP.put("venting", 3);
            MODE_MAP.put("drying", 4);
            MODE_MAP.put("coolwind", 5);
        }

        public static String toDevice(int mode) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                // The Integer from getValue() is unboxed against the int, so the comparison is
                // numeric.
                if (entry.getValue() == mode) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid mode value: " + mode);
        }

        public static Integer toSpec(String mode) throws IotException {
            if (MODE_MAP.containsKey(mode)) {
                return MODE_MAP.get(mode);
            } else {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid mode value: " + mode);
            }
        }
    }
}
