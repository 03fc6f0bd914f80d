/*
 * Translates between numbered (siid, piid) pairs and an air conditioner's named properties and
 * commands. encodeGetPropertyParam gives the property name to read for a pair, and
 * decodeGetPropertyValue converts the raw reply into a boolean, integer or Float.
 * decodePropertyChangedInternal maps a name reported by the device back to its pair, so these
 * three tables must list the same pairs. If they differ, a property can be read but not traced
 * back, or the reverse. fillSetPropertyData builds the method/params JSON for the writable pairs,
 * and anything not matched falls through to the DefaultTranslatedDevice parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiAirconditionV21 extends DefaultTranslatedDevice {

    /**
     * These device-side property names are shared by the read, reverse-map and write paths.
     */
    private static final String POWER       = "power";
    private static final String MODE        = "mode";
    private static final String ENERGYSAVE  = "energysave";
    private static final String DRY         = "dry";
    private static final String AUXHEAT     = "auxheat";
    private static final String SETTEMP     = "settemp";
    private static final String SOFTWIND    = "softwind";
    private static final String WIND_LEVEL  = "wind_level";
    private static final String LIGHT       = "light";
    private static final String BEEP        = "beep";
    private static final String TEMPERATURE = "temperature";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            // piid 1 and 3 to 6 are flags that are true only for a raw 1; piid 2 passes through as
            // an integer and piid 7 as a Float. A piid with no case, such as 8, leaves the switch
            // and goes to the parent.
            switch (piid) {
                case 1:
                    return (ValueFormat.toInteger(value) == 1);
                case 2:
                    return ValueFormat.toInteger(value);
                case 3:
                case 4:
                case 5:
                    return (ValueFormat.toInteger(value) == 1);
                case 6:
                    return (ValueFormat.toInteger(value) == 1);
                case 7:
                    return ValueFormat.toFloat(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return (ValueFormat.toInteger(value) == 1);
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return (ValueFormat.toInteger(value) == 1);
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return POWER;
                case 2:
                    return MODE;
                case 3:
                    return ENERGYSAVE;
                case 4:
                    return AUXHEAT;
                case 5:
                    return DRY;
                case 6:
                    return SOFTWIND;
                case 7:
                    return SETTEMP;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return WIND_LEVEL;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return TEMPERATURE;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return BEEP;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return LIGHT;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (siid == 2) {
            // Only power, mode, auxheat, dry and settemp are written here. A write to piid 3 or 6,
            // or to any service other than 2 and 3, reaches the parent.
            switch (piid) {
                case 1:
                    data.put("method", "set_power")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                    return;
                case 2:
                    data.put("method", "set_mode")
                            .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    return;
                case 4:
                    data.put("method", "set_auxheat")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                    return;
                case 5:
                    data.put("method", "set_dry")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                    return;
                case 7:
                    data.put("method", "set_temp")
                            .put("params", new JSONArray().put(ValueFormat.toFloat(value)));
                    return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                data.put("method", "set_wind_level")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            }
        }

        super.fillSetPropertyData(siid, piid, value, data);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String pname) throws IotException {
        // This is the inverse of encodeGetPropertyParam: "auxheat" gives (2, 4) and "light" gives
        // (6, 1). Unknown names go to the parent.
        switch (pname) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case ENERGYSAVE:
                return createSpecProperty(2, 3);
            case AUXHEAT:
                return createSpecProperty(2, 4);
            case DRY:
                return createSpecProperty(2, 5);
            case SOFTWIND:
                return createSpecProperty(2, 6);
            case SETTEMP:
                return createSpecProperty(2, 7);
            case WIND_LEVEL:
                return createSpecProperty(3, 1);
            case LIGHT:
                return createSpecProperty(6, 1);
            case BEEP:
                return createSpecProperty(5, 1);
            case TEMPERATURE:
                return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(pname);
    }
}
