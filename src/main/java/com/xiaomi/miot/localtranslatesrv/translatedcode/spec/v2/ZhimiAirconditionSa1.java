/*
 * Converts between spec (siid, piid) pairs and one air conditioner's property names, value formats
 * and set_* commands, covering power, mode, target temperature, fan, swing, volume and display.
 * encodeGetPropertyParam and decodePropertyChangedInternal are each other's reverse,
 * decodeGetPropertyValue converts raw readings, and fillSetPropertyData writes a method and params
 * into the caller's JSON object. Unmatched pairs and names go to DefaultTranslatedDevice.
 * ModeMapper supplies the mode table in both directions, and sneakyThrow lets the set path rethrow
 * checked exceptions its signature does not declare.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiAirconditionSa1 extends DefaultTranslatedDevice {
    /**
     * Used only as the detail tag for ModeMapper's PROPERTY_INVALID_VALUE errors.
     */
    private static final String TAG = "ZhimiAirconditionSa1";

    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String TEMPERATURE = "st_temp_dec";
    private static final String VOLUME = "volume";
    private static final String LCD_AUTO = "lcd_auto";
    private static final String LCD_LEVEL = "lcd_level";
    private static final String SPEED_LEVEL = "speed_level";
    private static final String VERTICLE_SWING = "vertical_swing";
    private static final String VERTICLE_ANGLE = "vertical_end";
    private static final String TEMP_DEC = "temp_dec";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                // An unknown mode string throws from ModeMapper.toSpec. The device's "on" decodes
                // to spec 0.
                return ModeMapper.toSpec(value.toString());
            } else if (piid == 3) {
                // Target temperature is in tenths, so 255 decodes to 25.5.
                return ValueFormat.toFloat(value) / 10;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                int speed = ValueFormat.toInteger(value);
                // Device 5 maps to spec 0 and the others shift up by one, so device 2 gives 3. The
                // set path reverses this.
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
            // Every piid under siid 4 decodes to a float. Tenths of a degree: 240 decodes to 24.0.
            return ValueFormat.toFloat(value) / 10;
        } else if (siid == 5) {
            // Any piid under siid 5 decodes as a boolean.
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
        // Each device name maps to the same pair that encodeGetPropertyParam uses to request it.
        switch (propName) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case TEMPERATURE:
                return createSpecProperty(2, 3);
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
            // An empty default leaves the switch, so unknown names reach the superclass call
            // below.
            default:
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
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject params) throws IotException {
        // The whole body is wrapped in try/catch. A JSONException from put, or any other
        // throwable, therefore leaves the method as the same object through sneakyThrow, even
        // though only IotException is declared.
        try {
            if (siid == 2) {
                if (piid == 1) {
                    params.put("method", "set_power")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    // Spec 0 goes out as set_comfort, and toDevice(0) finds the "on" key, so the
                    // params are ["on"]. Modes 1 to 4 use set_mode with their string, and any
                    // other number throws inside toDevice.
                    if (ValueFormat.toInteger(value) == 0) {
                        params.put("method", "set_comfort")
                                .put("params", new JSONArray().put(ModeMapper.toDevice(ValueFormat.toInteger(value))));
                    } else {
                        params.put("method", "set_mode")
                                .put("params", new JSONArray().put(ModeMapper.toDevice(ValueFormat.toInteger(value))));
                    }
                    return;
                } else if (piid == 3) {
                    // The value is multiplied back to tenths, so 25.5 is sent as 255.0.
                    params.put("method", "set_temperature")
                            .put("params", new JSONArray().put(ValueFormat.toFloat(value) * 10));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    // Spec 0 sends 5 and spec n sends n-1, so spec 4 sends 3.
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
                    // The range goes out as two elements, 0 and then the raw value, so 60 gives
                    // [0, 60]. Reads name this property vertical_end.
                    params.put("method", "set_ver_range")
                            .put("params", new JSONArray().put(0).put(value));
                    return;
                }
            } else if (siid == 5) {
                // Every piid under siid 5 sends set_volume_sw.
                params.put("method", "set_volume_sw")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (siid == 6) {
                if (piid == 1) {
                    params.put("method", "set_lcd_auto")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    params.put("method", "set_lcd")
                            .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    return;
                }
            }
            // Unmatched pairs, including all of siid 4, are handed to the superclass inside the
            // same try.
            super.fillSetPropertyData(siid, piid, value, params);
        } catch (Throwable e) {
            // sneakyThrow never returns. The throw keyword only ends the block, and e itself
            // propagates with its original type.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the original throwable unchanged, checked or not.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to a type parameter is erased at runtime, so no type check runs and the
        // argument is thrown as it is.
        throw (T) thrown;
    }

    public static class ModeMapper {
        private static final Map<String, Integer> MODE_MAP = new HashMap<>();
        static {
            // The "on" key stands for spec mode 0. It is what decode reads and what the comfort
            // branch sends.
            MODE_MAP.put("on", 0);
            MODE_MAP.put("cooling", 1);
            MODE_MAP.put("arefaction", 2);
            MODE_MAP.put("heat", 3);
            MODE_MAP.put("wind", 4);
        }
        public static String toDevice(int value) throws IotException {
            // The Integer is unboxed for a numeric compare. A value with no entry throws.
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
        }

        public static Integer toSpec(String mode) throws IotException {
            // An unknown string throws rather than yielding null.
            if (MODE_MAP.containsKey(mode)) {
                return MODE_MAP.get(mode);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
        }
    }
}
