/*
 * Translates between spec addresses (a siid and piid pair) and this device's named properties and
 * method calls for light, mode, fan, swing and sensor values. decodePropertyChangedInternal and
 * encodeGetPropertyParam are inverse lookups between a device key and its pair, and
 * decodeGetPropertyValue turns the raw value read under that key into the spec type.
 * fillSetPropertyData and fillExecuteActionData write a "method" name and a "params" array into
 * the caller's JSONObject. Any pair not matched here falls through to DefaultTranslatedDevice.
 * Modes go through the nested ModeMapper, and the fan level is shifted by one between the two
 * sides.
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
public class YeelinkBhfLightV1 extends DefaultTranslatedDevice {
    // Tag passed to IotException.detail when ModeMapper rejects a mode.
    private static String TAG = "YeelinkBhfLightV1";
    // Device-side keys; each is bound to one pair in decodePropertyChangedInternal and
    // encodeGetPropertyParam, so both switches must change together when a key or pair changes.
    private static final String POWER = "power";
    private static final String BRIGHTNESS = "bright";
    private static final String COLOR_TEMPERATURE = "ct";
    private static final String MODE = "bh_mode";
    private static final String TARGET_TEMPERATURE = "aim_temp";
    private static final String INDOOR_TEMPERATURE = "temperature";
    private static final String RELATIVE_HUMIDITY = "humidity";
    private static final String FAN_LEVEL = "gears";
    private static final String HORIZONTAL_SWING = "swing_action";
    private static final String HORIZONTAL_ANGLE = "swing_angle";

    // Spec level to device gear index by subtracting one, e.g. spec level 3 becomes index 2 for
    // set_gears_idx; no range check is done here.
    private int fanSpeedToDevice(int fanSpeed) {
        // spec level => device index (one less)
        return fanSpeed - 1;
    }

    // Device gear index to spec level: converted with ValueFormat.toInteger, then one is added, so
    // index 0 reads back as level 1.
    private Object fanSpeedToSpec(Object fanspeed) throws IotException{
        // device index => spec level (one more)
        return ValueFormat.toInteger(fanspeed) + 1;
    }

    // Only the exact string "swing" gives true; "stop", any other string or null gives false,
    // while a non-String value fails the cast with ClassCastException.
    private Object swingToSpec(Object swing) {
        String swingmode = (String)swing;
        if ("swing".equals(swingmode)) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    // Maps a key the device reports as changed to its pair: service 2 holds power, brightness and
    // color temperature, 3 mode and target temperature, 4 fan level and swing, 5 indoor
    // temperature and humidity.
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHTNESS:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
            case MODE:
                return createSpecProperty(3, 1);
            case TARGET_TEMPERATURE:
                return createSpecProperty(3, 2);
            case FAN_LEVEL:
                return createSpecProperty(4, 1);
            case HORIZONTAL_SWING:
                return createSpecProperty(4, 2);
            case HORIZONTAL_ANGLE:
                return createSpecProperty(4, 3);
            case INDOOR_TEMPERATURE:
                return createSpecProperty(5, 1);
            case RELATIVE_HUMIDITY:
                return createSpecProperty(5, 2);
            default:
                return super.decodePropertyChangedInternal(key);
        }
    }

    // Inverse of decodePropertyChangedInternal for reads; a pair with no entry, such as (2,4) or
    // any siid 6 pair, goes to the superclass.
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return BRIGHTNESS;
            } else if (piid == 3) {
                return COLOR_TEMPERATURE;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return MODE;
            } else if (piid == 2) {
                return TARGET_TEMPERATURE;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return FAN_LEVEL;
            } else if (piid == 2) {
                return HORIZONTAL_SWING;
            } else if (piid == 3) {
                return HORIZONTAL_ANGLE;
            }
        } else if (siid == 5){
            if (piid == 1) {
                return INDOOR_TEMPERATURE;
            } else if (piid == 2) {
                return RELATIVE_HUMIDITY;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    // Converts a raw read value by pair: power to Boolean, indoor temperature to Float, mode
    // through ModeMapper, fan level through fanSpeedToSpec, swing through swingToSpec, and the
    // rest to Integer.
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                // The raw mode must be a String; a name outside the map throws
                // PROPERTY_INVALID_VALUE, e.g. "drying" gives 4.
                return ModeMapper.toSpec((String) value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return fanSpeedToSpec(value);
            } else if (piid == 2) {
                return swingToSpec(value);
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return ValueFormat.toFloat(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    // Only action (3,1) is handled here: it switches the mode to "bh_off" and ignores params;
    // every other action goes to the superclass.
    @SneakyThrows
    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> params, JSONObject out) throws IotException {
        if (siid == 3 && aiid == 1) {
            out.put("method", "set_bh_mode").put("params", new JSONArray().put("bh_off"));
            return;
        }

        super.fillExecuteActionData(siid, aiid, params, out);
    }

    // Builds the write command for a pair; each branch returns right after filling out, so only
    // unmatched pairs reach the superclass.
    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The value must be a Boolean; true sends "on", false sends "off", both followed
                // by "smooth" and 500.
                out.put("method", "set_power").put("params", new JSONArray().put(((Boolean) value).booleanValue() ? "on" : "off").put("smooth").put(500));
                return;
            } else if (piid == 2) {
                // Brightness is passed through unconverted as the second scene argument.
                out.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                return;
            } else if (piid == 3) {
                out.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                return;
            }

        } else if (siid == 3) {
            if (piid == 1) {
                // The (int) cast needs an Integer value; ModeMapper.toDevice throws for anything
                // outside 1 to 5, e.g. 3 becomes "venting".
                out.put("method", "set_bh_mode").put("params", new JSONArray().put(ModeMapper.toDevice((int)value)));
                return;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                // Spec level 2 is sent as gear index 1.
                out.put("method", "set_gears_idx").put("params", new JSONArray().put(fanSpeedToDevice((int)value)));
                return;
            } else if (piid == 2) {
                // true sends "swing" and false sends "stop", each with a trailing 0.
                out.put("method", "set_swing").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "swing" : "stop").put(0));
                return;
            } else if (piid == 3) {
                out.put("method", "set_swing").put("params", new JSONArray().put("angle").put(value));
                return;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                out.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                return;
            } else if (piid == 2) {
                out.put("method", "adjust_ct").put("params", new JSONArray().put(value).put(500));
                return;
            } else if (piid == 3) {
                // A value of 1 raises ct by one step; any other value, including 0 or -1, lowers
                // it.
                if (ValueFormat.toInteger(value) == 1) {
                    out.put("method", "set_adjust").put("params", new JSONArray().put("increase").put("ct").put(1));
                    return;
                } else {
                    out.put("method", "set_adjust").put("params", new JSONArray().put("decrease").put("ct").put(1));
                    return;
                }
            }
        }

        super.fillSetPropertyData(siid, piid, value, out);
    }

    // Two-way table between device mode names and spec values 1 to 5; each value appears once, so
    // the reverse lookup in toDevice is unambiguous.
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
                // getValue() returns Integer and mode is int, so the Integer is unboxed and
                // compared by number, not by reference.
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
