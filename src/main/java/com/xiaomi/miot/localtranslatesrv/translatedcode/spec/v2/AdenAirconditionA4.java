/*
 * Translates between a spec model of an air conditioner and the device's own protocol. The spec
 * side addresses properties by service id (siid) and property id (piid); the device side names
 * them with short strings and sets them through set_ methods. encodeGetPropertyParam turns an id
 * pair into the name to read, and decodeGetPropertyValue converts the reply back into a spec
 * value. decodePropertyChangedInternal maps a reported name to its pair, and fillSetPropertyData
 * builds the method and params JSON for a write. All four methods handle the same eleven pairs and
 * pass any other pair to DefaultTranslatedDevice, while ModeMapper and FanSpeedMapper hold the
 * fixed string-to-number tables used both ways.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdenAirconditionA4 extends DefaultTranslatedDevice {

    /**
     * Tag passed with the IotException that either mapper raises for a value outside its table.
     */
    private static final String TAG = "AdenAirconditionA4";
    /**
     * Device-side property names; each serves both as the read parameter and as the key of change
     * reports, so changing one affects both paths.
     */
    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String TARGET_TEMPERATURE = "tar_temp";
    private static final String LIGHT = "light";
    private static final String SLEEP = "sleep";
    private static final String ECO = "eco";
    private static final String FAN_LEVEL = "fan_level";
    private static final String VER_SWING = "ver_swing";
    private static final String VER_ANGLE = "ver_angle";
    private static final String DRYER = "dryer";
    private static final String HEATER = "heater";

    /**
     * Dispatches on siid and then piid; booleans and integers go through ValueFormat, while mode
     * and fan level are looked up by their string form, so a reply of "cool" decodes to 2 and
     * "turbo" decodes to 7; unknown strings throw PROPERTY_INVALID_VALUE.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object result) throws IotException {
        if (siid == 2) {
            if (piid == 1) { // power
                return ValueFormat.toBoolean(result);
            } else if (piid == 2) { // mode
                return ModeMapper.toSpec(result.toString());
            } else if (piid == 4) { // tar_temp
                return ValueFormat.toInteger(result);
            } else if (piid == 7) { // eco
                return ValueFormat.toBoolean(result);
            } else if (piid == 9) { // heater
                return ValueFormat.toBoolean(result);
            } else if (piid == 10) { // dryer
                return ValueFormat.toBoolean(result);
            } else if (piid == 11) { // sleep
                return ValueFormat.toBoolean(result);
            }
        } else if (siid == 3) {
            if (piid == 2) { // fan_level
                return FanSpeedMapper.toSpec(result.toString());
            } else if (piid == 4) { // ver_swing
                return ValueFormat.toBoolean(result);
            } else if (piid == 6) { // ver_angle
                return ValueFormat.toInteger(result);
            }
        } else if (siid == 4) {
            if (piid == 1) { // light
                return ValueFormat.toBoolean(result);
            }
        }
        // Pairs not matched above, including unlisted piids under services 2 to 4, are left to the
        // base class.
        return super.decodeGetPropertyValue(siid, piid, result);
    }

    /**
     * Reverse of encodeGetPropertyParam: a reported name such as "ver_swing" yields the pair (3,
     * 4), and unknown names go to the base class.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(
            String name) throws IotException {
        switch (name) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case TARGET_TEMPERATURE:
                return createSpecProperty(2, 4);
            case ECO:
                return createSpecProperty(2, 7);
            case HEATER:
                return createSpecProperty(2, 9);
            case DRYER:
                return createSpecProperty(2, 10);
            case SLEEP:
                return createSpecProperty(2, 11);
            case FAN_LEVEL:
                return createSpecProperty(3, 2);
            case VER_SWING:
                return createSpecProperty(3, 4);
            case VER_ANGLE:
                return createSpecProperty(3, 6);
            case LIGHT:
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(name);
        }
    }

    /**
     * Returns the device name to read for a spec pair, e.g. (2, 4) gives "tar_temp".
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return MODE;
            } else if (piid == 4) {
                return TARGET_TEMPERATURE;
            } else if (piid == 7) {
                return ECO;
            } else if (piid == 9) {
                return HEATER;
            } else if (piid == 10) {
                return DRYER;
            } else if (piid == 11) {
                return SLEEP;
            }
        } else if (siid == 3) {
            if (piid == 2) {
                return FAN_LEVEL;
            } else if (piid == 4) {
                return VER_SWING;
            } else if (piid == 6) {
                return VER_ANGLE;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return LIGHT;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Writes the method name and a one-element params array into json, then returns early so the
     * base class is reached only for unhandled pairs; boolean properties must arrive as Boolean,
     * because the cast fails on any other type, and are sent as "on" or "off".
     */
    @Override
    public void fillSetPropertyData(int siid, int piid,
                                       Object value, JSONObject json) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                json.put("method", "set_power")
                        .put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                return;
            } else if (piid == 2) {
                // The spec mode number is turned back into the device string, e.g. 5 becomes
                // "heat" and gives {"method":"set_mode","params":["heat"]}; numbers outside 1 to 5
                // throw before json is touched, and value must be an Integer for the cast.
                String mode = ModeMapper.toDevice((int) value);
                json.put("method", "set_mode")
                        .put("params", new JSONArray().put(mode));
                return;
            } else if (piid == 4) {
                // The target temperature is normalized to an integer through ValueFormat before it
                // is sent.
                json.put("method", "set_tar_temp")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            } else if (piid == 7) {
                json.put("method", "set_eco")
                        .put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                return;
            } else if (piid == 9) {
                json.put("method", "set_heater")
                        .put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                return;
            } else if (piid == 10) {
                json.put("method", "set_dryer")
                        .put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                return;
            } else if (piid == 11) {
                json.put("method", "set_sleep")
                        .put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                return;
            }
        } else if (siid == 3) {
            if (piid == 2) {
                // Fan levels 0 to 7 map to device strings, e.g. 3 becomes "fan2"; any other number
                // throws.
                String fanSpeed = FanSpeedMapper.toDevice((int) value);
                json.put("method", "set_fan_level")
                        .put("params", new JSONArray().put(fanSpeed));
                return;
            } else if (piid == 4) {
                json.put("method", "set_ver_swing")
                        .put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                return;
            } else if (piid == 6) {
                // The angle is passed through as given, with no range check or conversion here.
                json.put("method", "set_ver_angle")
                        .put("params", new JSONArray().put(value));
                return;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                json.put("method", "set_light")
                        .put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }

    /**
     * Two-way table between the device's fan-level strings and spec numbers, from 0 (auto_fan) to
     * 7 (turbo).
     */
    public static class FanSpeedMapper {

        private static final Map<String, Integer> FAN_SPEED_MAP =
                new HashMap<>();

        static {
            FAN_SPEED_MAP.put("auto_fan", 0);
            FAN_SPEED_MAP.put("quiet", 1);
            FAN_SPEED_MAP.put("fan1", 2);
            FAN_SPEED_MAP.put("fan2", 3);
            FAN_SPEED_MAP.put("fan3", 4);
            FAN_SPEED_MAP.put("fan4", 5);
            FAN_SPEED_MAP.put("fan5", 6);
            FAN_SPEED_MAP.put("turbo", 7);
        }

        /**
         * Scans the entries for the number; the numbers are distinct, so at most one key can match
         * and the HashMap iteration order cannot change the result.
         */
        public static String toDevice(int fan) throws IotException {
            for (Map.Entry<String, Integer> entry : FAN_SPEED_MAP.entrySet()) {
                if (entry.getValue() == fan) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + fan);
        }

        /**
         * Membership is checked first so that an unknown string raises PROPERTY_INVALID_VALUE
         * rather than reaching get with no entry.
         */
        public static Integer toSpec(String fan) throws IotException {
            if (!FAN_SPEED_MAP.containsKey(fan)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + fan);
            }
            return FAN_SPEED_MAP.get(fan).intValue();
        }
    }

    /**
     * Two-way table for the operating mode; spec numbers run from 1 (auto) to 5 (heat), and 0 has
     * no entry.
     */
    public static class ModeMapper {

        private static final Map<String, Integer> MODE_MAP =
                new HashMap<>();

        static {
            MODE_MAP.put("auto", 1);
            MODE_MAP.put("cool", 2);
            MODE_MAP.put("dry", 3);
            MODE_MAP.put("wind", 4);
            MODE_MAP.put("heat", 5);
        }

        /**
         * Same linear search as FanSpeedMapper.toDevice, e.g. 4 yields "wind"; the numbers are
         * distinct, so at most one key can match.
         */
        public static String toDevice(int mode) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                if (entry.getValue() == mode) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
        }

        public static Integer toSpec(String mode) throws IotException {
            if (!MODE_MAP.containsKey(mode)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
            }
            return MODE_MAP.get(mode).intValue();
        }
    }
}
