/*
 * Maps a humidifier's spec properties to the device's own property names and set methods. These
 * cover power, fan level, auxiliary heat, target humidity, water level, target temperature,
 * measured humidity and air temperature, LED level, buzzer and control lock.
 * encodeGetPropertyParam and decodePropertyChangedInternal are inverse tables over the same eleven
 * names, decodeGetPropertyValue converts read values, and fillSetPropertyData builds the method
 * and params request body for writes. Flags are 0/1 integers on the device and booleans in the
 * spec, levels and settings pass through as integers, and both temperatures decode as floats.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuiiHumidifierJsq002 extends DefaultTranslatedDevice {

    /**
     * Device property names, each tied to one (siid, piid) pair, such as led_level to (4, 1). A
     * change to a name or pair has to be made in the decode, encode and change tables alike.
     */
    public static final String POWER = "power";
    public static final String BRIGHTNESS = "led_level";
    public static final String ALARM = "buzzer_switch";
    public static final String HEATER = "auxiliary_heat";
    public static final String CONTROL_LOCKED = "lock_switch";
    public static final String FAN_LEVEL = "fan_level";
    public static final String HUMIDITY = "humidity";
    public static final String ARI_TEMP = "air_temp";
    public static final String SET_HUMIDITY = "set_humidity";
    public static final String SET_TEMP = "set_temp";
    public static final String WATER_LEVEL = "water_level";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Service 2 holds power (1), fan level (2), heater (3), target humidity (4), water level
        // (5) and target temperature (6); each flag is true only for a reported 1.
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(value) == 1;
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                return ValueFormat.toInteger(value) == 1;
            } else if (piid == 4) {
                return ValueFormat.toInteger(value);
            } else if (piid == 5) {
                return ValueFormat.toInteger(value);
            } else if (piid == 6) {
                // Target temperature is the only service 2 value decoded as a float, although
                // fillSetPropertyData sends it through toInteger.
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 4 && piid == 1) {
            return ValueFormat.toInteger(value);
        } else if (siid == 5 && piid == 1) {
            return ValueFormat.toInteger(value) == 1;
        } else if (siid == 6 && piid == 1) {
            return ValueFormat.toInteger(value) == 1;
        }
        // Unmatched pairs, such as piid 7 under service 2, fall back to the inherited decoding.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        // Each case is the inverse of the matching branch in encodeGetPropertyParam, so a reported
        // led_level becomes pair (4, 1).
        switch (prop) {
            case POWER:
                return createSpecProperty(2, 1);
            case FAN_LEVEL:
                return createSpecProperty(2, 2);
            case HEATER:
                return createSpecProperty(2, 3);
            case SET_HUMIDITY:
                return createSpecProperty(2, 4);
            case WATER_LEVEL:
                return createSpecProperty(2, 5);
            case SET_TEMP:
                return createSpecProperty(2, 6);
            case BRIGHTNESS:
                return createSpecProperty(4, 1);
            case ALARM:
                return createSpecProperty(5, 1);
            case CONTROL_LOCKED:
                return createSpecProperty(6, 1);
            case HUMIDITY:
                return createSpecProperty(3, 1);
            case ARI_TEMP:
                return createSpecProperty(3, 2);
            default:
                return super.decodePropertyChangedInternal(prop);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return FAN_LEVEL;
            } else if (piid == 3) {
                return HEATER;
            } else if (piid == 4) {
                return SET_HUMIDITY;
            } else if (piid == 5) {
                return WATER_LEVEL;
            } else if (piid == 6) {
                return SET_TEMP;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return HUMIDITY;
            } else if (piid == 2) {
                return ARI_TEMP;
            }
        } else if (siid == 4 && piid == 1) {
            return BRIGHTNESS;
        } else if (siid == 5 && piid == 1) {
            return ALARM;
        } else if (siid == 6 && piid == 1) {
            return CONTROL_LOCKED;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject propertyJSON) throws IotException, JSONException {
        // Each write puts the device method name and a one-element params array into the request
        // body, with booleans sent as 1/0 and numbers as integers.
        if (siid == 2) {
            if (piid == 1) {
                JSONArray params = new JSONArray();
                // on_off gets 1 for true and 0 for false.
                params.put(ValueFormat.toBoolean(value) ? 1 : 0);
                propertyJSON.put("method", "on_off")
                        .put("params", params);
                return;
            } else if (piid == 2) {
                JSONArray params = new JSONArray();
                params.put(ValueFormat.toInteger(value));
                propertyJSON.put("method", "set_gear")
                        .put("params", params);
                return;
            } else if (piid == 3) {
                JSONArray params = new JSONArray();
                params.put(ValueFormat.toBoolean(value) ? 1 : 0);
                propertyJSON.put("method", "warm_on")
                        .put("params", params);
                return;
            } else if (piid == 4) {
                JSONArray params = new JSONArray();
                params.put(ValueFormat.toInteger(value));
                propertyJSON.put("method", "set_humidity")
                        .put("params", params);
                return;
            } else if (piid == 6) {
                JSONArray params = new JSONArray();
                params.put(ValueFormat.toInteger(value));
                propertyJSON.put("method", "set_temp")
                        .put("params", params);
                return;
            }
        } else if (siid == 4 && piid == 1) {
            JSONArray params = new JSONArray();
            // The LED level is sent as given; for example, 2 produces method set_led with params
            // [2].
            params.put(ValueFormat.toInteger(value));
            propertyJSON.put("method", "set_led")
                    .put("params", params);
            return;
        } else if (siid == 5 && piid == 1) {
            JSONArray params = new JSONArray();
            params.put(ValueFormat.toBoolean(value) ? 1 : 0);
            propertyJSON.put("method", "buzzer_on")
                    .put("params", params);
            return;
        } else if (siid == 6 && piid == 1) {
            JSONArray params = new JSONArray();
            params.put(ValueFormat.toBoolean(value) ? 1 : 0);
            propertyJSON.put("method", "set_lock")
                    .put("params", params);
            return;
        }
        // Reached for the water level, for measured humidity and air temperature under service 3,
        // and for any other unmatched pair, since none of these has a set method here.
        super.fillSetPropertyData(siid, piid, value, propertyJSON);
    }
}
