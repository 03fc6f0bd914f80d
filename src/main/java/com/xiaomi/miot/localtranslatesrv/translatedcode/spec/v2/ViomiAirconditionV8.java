/*
 * Translates between spec properties, addressed by siid/piid pairs, and this air conditioner's
 * named properties and set_* commands. A read goes through encodeGetPropertyParam to get the
 * device name to query, then decodeGetPropertyValue to convert the raw reply. A device change
 * report goes through decodePropertyChangedInternal to get back to a pair. A write goes through
 * fillSetPropertyData, which builds a {method, params} request. All four methods share the same
 * pair-to-name table, so a change to one pair must be made in each of them, and any unhandled pair
 * is passed to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiAirconditionV8 extends DefaultTranslatedDevice {

    /**
     * Names as the device reports and accepts them; every one of these twelve names has a case in
     * the switch of decodePropertyChangedInternal and a branch in encodeGetPropertyParam.
     */
    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String SWING = "swing";
    private static final String BEEP = "beep";
    private static final String SETTEMP = "settemp";
    private static final String TEMPERATURE = "temperature";
    private static final String LIGHT = "light";
    private static final String WIND_LEVEL = "wind_level";
    private static final String ENERGYSAVE = "energysave";
    private static final String SOFTWIND = "softwind";
    private static final String AUXHEAT = "auxheat";
    private static final String DRY = "dry";

    /**
     * Picks a conversion from the siid/piid pair alone; the raw value is whatever the device
     * returned for the name that encodeGetPropertyParam gives for the same pair.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 2) {
                // Mode is one lower on the spec side than on the device, for example device 3
                // becomes 2; fillSetPropertyData adds the 1 back, so the two shifts must change
                // together.
                return ValueFormat.toInteger(value) - 1;
            } else if (piid == 3 || piid == 4 || piid == 5 || piid == 6) {
                // Only exactly 1 decodes to true; 0, 2 or any other integer gives false.
                return ValueFormat.toInteger(value) == 1 ? true : false;
            } else if (piid == 1) {
                return ValueFormat.toInteger(value) == 1 ? true : false;
            } else if (piid == 7) {
                // The target temperature keeps its fraction, for example 25.5 stays 25.5, while
                // the measured temperature at (4,1) is read as an integer.
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 3) {
            if (piid == 2) {
                return ValueFormat.toInteger(value) == 1 ? true : false;
            } else if (piid == 1) {
                // Wind level is passed through unchanged as an integer, matching the unshifted
                // value that set_wind_level sends.
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return ValueFormat.toInteger(value) == 1 ? true : false;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return ValueFormat.toInteger(value) == 1 ? true : false;
            }
        }

        // Pairs without a branch here, including known siids with an unknown piid, are left to the
        // superclass.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // The match is exact and case-sensitive; a name outside the twelve leaves the switch and
        // goes to the superclass, and a null key throws NullPointerException in the String switch.
        switch (key) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case SWING:
                return createSpecProperty(3, 2);
            case BEEP:
                return createSpecProperty(5, 1);
            case SETTEMP:
                return createSpecProperty(2, 7);
            case TEMPERATURE:
                return createSpecProperty(4, 1);
            case LIGHT:
                return createSpecProperty(6, 1);
            case WIND_LEVEL:
                return createSpecProperty(3, 1);
            case ENERGYSAVE:
                return createSpecProperty(2, 3);
            case SOFTWIND:
                return createSpecProperty(2, 6);
            case AUXHEAT:
                return createSpecProperty(2, 4);
            case DRY:
                return createSpecProperty(2, 5);

        }
        return super.decodePropertyChangedInternal(key);
    }

    /**
     * Inverse of decodePropertyChangedInternal: each pair returned there maps back to the same
     * name here, for example (3,2) gives swing.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {

        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return MODE;
            } else if (piid == 3) {
                return ENERGYSAVE;
            } else if (piid == 4) {
                return AUXHEAT;
            } else if (piid == 5) {
                return DRY;
            } else if (piid == 6) {
                return SOFTWIND;
            } else if (piid == 7) {
                return SETTEMP;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return WIND_LEVEL;
            } else if (piid == 2) {
                return SWING;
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
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject request) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                // Booleans go out as 1 or 0 in a one-element params array, so turning the power on
                // builds {"method":"set_power","params":[1]}.
                request.put("method", "set_power").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                // Returning here keeps the request from also being handed to the superclass at the
                // end.
                return;
            } else if (piid == 2) {
                // Adds back the 1 that decodeGetPropertyValue subtracted, so spec mode 0 is sent
                // as [1].
                request.put("method", "set_mode").
                        put("params", new JSONArray().put(
                                ValueFormat.toInteger(value) + 1)
                        );
                return;
            } else if (piid == 3) {
                request.put("method", "set_energysave").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            } else if (piid == 4) {
                request.put("method", "set_auxheat").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            } else if (piid == 5) {
                request.put("method", "set_dry").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            } else if (piid == 6) {
                request.put("method", "set_softwind").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            } else if (piid == 7) {
                // The command name set_temp differs from the property name settemp; the value is
                // sent as a float, so 26 goes out as 26.0.
                request.put("method", "set_temp").
                        put("params", new JSONArray().put(
                                ValueFormat.toFloat(value))
                        );
                return;
            }

        } else if (siid == 3) {
            if (piid == 1) {
                // The wind level is sent as an integer with no shift, mirroring the read side.
                request.put("method", "set_wind_level").
                        put("params", new JSONArray().put(
                                ValueFormat.toInteger(value))
                        );
                return;
            } else if (piid == 2) {
                request.put("method", "set_swing").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                request.put("method", "set_beep").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                request.put("method", "set_light").
                        put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? 1 : 0)
                        );
                return;
            }
        }
        // Unmatched pairs, including the measured temperature at (4,1), which has no branch in
        // this method, fall through to the superclass.
        super.fillSetPropertyData(siid, piid, value, request);
    }


}
