/*
 * Translates spec (siid, piid) properties for an air conditioner whose siid 4 holds indoor and
 * outdoor temperature and humidity readings. encodeGetPropertyParam names the device property for
 * a pair, decodeGetPropertyValue converts the raw reading, and decodePropertyChangedInternal maps
 * a changed name back to its pair. fillSetPropertyData builds set_* commands for siid 2 and 3
 * only; it casts the incoming value directly and rethrows failures through sneakyThrow. ModeMapper
 * and FanSpeedMapper hold the mode and fan tables, and unmatched pairs go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiAirconditionV1 extends DefaultTranslatedDevice {
    /**
     * Used only as the detail tag in the two mappers' PROPERTY_INVALID_VALUE errors.
     */
    private static final String TAG = "ZhimiAirconditionV1";

    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String TEMPERATURE = "st_temp_dec";
    private static final String SWING_HORIZONTAL = "horizon_swing";
    private static final String SWING_VERTICAL = "vertical_swing";
    private static final String ANGLE_VERTICAL = "vertical_end";
    private static final String FAN_SPEED = "speed_level";
    private static final String INDOOR_TEMPERATURE = "temp_dec";
    private static final String INDOOR_HUMIDITY = "humidity";
    private static final String OUTDOOR_TEMPERATURE = "ot_temp_dec";
    private static final String OUTDOOR_HUMIDITY = "ot_humidity";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                // The mode table has no entry for 0, so only its four strings decode and any other
                // string throws.
                return ModeMapper.toSpec(value.toString());
            } else if (piid == 3) {
                return ValueFormat.toFloat(value) / 10;
            }
        }
        // siid 2 and siid 3 are tested with separate if statements, but siid can equal only one,
        // so the outcome matches an else-if chain.
        if (siid == 3) {
            if (piid == 1) {
                // Fan level goes through FanSpeedMapper: device 5 gives 0, device 0 and 1 give 1,
                // device 2 gives 2, and device 3 and 4 give 3. Any other level throws.
                return FanSpeedMapper.toSpec(ValueFormat.toInteger(value));
            } else if (piid == 2) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 3) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 4) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                // Indoor and outdoor temperatures are tenths, so 215 gives 21.5. The humidity
                // readings at piid 3 and 4 stay whole integers.
                return ValueFormat.toFloat(value) / 10;
            } else if (piid == 2) {
                return ValueFormat.toFloat(value) / 10;
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
            } else if (piid == 4) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propName) throws IotException {
        // This reverses encodeGetPropertyParam, so each name lands on the pair that requests it.
        switch (propName) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case TEMPERATURE:
                return createSpecProperty(2, 3);
            case FAN_SPEED:
                return createSpecProperty(3, 1);
            case SWING_HORIZONTAL:
                return createSpecProperty(3, 2);
            case SWING_VERTICAL:
                return createSpecProperty(3, 3);
            case ANGLE_VERTICAL:
                return createSpecProperty(3, 4);
            case INDOOR_TEMPERATURE:
                return createSpecProperty(4, 1);
            case OUTDOOR_TEMPERATURE:
                return createSpecProperty(4, 2);
            case INDOOR_HUMIDITY:
                return createSpecProperty(4, 3);
            case OUTDOOR_HUMIDITY:
                return createSpecProperty(4, 4);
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
            }
        }
        if (siid == 3) {
            if (piid == 1) {
                return FAN_SPEED;
            } else if (piid == 2) {
                return SWING_HORIZONTAL;
            } else if (piid == 3) {
                return SWING_VERTICAL;
            } else if (piid == 4) {
                return ANGLE_VERTICAL;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return INDOOR_TEMPERATURE;
            } else if (piid == 2) {
                return OUTDOOR_TEMPERATURE;
            } else if (piid == 3) {
                return INDOOR_HUMIDITY;
            } else if (piid == 4) {
                return OUTDOOR_HUMIDITY;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject params) throws IotException {
        // Values are cast, not converted, so each branch needs a Boolean, Integer or Number. A
        // wrong type throws ClassCastException and a null throws NullPointerException on unboxing,
        // and the catch rethrows both unchanged.
        try {
            if (siid == 2) {
                if (piid == 1) {
                    params.put("method", "set_power")
                            .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    // Mode 0 has no entry in ModeMapper, so it and any value outside 1 to 4 throw
                    // PROPERTY_INVALID_VALUE.
                    String mode = ModeMapper.toDevice((Integer) value);
                    params.put("method", "set_mode").put("params", new JSONArray().put(mode));
                    return;
                } else if (piid == 3) {
                    // The value is converted back to tenths, so 24 is sent as 240.0.
                    params.put("method", "set_temperature")
                            .put("params", new JSONArray().put(((Number) value).floatValue() * 10));
                    return;
                }
            }
            if (siid == 3) {
                if (piid == 1) {
                    // Spec 0 sends 5 and spec 2 sends 2. Spec 1 and spec 3 each match two device
                    // levels, and whichever comes first in the map's iteration order is sent.
                    Integer speed = FanSpeedMapper.toDevice((Integer) value);
                    params.put("method", "set_spd_level").put("params", new JSONArray().put(speed));
                    return;
                } else if (piid == 2) {
                    params.put("method", "set_horizon")
                            .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 3) {
                    params.put("method", "set_vertical")
                            .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 4) {
                    // A two-element range of 0 and the raw value, so 45 gives [0, 45].
                    params.put("method", "set_ver_range")
                            .put("params", new JSONArray().put(0).put(value));
                    return;
                }
            }
            // siid 4 readings and other unmatched pairs reach the superclass, since no set command
            // is built for them here.
            super.fillSetPropertyData(siid, piid, value, params);
        } catch (Throwable e) {
            // sneakyThrow never returns, so the throw only ends the block while e propagates with
            // its own type.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the original throwable unchanged, checked or not.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to a type parameter is erased at runtime, so the argument is thrown without a
        // check.
        throw (T) thrown;
    }

    public static class ModeMapper {
        private static final Map<String, Integer> MODE_MAP = new HashMap<>();
        static {
            // No string maps to 0, so spec mode 0 can be neither decoded nor encoded.
            MODE_MAP.put("cooling", 1);
            MODE_MAP.put("arefaction", 2);
            MODE_MAP.put("heat", 3);
            MODE_MAP.put("wind", 4);
        }
        public static String toDevice(int value) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                // The Integer is unboxed for a numeric compare. An unmatched value throws.
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
        }

        public static Integer toSpec(String mode) throws IotException {
            // containsKey makes an unknown string throw rather than return null.
            if (MODE_MAP.containsKey(mode)) {
                return MODE_MAP.get(mode);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
        }
    }

    public static class FanSpeedMapper {
        /**
         * A many-to-one table from device fan levels 0 to 5 to spec levels 0 to 3. Because of it,
         * toDevice cannot tell paired device levels apart.
         */
        private static final Map<Integer, Integer> FAN_SPEED_MAP = new HashMap<>();
        static {
            // Device 5 is the only level that maps to spec 0.
            FAN_SPEED_MAP.put(5, 0);
            FAN_SPEED_MAP.put(0, 1);
            FAN_SPEED_MAP.put(1, 1);
            FAN_SPEED_MAP.put(2, 2);
            FAN_SPEED_MAP.put(3, 3);
            FAN_SPEED_MAP.put(4, 3);
        }
        public static Integer toDevice(int value) throws IotException {
            for (Map.Entry<Integer, Integer> entry : FAN_SPEED_MAP.entrySet()) {
                // The Integer is unboxed, so numbers are compared. The first key whose value
                // matches is returned, and no match throws.
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
        }

        public static Integer toSpec(int speed) throws IotException {
            // A device level outside 0 to 5 has no key and throws.
            if (FAN_SPEED_MAP.containsKey(speed)) {
                return FAN_SPEED_MAP.get(speed);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + speed);
        }
    }
}
