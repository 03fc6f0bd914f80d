/*
 * Translates between a water heater's spec service 2 properties and the device's named properties
 * and set methods. decodePropertyChangedInternal and encodeGetPropertyParam are inverse maps
 * between four property names and piids 2 to 5. decodeGetPropertyValue converts raw readings into
 * spec values, and fillSetPropertyData builds the method and params for a write. Other services
 * and piids go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhnixWaterheaterSf extends DefaultTranslatedDevice {
    private static final String TAG = "PhnixWaterheaterSf";
    private static final String POWER = "State_power";
    private static final String STATUS = "State_ele_heater";
    private static final String TEMP_TARGET = "Temp_target";
    private static final String MODE = "State_mode";

    /**
     * Indexed by the spec mode value when writing, so position 0 must stay "auto" and position 1
     * "high" to agree with MODES_CODE.
     */
    private static final String[] MODES = {"auto", "high"};
    /**
     * Reverse of MODES, used when reading: each mode string maps to its index in MODES, so the two
     * must be edited together.
     */
    private static final Map<String, Integer> MODES_CODE;

    static {
        MODES_CODE = new HashMap<>();
        MODES_CODE.put("auto", 0);
        MODES_CODE.put("high", 1);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Each name becomes service 2 with a piid; encodeGetPropertyParam holds the same pairs
        // reversed, so a change here needs the matching change there.
        switch (property) {
            case POWER:
                return createSpecProperty(2, 5);
            case STATUS:
                return createSpecProperty(2, 4);
            case TEMP_TARGET:
                return createSpecProperty(2, 2);
            case MODE:
                return createSpecProperty(2, 3);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int ssid, int piid) throws IotException {
        if (ssid == 2) {
            switch (piid) {
                case 5:
                    return POWER;
                case 4:
                    return STATUS;
                case 2:
                    return TEMP_TARGET;
                case 3:
                    return MODE;
                default:
                    break;
            }
        }
        return super.encodeGetPropertyParam(ssid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int ssid, int piid, Object value) throws IotException {
        if (ssid == 2) {
            if (piid == 2) {
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                // Only the exact keys "auto" and "high" pass; any other value, including a number
                // or null, raises PROPERTY_READ_ERROR with the service, piid and value.
                if (!MODES_CODE.containsKey(value)) {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", ssid, piid, value);
                }
                return MODES_CODE.get(value);
            } else if (piid == 4) {
                // on 0   off 1
                return ValueFormat.toBoolean(value) ? 0 : 1;
            } else if (piid == 5) {
                return ValueFormat.toBoolean(value);
            }
        }
        return super.decodeGetPropertyValue(ssid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int ssid, int piid, Object value, JSONObject param) throws IotException, JSONException {
        if (ssid == 2) {
            if (piid == 2) {
                param.put("method", "Set_target_temp")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
            } else if (piid == 3) {
                param.put("method", "Set_mode")
                        .put("params", new JSONArray().put(MODES[(int) value]));
            } else if (piid == 4) {
                param.put("method", "Set_ele_heater")
                        .put("params", new JSONArray().put(((int) value) == 0 ? "on" : "off"));
            } else if (piid == 5) {
                param.put("method", "Set_power")
                        .put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
            } else {
                super.fillSetPropertyData(ssid, piid, value, param);
            }
        } else {
            super.fillSetPropertyData(ssid, piid, value, param);
        }
    }
}
