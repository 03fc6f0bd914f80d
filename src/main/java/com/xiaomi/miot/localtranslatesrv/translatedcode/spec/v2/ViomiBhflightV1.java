/*
 * Translates spec properties, addressed by siid/piid pairs, to and from this device's mixed-case
 * property names and setter methods, and back again for change reports. Reads, change reports and
 * writes share one pair-to-name table spread over four methods. Any pair or name that is not
 * handled is passed to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiBhflightV1 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiBhflightV1";

    // p1
    private static final String LIGHT = "Light";
    // p1
    private static final String POWER = "Power";

    //p2
    private static final String WIND_TEM = "wind_tem";
    //p3
    private static final String TEMP = "temp";
    //p4
    private static final String WINDHEAT = "WindHeat";
    //p5
    private static final String WINDSWITCH = "WindSwitch";
    //p6
    private static final String VENTILATION = "Ventilation";


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // A raw 1 turns the light on in spec form; every other integer reads as off.
                return ValueFormat.toInteger(value) == 1 ? true : false;
            }
        } else if (siid == 3) {
            if (piid == 2 || piid == 3) {
                // wind_tem and temp are read as floats, although fillSetPropertyData writes
                // wind_tem as an integer.
                return ValueFormat.toFloat(value);
            } else if (piid == 4 || piid == 5 || piid == 6 || piid == 7) {
                // Only a raw 1 gives true, so 0, 2 or any other integer is false.
                return ValueFormat.toInteger(value) == 1 ? true : false;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toInteger(value) == 1 ? true : false;
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // Power sits under siid 4 while the light is under siid 2, even though both are commented
        // p1 above; they must not be swapped.
        switch (key) {
            case LIGHT:
                return createSpecProperty(2, 1);
            case POWER:
                return createSpecProperty(4, 1);
            case WIND_TEM:
                return createSpecProperty(3, 2);
            case TEMP:
                return createSpecProperty(3, 3);
            case WINDHEAT:
                return createSpecProperty(3, 4);
            case WINDSWITCH:
                return createSpecProperty(3, 5);
            case VENTILATION:
                return createSpecProperty(3, 6);
        }

        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Each pair here must return the name that decodePropertyChangedInternal maps back to the
        // same pair, for example (3,5) gives WindSwitch.
        if (siid == 2) {
            if (piid == 1) {
                return LIGHT;
            }
        } else if (siid == 3) {
            if (piid == 2) {
                return WIND_TEM;
            } else if (piid == 3) {
                return TEMP;
            } else if (piid == 4) {
                return WINDHEAT;
            } else if (piid == 5) {
                return WINDSWITCH;
            } else if (piid == 6) {
                return VENTILATION;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return POWER;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject request) throws IotException, JSONException {
        if (siid == 2) {
            //Light
            if (piid == 1) {
                // Switch values are sent as 1 or 0, so turning the light on builds
                // {"method":"setLight","params":[1]}.
                request.put("method", "setLight").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            }
        } else if (siid == 3) {
            //WIND_TEM
            if (piid == 2) {
                // wind_tem is sent as an integer, unlike the float returned when it is read.
                request.put("method", "set_windtem").
                        put("params", new JSONArray().put(
                                ValueFormat.toInteger(value))
                        );
                return;
            } else if (piid == 4) {
                request.put("method", "setWindHeat").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            } else if (piid == 5) {
                request.put("method", "setWindSwitch").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            } else if (piid == 6) {
                request.put("method", "setVentilation").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            }


        } else if (siid == 4) {
            if (piid == 1) {
                request.put("method", "setPower").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            }
        }
        // temp at (3,3) has no branch in this method, so a write to it, like any other unmatched
        // pair, goes to the superclass.
        super.fillSetPropertyData(siid, piid, value, request);
    }
}
