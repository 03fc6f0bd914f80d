/*
 * Translates between spec-style (siid, piid) properties and one air conditioner's named properties
 * and set_* commands. A read takes two steps: encodeGetPropertyParam turns a pair into a device
 * property name, then decodeGetPropertyValue converts the raw reply into the spec type.
 * decodePropertyChangedInternal maps a changed device name back to its pair. fillSetPropertyData
 * handles writes by filling the caller's JSON object with a method and a params array. Pairs not
 * matched here go to DefaultTranslatedDevice, and ModeMapper holds the one mode table that reads
 * and writes share.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhimiAirconditionMa3 extends DefaultTranslatedDevice {
    /**
     * Used only as the detail tag when ModeMapper throws PROPERTY_INVALID_VALUE.
     */
    private static final String TAG = "ZhimiAirconditionMa3";

    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String TEMPERATURE = "st_temp_dec";
    private static final String HEATER = "ptc";
    private static final String SLEEP_MODE = "silent";
    private static final String VOLUME = "volume";
    private static final String LCD_AUTO = "lcd_auto";
    private static final String LCD_LEVEL = "lcd_level";
    private static final String SPEED_LEVEL = "speed_level";
    private static final String VERTICLE_SWING = "vertical_swing";
    private static final String VERTICLE_ANGLE = "vertical_rt";
    private static final String TEMP_DEC = "temp_dec";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // The pairs here must match the ones in encodeGetPropertyParam and
        // decodePropertyChangedInternal. siid 4 and 5 convert whatever the piid, while an
        // unmatched piid under siid 2, 3 or 6 falls through to the superclass.
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                // Mode arrives as a string. A string not in the table throws from
                // ModeMapper.toSpec and never reaches the superclass.
                return ModeMapper.toSpec(value.toString());
            } else if (piid == 3) {
                // The device reports tenths of a degree, so 265 decodes to 26.5. The
                // set_temperature branch multiplies back.
                return ValueFormat.toFloat(value) / 10;
            } else if (piid == 4) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 5) {
                return ValueFormat.toBoolean(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                int speed = ValueFormat.toInteger(value);
                // Device level 5 becomes spec 0, and every other level shifts up by one, so device
                // 0 gives 1 and device 4 gives 5. The siid 3 set branch undoes exactly this.
                if (speed == 5) {
                    speed = 0;
                } else {
                    speed += 1;
                }
                return speed;
            } else if (piid == 2) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 4) {
            // Every piid under siid 4 is read as tenths, so 312 gives 31.2.
            return ValueFormat.toFloat(value) / 10;
        } else if (siid == 5) {
            // Every piid under siid 5 decodes as a boolean. The siid 5 set branch also ignores
            // piid.
            return ValueFormat.toBoolean(value);
        } else if (siid == 6) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propName) throws IotException {
        // This is the reverse of encodeGetPropertyParam: each device name maps to the pair that
        // requests it. An unrecognised name goes to the superclass.
        switch (propName) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case TEMPERATURE:
                return createSpecProperty(2, 3);
            case HEATER:
                return createSpecProperty(2, 4);
            case SLEEP_MODE:
                return createSpecProperty(2, 5);
            case VOLUME:
                return createSpecProperty(5, 1);
            case LCD_AUTO:
                return createSpecProperty(6, 1);
            case LCD_LEVEL:
                return createSpecProperty(6, 2);
            case SPEED_LEVEL:
                return createSpecProperty(3, 1);
            case VERTICLE_SWING:
                return createSpecProperty(3, 2);
            case VERTICLE_ANGLE:
                return createSpecProperty(3, 3);
            case TEMP_DEC:
                return createSpecProperty(4, 1);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(propName);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return MODE;
            } else if (piid == 3) {
                return TEMPERATURE;
            } else if (piid == 4) {
                return HEATER;
            } else if (piid == 5) {
                return SLEEP_MODE;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return SPEED_LEVEL;
            } else if (piid == 2) {
                return VERTICLE_SWING;
            } else if (piid == 3) {
                return VERTICLE_ANGLE;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return TEMP_DEC;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return VOLUME;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return LCD_AUTO;
            } else if (piid == 2) {
                return LCD_LEVEL;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject params)
            throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                // Switches are sent as "on" or "off" in a one-element array, so true gives
                // {"method":"set_power","params":["on"]}.
                params.put("method", "set_power")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (piid == 2) {
                // Spec mode 0 is not sent through set_mode. It becomes set_comfort with "on", so
                // ModeMapper.toDevice sees only nonzero values here, and any value outside 1 to 4
                // makes it throw.
                if (ValueFormat.toInteger(value) == 0) {
                    params.put("method", "set_comfort")
                            .put("params", new JSONArray().put("on"));
                } else {
                    params.put("method", "set_mode")
                            .put("params", new JSONArray().put(ModeMapper.toDevice(ValueFormat.toInteger(value))));
                }
                return;
            } else if (piid == 3) {
                // The value is multiplied back to tenths as a float, so 24.5 is sent as 245.0.
                params.put("method", "set_temperature")
                        .put("params", new JSONArray().put(ValueFormat.toFloat(value) * 10));
                return;
            } else if (piid == 4) {
                params.put("method", "set_ptc")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (piid == 5) {
                params.put("method", "set_silent")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                // This reverses the speed decode: spec 0 sends 5 and spec n sends n-1, so spec 3
                // sends 2.
                if (ValueFormat.toInteger(value) == 0) {
                    params.put("method", "set_spd_level")
                            .put("params", new JSONArray().put(5));
                } else {
                    params.put("method", "set_spd_level")
                            .put("params", new JSONArray().put(ValueFormat.toInteger(value) - 1));
                }
                return;
            } else if (piid == 2) {
                params.put("method", "set_vertical")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (piid == 3) {
                // The angle is put into the array exactly as received, with no conversion.
                params.put("method", "set_ver_pos")
                        .put("params", new JSONArray().put(value));
                return;
            }
        } else if (siid == 5) {
            // Every piid under siid 5 sends set_volume_sw.
            params.put("method", "set_volume_sw")
                    .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
            return;
        } else if (siid == 6) {
            if (piid == 1){
                params.put("method", "set_lcd_auto")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (piid == 2) {
                params.put("method", "set_lcd")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            }
        }

        // Unmatched pairs, including every siid 4 pair, reach the superclass, since no siid 4 set
        // command is built here.
        super.fillSetPropertyData(siid, piid, value, params);
    }

    /**
     * A two-way table between the device's mode strings and spec modes 0 to 4. Reads use toSpec
     * and writes use toDevice.
     */
    public static class ModeMapper {
        private static final Map<String, Integer> MODE_MAP = new HashMap<>();
        static {
            MODE_MAP.put("automode", 0);
            MODE_MAP.put("cooling", 1);
            MODE_MAP.put("arefaction", 2);
            MODE_MAP.put("heat", 3);
            MODE_MAP.put("wind", 4);
        }
        public static String toDevice(int value) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                // The Integer is unboxed, so this compares numbers. The map is keyed by string, so
                // a linear scan serves as the reverse lookup, and a value with no entry throws.
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
        }

        public static Integer toSpec(String mode) throws IotException {
            // The containsKey check makes an unknown string throw instead of returning null.
            if (MODE_MAP.containsKey(mode)) {
                return MODE_MAP.get(mode);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
        }
    }
}
