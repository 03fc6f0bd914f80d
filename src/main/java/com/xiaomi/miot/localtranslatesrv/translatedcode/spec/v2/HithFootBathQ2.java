/*
 * Translates a foot bath's six basic-info properties (siid 2) between spec ids and device names,
 * decoding power as a boolean, water temperature as a float and the rest as integers. Writes use
 * "set_" plus the device name, and only power, mode, setting time and setting temperature are
 * written here; other ids go to the base class. Change reports are left to the base class, which
 * this class does not override for them.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HithFootBathQ2 extends DefaultTranslatedDevice {
    /**
     * Device names, public; writes prefix them with "set_", e.g. "set_mode".
     */
    public static final String POWER = "power";
    public static final String MODE = "mode";
    public static final String SETTING_TIME = "setting_time";
    public static final String REMAIN_TIME = "remain_time";
    public static final String SETTING_TEMPERATURE = "setting_temperature";
    public static final String WATER_TEMPERATURE = "water_temperature";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == Siid.BASIC_INFO) {
            // There is no default, so an unknown piid leaves the switch and reaches the base
            // class.
            switch (piid) {
                case Piid.POWER:
                    return ValueFormat.toBoolean(value);
                case Piid.MODE:
                case Piid.SETTING_TIME:
                case Piid.REMAIN_TIME:
                case Piid.SETTING_TEMPERATURE:
                    return ValueFormat.toInteger(value);
                case Piid.WATER_TEMPERATURE:
                    return ValueFormat.toFloat(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == Siid.BASIC_INFO) {
            switch (piid) {
                case Piid.POWER:
                    return POWER;
                case Piid.MODE:
                    return MODE;
                case Piid.SETTING_TIME:
                    return SETTING_TIME;
                case Piid.REMAIN_TIME:
                    return REMAIN_TIME;
                case Piid.SETTING_TEMPERATURE:
                    return SETTING_TEMPERATURE;
                case Piid.WATER_TEMPERATURE:
                    return WATER_TEMPERATURE;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        if (siid == Siid.BASIC_INFO) {
            if (piid == Piid.POWER) {
                // Power is sent as the string "on" or "off" rather than as a boolean, e.g. true
                // gives params ["on"].
                json.put("method", "set_" + POWER).put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            }
            if (piid == Piid.MODE) {
                // Mode, setting time and setting temperature are passed through without
                // conversion.
                json.put("method", "set_" + MODE).put("params", new JSONArray().put(value));
                return;
            }
            if (piid == Piid.SETTING_TIME) {
                json.put("method", "set_" + SETTING_TIME).put("params", new JSONArray().put(value));
                return;
            }
            if (piid == Piid.SETTING_TEMPERATURE) {
                json.put("method", "set_" + SETTING_TEMPERATURE).put("params", new JSONArray().put(value));
                return;
            }
        }
        // Remaining time and water temperature have no write here, so they reach the base class,
        // as does every other siid.
        super.fillSetPropertyData(siid, piid, value, json);
    }

    private interface Siid {
        int BASIC_INFO = 2;
    }

    /**
     * All six piids belong to BASIC_INFO.
     */
    private interface Piid {
        int POWER = 1;
        int MODE = 2;
        int SETTING_TIME = 3;
        int REMAIN_TIME = 4;
        int SETTING_TEMPERATURE = 5;
        int WATER_TEMPERATURE = 6;
    }

}
