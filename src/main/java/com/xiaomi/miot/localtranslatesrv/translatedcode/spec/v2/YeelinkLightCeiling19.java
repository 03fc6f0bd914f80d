/*
 * Translates spec (siid, piid) access for this ceiling light. Power is read and reported under the
 * key "main_power", while brightness, ct and mode use active_bright, ct and active_mode.
 * encodeGetPropertyParam and decodePropertyChangedInternal share the same four-entry table for
 * service 2, and decodeGetPropertyValue converts replies. fillSetPropertyData writes
 * "method"/"params" into the given JSONObject, still using set_power for power. Only service 2 is
 * handled, and every default delegates to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeelinkLightCeiling19 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkLightCeiling19";

    private static final String MAIN_POWER = "main_power";
    private static final String BRIGHT = "active_bright";
    private static final String CT = "ct";
    private static final String MODE = "active_mode";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        value = ValueFormat.toBoolean(value);
                        break;
                    case 2:
                    case 3:
                        value = ValueFormat.toInteger(value);
                        break;
                    case 4:
                        // The raw mode is shifted up by one: raw 0 gives 1 and raw 1 gives 2. 1 is
                        // the value fillSetPropertyData sends as nightlight "off".
                        value = ValueFormat.toInteger(value) + 1;
                        break;
                    default:
                        value = super.decodeGetPropertyValue(siid, piid, value);
                        break;
                }
                break;
            default:
                value = super.decodeGetPropertyValue(siid, piid, value);
                break;
        }
        return value;
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // A change arriving as "main_power" maps to (2, 1). A report under plain "power" is not
        // matched here and goes to the superclass.
        switch (property) {
            case MAIN_POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case CT:
                return createSpecProperty(2, 3);
            case MODE:
                return createSpecProperty(2, 4);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return MAIN_POWER;
                    case 2:
                        return BRIGHT;
                    case 3:
                        return CT;
                    case 4:
                        return MODE;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    /**
     * JSONException is declared rather than caught, so a failing put reaches the caller unchanged.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // value must be a non-null Boolean; false gives ["off", "smooth", 500].
                        data.put("method", "set_power").put("params", new JSONArray().put((Boolean) value ? "on" : "off").put("smooth").put(500));
                        break;
                    case 2:
                        data.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                        break;
                    case 3:
                        data.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                        break;
                    case 4:
                        // The cast needs a non-null Integer. A value of 1 sends ["nightlight",
                        // "off"], and any other Integer sends "on".
                        data.put("method", "set_ps").put("params", new JSONArray().put("nightlight").put((Integer) value == 1 ? "off" : "on"));
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, data);
                        break;
                }
                break;
            // Any siid other than 2 goes to the superclass.
            default:
                super.fillSetPropertyData(siid, piid, value, data);
                break;
        }
    }
}
