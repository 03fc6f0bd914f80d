/*
 * Translates an air conditioner between spec (siid, piid) pairs and the device's named properties:
 * mode, power, temperature, vertical swing, wind speed and screen display. A read runs through
 * encodeGetPropertyParam, which picks the device name to query, then decodeGetPropertyValue, which
 * turns the reply into a spec value. A device change notice is mapped back to its pair by
 * decodePropertyChangedInternal. A write goes through fillSetPropertyData, which fills a
 * method/params JSON command. Two static tables, filled once in the static block and shared by
 * every instance, convert mode names and wind speeds in both directions, and any pair or name not
 * handled here goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.google.common.collect.Maps;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"NewApi", "MapOrSetKeyShouldOverrideHashCodeEquals", "SameParameterValue"})
public class MideaAirConditionXa1 extends DefaultTranslatedDevice {

    // Mode name to spec mode, 1 to 5; every value appears once, so the reverse search in
    // queryModelKeyById can match at most one name.
    private static final Map<String, Integer> modeKeyMap;
    // Device wind speed, in steps of 20 from 0 to 100, to spec level 0 to 5; for example 60 maps
    // to 3, and a reading between steps such as 30 has no entry.
    private static final Map<Integer, Integer> windSpeedMap;

    static {
        modeKeyMap = Maps.newHashMap();
        modeKeyMap.put("auto", 1);
        modeKeyMap.put("hot", 2);
        modeKeyMap.put("cold", 3);
        modeKeyMap.put("dehumidifier", 4);
        modeKeyMap.put("wind", 5);

        windSpeedMap = Maps.newHashMap();
        windSpeedMap.put(0, 0);
        windSpeedMap.put(20, 1);
        windSpeedMap.put(40, 2);
        windSpeedMap.put(60, 3);
        windSpeedMap.put(80, 4);
        windSpeedMap.put(100, 5);
    }

    // Forward lookup used when decoding a read: a name missing from modeKeyMap makes get return
    // null, which is reported as PROPERTY_INVALID_VALUE instead of being returned.
    private Integer queryModeIdByKey(String key) throws IotException {
        Integer value = modeKeyMap.get(key);
        if (value == null) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid param: " + key);
        } else {
            return value;
        }
    }

    // Reverse lookup for set commands: scans the entries for the value equal to id, so 4 gives
    // "dehumidifier"; an id outside 1 to 5 finds nothing and throws PROPERTY_INVALID_VALUE. The
    // Integer is unboxed for ==, so the comparison is numeric.
    private String queryModelKeyById(int id) throws IotException {
        return modeKeyMap.entrySet()
                .stream()
                .filter(kv -> kv.getValue() == id)
                .map(Map.Entry::getKey)
                .findFirst()
                .orElseThrow(() -> new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid param: " + id));
    }

    // Reverse of windSpeedMap for set commands: spec level 2 gives device speed 40, and a level
    // outside 0 to 5 throws.
    private int querySpeedKeyById(int id) throws IotException {
        return windSpeedMap.entrySet()
                .stream()
                .filter(kv -> kv.getValue() == id)
                .map(Map.Entry::getKey)
                .findFirst()
                .orElseThrow(() -> new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid param: " + id));
    }

    // Only the exact device speeds 0, 20, 40, 60, 80 and 100 are accepted, so a reading of 50
    // throws rather than being rounded to a level.
    private Integer queryWindSpeedIdByKey(int key) throws IotException {
        Integer value = windSpeedMap.get(key);
        if (value == null) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid param: " + key);
        } else {
            return value;
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Cases have no break: a piid not handled under its siid falls through the later inner
        // switches, none of which match it, and ends at the default, which defers to the
        // superclass.
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // The device reports the mode as a name; "cold" is returned as spec value
                        // 3.
                        return queryModeIdByKey(ValueFormat.toString(value));
                    case 2:
                        return ValueFormat.toBoolean(value);
                    case 3:
                        return ValueFormat.toFloat(value);
                    default:
                }
            case 3:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        // The device speed is turned into a spec level, so 80 becomes 4.
                        return queryWindSpeedIdByKey(ValueFormat.toInteger(value));
                    default:
                }
            case 4:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    default:
                }
            default:
                return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String TEMP = "temp";
    private static final String WIND_SPEED = "wind_speed";
    private static final String WIND_UP_DOWN = "wind_up_down";
    private static final String SCREEN_DISPLAY = "screen_display";

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // Inverse of encodeGetPropertyParam: each name here returns the pair that
        // encodeGetPropertyParam turns into that same name, so the two switches must change
        // together.
        switch (param) {
            case "power":
                return createSpecProperty(2, 2);
            case "mode":
                return createSpecProperty(2, 1);
            case "temp":
                return createSpecProperty(2, 3);
            case "wind_speed":
                return createSpecProperty(3, 2);
            case "wind_up_down":
                return createSpecProperty(3, 1);
            case "screen_display":
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // siid 2 holds mode, power and temperature, siid 3 holds vertical swing and wind speed,
        // and siid 4 holds screen display.
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return "mode";
                    case 2:
                        return "power";
                    case 3:
                        return "temp";
                    default:
                }
            case 3:
                switch (piid) {
                    case 1:
                        return "wind_up_down";
                    case 2:
                        return "wind_speed";
                    default:
                }
            case 4:
                switch (piid) {
                    case 1:
                        return "screen_display";
                    default:
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object param, JSONObject data) throws IotException, JSONException {
        // Each handled case writes "method" and a one-element "params" array into data and
        // returns; unmatched pairs fall through to the superclass as in decodeGetPropertyValue.
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // param must be an Integer spec mode, or the cast throws
                        // ClassCastException; 3 becomes params ["cold"].
                        data.put("method", "set_mode").put("params", new JSONArray().put(queryModelKeyById((Integer) param)));
                        return;
                    case 2:
                        // Booleans go to the device as the strings "on" and "off", and swing and
                        // screen display below use the same form.
                        boolean isPowerOn = (boolean) param;
                        data.put("method", "set_power").put("params", new JSONArray().put(isPowerOn ? "on" : "off"));
                        return;
                    case 3:
                        // The incoming number is converted to Float before it is placed in the
                        // params array.
                        Float temp = ValueFormat.toFloat(param);
                        data.put("method", "set_temp").put("params", new JSONArray().put(temp));
                        return;
                    default:
                }
            case 3:
                switch (piid) {
                    case 1:
                        boolean enable = (boolean) param;
                        data.put("method", "set_wind_up_down").put("params", new JSONArray().put(enable ? "on" : "off"));
                        return;
                    case 2:
                        // The spec level is turned back into a device speed, so 5 becomes 100.
                        data.put("method", "set_wind_speed").put("params", new JSONArray().put(querySpeedKeyById((Integer) param)));
                        return;
                    default:
                }
            case 4:
                switch (piid) {
                    case 1:
                        boolean enable = (boolean) param;
                        data.put("method", "set_screen_display").put("params", new JSONArray().put(enable ? "on" : "off"));
                        return;
                    default:
                }
            default:
                super.fillSetPropertyData(siid, piid, param, data);
        }
    }
}
