/*
 * Translates between spec properties addressed by (siid, piid) and the device's named properties,
 * covering power, mode, two time values and two temperature values under siid 2 and a lock under
 * siid 3. A changed name is resolved through decodePropertyChangedInternal, a spec pair through
 * encodeGetPropertyParam, and the raw value returned through decodeGetPropertyValue. Writes are
 * built by fillSetPropertyData as a "method" plus a one-element "params" array. Mode is shifted by
 * one between raw and spec values, and the read check and write offset rely on each other.
 * Unmatched pairs fall back to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZdeerAjhA8 extends DefaultTranslatedDevice {
    private final static String MODE = "mode";
    private final static String TEMP = "temp";
    private final static String SET_TEMP = "set_temp";
    private final static String SET_TIME = "set_time";
    private final static String TIME = "time";
    private final static String LOCK = "lock";
    private final static String POWER = "power";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        int modeEnum = ValueFormat.toInteger(value);
                        // Only raw modes 0 to 4 are accepted; anything else, such as 5 or -1,
                        // raises PROPERTY_INVALID_VALUE rather than producing an out-of-range spec
                        // value.
                        if (modeEnum < 0 || modeEnum > 4) {
                            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(),
                                    "invalid param: " + value);
                        }
                        // Shifts to the one-based spec range, so raw 0 to 4 become 1 to 5.
                        return ValueFormat.toInteger(value) + 1;
                    case 3: // SetTime
                    case 4: // Time
                    case 5: // SetTemp
                    case 6: // Temp
                        return ValueFormat.toInteger(value);
                }
                // Ends siid 2 so an unmatched piid skips the siid 3 check and goes straight to the
                // parent.
                break;
            case 3:
                if (piid == 1) {
                    return ValueFormat.toBoolean(value);
                }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case SET_TIME:
                return createSpecProperty(2, 3);
            case TIME:
                return createSpecProperty(2, 4);
            case SET_TEMP:
                return createSpecProperty(2, 5);
            case TEMP:
                return createSpecProperty(2, 6);
            case LOCK:
                return createSpecProperty(3, 1);
        }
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
                        return SET_TEMP;
                    case 6:
                        return TEMP;
                }
                break;
            case 3:
                if (piid == 1) {
                    return LOCK;
                }
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        switch (siid) {
            case 2:
                if (piid == 1) {
                    data.put("method", "set_power").put("params",
                            new JSONArray().put(((Boolean) value) ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    data.put("method", "set_mode").put("params",
                            new JSONArray().put(ValueFormat.toInteger(value) - 1));
                    return;

                } else if (piid == 3) {
                    data.put("method", "set_time").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    return;

                } else if (piid == 5) {
                    // Set temperature is sent in its string form, unlike set time, which is sent
                    // as an integer.
                    data.put("method", "set_temp").put("params", new JSONArray().put(value.toString()));
                    return;

                }
                // Only piids 1, 2, 3 and 5 are writable here; time (4) and temp (6) reach the
                // parent.
                break;
            case 3:
                if (piid == 1) {
                    data.put("method", "set_lock").put("params",
                            new JSONArray().put(((Boolean) value) ? "on" : "off"));
                    return;
                }
                break;
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
