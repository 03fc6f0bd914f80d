/*
 * Translates between spec properties, addressed by a service id (siid) and property id (piid), and
 * this air conditioner's own property names and RPC methods. A read goes out through
 * encodeGetPropertyParam, which turns a siid/piid pair into a device property name. The reply
 * comes back through decodeGetPropertyValue, which rescales or recodes it into spec form. Change
 * reports arrive as device keys, and decodePropertyChangedInternal maps each key to its pair.
 * fillSetPropertyData builds the method and params for a write, and any pair not handled here is
 * passed on to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiMiAirconditionZa1 extends DefaultTranslatedDevice {

    /**
     * Label passed with invalid-value errors so they name this translator.
     */
    private static final String TAG = "ZhiMiAirconditionZa1";

    /**
     * Two-way table between device mode strings and spec mode numbers; the numbers are distinct,
     * so each number maps back to exactly one string, and unknown input in either direction throws
     * PROPERTY_INVALID_VALUE instead of returning null.
     */
    public static class ModeMapper {

        private static final Map<String, Integer> MODE_MAP = new HashMap<>();

        static {
            MODE_MAP.put("automode", 0);
            MODE_MAP.put("cooling", 1);
            MODE_MAP.put("arefaction", 2);//drying
            MODE_MAP.put("heat", 3);
            MODE_MAP.put("wind", 4);//Fan Mode
        }

        /**
         * Finds the string by a linear scan of the five entries, unboxing each Integer for the
         * comparison, e.g. 3 gives "heat" while 7 matches nothing and throws.
         */
        public static String toDevice(int value) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
        }

        /**
         * containsKey is checked first so a missing key throws rather than yielding null, e.g.
         * "cooling" gives 1.
         */
        public static Integer toSpec(String value) throws IotException {
            if (MODE_MAP.containsKey(value)) {
                return MODE_MAP.get(value);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
        }
    }

    /**
     * Each siid branch returns for the piids it lists; other pairs, such as siid 2 piid 6, leave
     * the switch and reach the parent call at the end.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1: //switch
                    return ValueFormat.toBoolean(value);
                case 2: //mode
                    // Mode strings are looked up in ZhimiAirconditionMa3.ModeMapper, so editing
                    // the nested MODE_MAP above does not change this result.
                    return ZhimiAirconditionMa3.ModeMapper.toSpec(value.toString());
                case 3: //target temp
                    // The device value is ten times the spec value, e.g. 265 decodes to 26.5.
                    return ValueFormat.toFloat(value) / 10;
                case 4: //sleep mode
                    return ValueFormat.toBoolean(value);
                case 5: //heater
                    return ValueFormat.toBoolean(value);
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1: //swing mode
                    return ValueFormat.toBoolean(value);
                case 2: //speed level
                    // Device level 5 becomes spec 0 and every other level shifts up by one, e.g.
                    // device 0 gives 1 and device 4 gives 5; fillSetPropertyData applies the
                    // inverse.
                    if (ValueFormat.toInteger(value) == 5) {
                        return 0;
                    }
                    return ValueFormat.toInteger(value) + 1;
                case 3: //vertical angle
                    return ValueFormat.toInteger(value);
            }
        } else if (siid == 4) { //sensors
            // Every piid under siid 4 is decoded the same way, scaled down by ten, e.g. 243
            // becomes 24.3.
            return ValueFormat.toFloat(value) / 10;
        } else if (siid == 5) { //sound control
            // Likewise any piid under siid 5 is read as a boolean.
            return ValueFormat.toBoolean(value);
        } else if (siid == 6) { //panel device
            switch (piid) {
                case 1: //lcd backlight control
                    return ValueFormat.toBoolean(value);
                case 2: //lcd intensity
                    return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Device property names; decodePropertyChangedInternal and encodeGetPropertyParam must pair
     * each constant with the same siid/piid, so that a value read by a get and one reported on
     * change land on the same spec property.
     */
    private static final String POWER = "power";
    private static final String MODE = "mode";
    /**
     * st_temp_dec is the target temperature at siid 2 piid 3, while temp_dec below is the sensor
     * reading at siid 4 piid 1.
     */
    private static final String TEMPERATURE = "st_temp_dec";
    private static final String TEMP_DEC = "temp_dec";
    private static final String SLEEP_MODE = "silent";
    private static final String HEATER = "ptc";
    private static final String VERTICLE_ANGLE = "vertical_rt";
    private static final String VERTICLE_SWING = "vertical_swing";
    private static final String SPEED_LEVEL = "speed_level";
    private static final String VOLUME = "volume";
    private static final String LCD_AUTO = "lcd_auto";

    /**
     * Maps a reported device key to its siid/piid; keys not listed go to the parent, and its
     * result is returned directly without the break path.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        SpecProperty property = null;
        switch (key) {
            case POWER:
                property = createSpecProperty(2, 1);
                break;
            case MODE:
                property = createSpecProperty(2, 2);
                break;
            case TEMPERATURE:
                property = createSpecProperty(2, 3);
                break;
            case TEMP_DEC:
                property = createSpecProperty(4, 1);
                break;
            case SLEEP_MODE:
                property = createSpecProperty(2, 4);
                break;
            case HEATER:
                property = createSpecProperty(2, 5);
                break;
            case VERTICLE_ANGLE:
                property = createSpecProperty(3, 3);
                break;
            case VERTICLE_SWING:
                property = createSpecProperty(3, 1);
                break;
            case SPEED_LEVEL:
                property = createSpecProperty(3, 2);
                break;
            case VOLUME:
                property = createSpecProperty(5, 1);
                break;
            case LCD_AUTO:
                property = createSpecProperty(6, 1);
                break;
            default:
                return super.decodePropertyChangedInternal(key);
        }
        return property;
    }

    /**
     * Inverse of the report mapping; under siids 4, 5 and 6 only piid 1 has a name here, so other
     * piids fall through to the parent.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1: //switch
                    return POWER;
                case 2: //mode
                    return MODE;
                case 3: //target temp
                    return TEMPERATURE;
                case 4: //sleep mode
                    return SLEEP_MODE;
                case 5: //heater
                    return HEATER;
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1: //swing mode
                    return VERTICLE_SWING;
                case 2: //speed level
                    return SPEED_LEVEL;
                case 3: //vertical angle
                    return VERTICLE_ANGLE;
            }
        } else if (siid == 4) { //sensors
            switch (piid) {
                case 1:
                    return TEMP_DEC;
            }
        } else if (siid == 5) { //sound control
            switch (piid) {
                case 1:
                    return VOLUME;
            }
        } else if (siid == 6) { //panel device
            switch (piid) {
                case 1: //lcd backlight control
                    return LCD_AUTO;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject param) throws IotException {
        // org.json's put throws the checked JSONException, caught once here for every branch.
        try {
            if (siid == 2) {
                switch (piid) {
                    case 1: //switch
                        // value is converted, so any form ValueFormat.toBoolean accepts is allowed.
                        param.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                        return;
                    case 2: //mode
                        // Spec mode 0 sends set_comfort with "on" instead of set_mode; other
                        // numbers become a device mode string through
                        // ZhimiAirconditionMa3.ModeMapper.toDevice.
                        if (ValueFormat.toInteger(value) == 0) {
                            param.put("method", "set_comfort").put("params", new JSONArray().put("on"));
                        } else {
                            param.put("method", "set_mode").put("params", new JSONArray().put(ZhimiAirconditionMa3.ModeMapper.toDevice(ValueFormat.toInteger(value))));
                        }
                        return;
                    case 3: //target temperature
                        // Scaled up by ten as a float, e.g. 26.5 is sent as 265.0.
                        param.put("method", "set_temperature").put("params", new JSONArray().put(ValueFormat.toFloat(value) * 10));
                        return;
                    case 4: //sleep mode
                        param.put("method", "set_silent").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                        return;
                    case 5: //heater
                        param.put("method", "set_ptc").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                        return;
                }
            } else if (siid == 3) {
                switch (piid) {
                    case 1: //swing mode
                        param.put("method", "set_vertical").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                        return;
                    case 2: //speed level
                        // Inverse of the speed decoding: spec 0 is sent as 5 and other levels drop
                        // by one, e.g. spec 3 is sent as 2.
                        if (ValueFormat.toInteger(value) == 0) {
                            param.put("method", "set_spd_level").put("params", new JSONArray().put(5));
                        } else {
                            param.put("method", "set_spd_level").put("params", new JSONArray().put(ValueFormat.toInteger(value) - 1));
                        }
                        return;
                    case 3: //vertical angle
                        // The angle goes into params as given, with no ValueFormat conversion.
                        param.put("method", "set_ver_pos").put("params", new JSONArray().put(value));
                        return;
                }
            } else if (siid == 5) {
                // Any piid under siid 5 sends set_volume_sw with on or off.
                param.put("method", "set_volume_sw").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (siid == 6) {
                switch (piid) {
                    case 1: //lcd backlight control
                        param.put("method", "set_lcd_auto").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                        return;
                }
            }
            // Reached for every pair not returned above, letting the parent fill or reject it.
            super.fillSetPropertyData(siid, piid, value, param);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows the checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure and T is inferred as RuntimeException at the call
        // site, so the JSONException leaves fillSetPropertyData even though only IotException is
        // declared; the RuntimeException return type lets the caller write throw before the call.
        throw (T) thrown;
    }
}
