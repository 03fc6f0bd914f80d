/*
 * Translates a bath heater with a light between spec services 2 and 3 and its named properties and
 * set methods. Property names map to (service, piid) in decodePropertyChangedInternal and back in
 * encodeGetPropertyParam. decodeGetPropertyValue turns the device's integers into spec integers or
 * booleans, and fillSetPropertyData writes only the warm, purge, wind and light switches.
 * Unmatched pairs go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QikeBhfLightQk201801 extends DefaultTranslatedDevice {
    /**
     * Each of these names is matched as an exact string in the switches below and must keep the
     * same service and piid in both directions.
     */
    public static final String WORK_STATUS = "workStatus";
    public static final String TEMP = "temp";
    public static final String WARM = "warm";
    public static final String WIND = "wind";
    public static final String LIGHT = "light";
    public static final String PURGE = "purge";
    public static final String DELAYOFF = "delayoff";

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case WORK_STATUS:
                return createSpecProperty(2, 1);
            case TEMP:
                return createSpecProperty(2, 2);
            case WARM:
                return createSpecProperty(2, 3);
            case WIND:
                return createSpecProperty(2, 5);
            case LIGHT:
                // light is the only name in service 3; all the others sit in service 2.
                return createSpecProperty(3, 1);
            case PURGE:
                return createSpecProperty(2, 4);
            case DELAYOFF:
                return createSpecProperty(2, 6);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int ssid, int piid) throws IotException {
        if (ssid == 2) {
            switch (piid) {
                case 1:
                    return WORK_STATUS;
                case 2:
                    return TEMP;
                case 3:
                    return WARM;
                case 4:
                    return PURGE;
                case 5:
                    return WIND;
                case 6:
                    return DELAYOFF;
                default:
                    break;
            }
        } else if (ssid == 3) {
            if (piid == 1) {
                return LIGHT;
            }
        }
        return super.encodeGetPropertyParam(ssid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int ssid, int piid, Object value) throws IotException {
        if (ssid == 2) {
            if (piid == 6) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            } else if (piid == 1) {
                // The device status is shifted up by one, so a reading of 0 becomes spec value 1
                // and a reading of 2 becomes 3.
                return ValueFormat.toInteger(value) + 1;
            } else if (piid == 3) {
                // Warm counts as on for any non-zero reading, but wind, purge and light below are
                // on only for exactly 1. A reading of 2 is therefore true here and false for them.
                return ValueFormat.toInteger(value) != 0;
            } else if (piid == 5 || piid == 4) {
                return ValueFormat.toInteger(value) == 1;
            }
        } else if (ssid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(value) == 1;
            }
        }
        return super.decodeGetPropertyValue(ssid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int ssid, int piid, Object value, JSONObject param) throws IotException, JSONException {
        if (ssid == 2) {
            // Only piids 3, 4 and 5 are writable; status, temperature and delay-off fall through
            // to the parent class. Each switch sends 1 for true and 0 for false in a one-element
            // params array.
            switch (piid) {
                case 3:
                    param.put("method", "setWarm")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                    break;
                case 4:
                    param.put("method", "setPurge")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                    break;
                case 5:
                    param.put("method", "setWind")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                    break;
                default:
                    super.fillSetPropertyData(ssid, piid, value, param);
                    break;
            }
        } else if (ssid == 3) {
            if (piid == 1) {
                param.put("method", "setLight")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
            } else {
                super.fillSetPropertyData(ssid, piid, value, param);
            }
        } else {
            super.fillSetPropertyData(ssid, piid, value, param);
        }
    }
}
