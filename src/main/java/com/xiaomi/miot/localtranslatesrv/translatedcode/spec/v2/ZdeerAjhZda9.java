/*
 * Maps spec properties addressed by (siid, piid) onto the device's named properties: six under
 * siid 2 (power, mode, set time, time, set temperature, temperature), led at siid 3 piid 0, lock
 * at siid 4 and battery at siid 5. A property-changed name is turned into its pair by
 * decodePropertyChangedInternal, and encodeGetPropertyParam performs the reverse lookup, so both
 * tables must be kept in step. decodeGetPropertyValue yields Booleans for the on/off flags and
 * Integers for the rest, while fillSetPropertyData fills a "method" and a single-element "params"
 * array. Anything unmatched is handed to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZdeerAjhZda9 extends DefaultTranslatedDevice {
    /**
     * These lower-case names are used as switch case labels, which requires them to remain
     * compile-time String constants.
     */
    private final static String battery = "battery";
    private final static String led = "led";
    private final static String lock = "lock";
    private final static String temp = "temp";
    private final static String set_temp = "set_temp";
    private final static String MODE = "mode";
    private final static String TIME = "time";
    private final static String SET_TIME = "set_time";
    private final static String POWER = "power";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // Mode, times and temperatures are returned as integers unchanged; no
                        // offset is applied in either direction.
                        return ValueFormat.toInteger(value);
                }
                // falls through
            case 3:
                if (piid == 0) {
                    return ValueFormat.toBoolean(value);
                }
                // falls through
            case 4:
                if (piid == 1) {
                    return ValueFormat.toBoolean(value);
                }
                break;
            case 5:
                if (piid == 1) {
                    // Battery comes back as an integer with no scaling applied.
                    return ValueFormat.toInteger(value);
                }
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case battery:
                return createSpecProperty(5, 1);
            case led:
                return createSpecProperty(3, 0);
            case lock:
                return createSpecProperty(4, 1);
            case temp:
                return createSpecProperty(2, 6);
            case set_temp:
                return createSpecProperty(2, 5);
            case MODE:
                return createSpecProperty(2, 2);
            case TIME:
                return createSpecProperty(2, 4);
            case SET_TIME:
                return createSpecProperty(2, 3);
            case POWER:
                return createSpecProperty(2, 1);
        }
        // String matching is case-sensitive, so a name differing from the constants only in case
        // still goes to the parent.
        return super.decodePropertyChangedInternal(param);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return POWER;
                    case 2:
                        return MODE;
                    case 3:
                        return SET_TIME;
                    case 4:
                        return TIME;
                    case 5:
                        return set_temp;
                    case 6:
                        return temp;
                }
                // falls through
            case 3:
                if (piid == 0) {
                    return led;
                }
                // falls through
            case 4:
                if (piid == 1) {
                    return lock;
                }
                break;
            case 5:
                if (piid == 1) {
                    return battery;
                }
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data)
            throws IotException, JSONException {
        switch (siid) {
            case 2:
                if (piid == 1) {
                    // The direct cast means a non-Boolean value throws ClassCastException; true
                    // maps to "on" and false to "off".
                    data.put("method", "set_power").put("params", new JSONArray().put(((Boolean) value) ? "on" : "off"));
                    return;
                }
                if (piid == 2) {
                    // Mode is written with the same numbering a read returns, so spec mode 2 is
                    // sent as 2.
                    data.put("method", "set_mode").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    return;
                }
                if (piid == 3) {
                    data.put("method", "set_time").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    return;
                }
                if (piid == 5) {
                    // The target temperature is converted to an integer before sending, matching
                    // how it is read.
                    data.put("method", "set_temp").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    return;
                }
                // falls through
            case 3:
                if (piid == 0) {
                    // Led is encoded with the same "on"/"off" strings as power and lock.
                    data.put("method", "set_led").put("params", new JSONArray().put(((Boolean) value) ? "on" : "off"));
                    return;
                }
                // falls through
            case 4:
                if (piid == 1) {
                    data.put("method", "set_lock").put("params", new JSONArray().put(((Boolean) value) ? "on" : "off"));
                    return;
                }
                // Time, temperature and battery have no setter here and reach the parent along
                // with any other unmatched pair.
                break;
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
