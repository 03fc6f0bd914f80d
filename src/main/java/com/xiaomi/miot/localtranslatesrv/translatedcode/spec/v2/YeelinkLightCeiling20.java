/*
 * Translates service 2 of a ceiling light's spec to the device's named properties and back: piid 1
 * is main_power, 2 is active_bright, 3 is ct and 4 is active_mode. A read first calls
 * encodeGetPropertyParam to get the name to request, then decodeGetPropertyValue to convert the
 * raw reply. decodePropertyChangedInternal turns a pushed name back into its (siid, piid) pair, so
 * all three methods must agree on the pairing. fillSetPropertyData builds the JSON method and
 * params for a write. Any pair or name not handled here falls through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeelinkLightCeiling20 extends DefaultTranslatedDevice {

    private static final String TAG = "YeelinkLightCeiling20";

    /**
     * Each name is both the read key returned by encodeGetPropertyParam and a case label in
     * decodePropertyChangedInternal, so changing one string changes both directions.
     */
    private static final String BRIGHT = "active_bright";
    private static final String CT = "ct";
    private static final String MODE = "active_mode";
    private static final String MAIN_POWER = "main_power";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Other siid values leave this block and reach the superclass, and so do piid values
        // outside 1 to 4 in service 2.
        if (siid == 2) {
            switch (piid) {
                case 1: {
                    return ValueFormat.toBoolean(value);
                }

                case 2: {
                    return ValueFormat.toInteger(value);
                }

                case 3: {
                    return ValueFormat.toInteger(value);
                }

                case 4: {
                    // The device value is shifted up by one for the spec: raw 0 becomes 1 and raw
                    // 1 becomes 2.
                    int mode = ValueFormat.toInteger(value);
                    return mode + 1;
                }
            }

        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1: {
                    return MAIN_POWER;
                }

                case 2: {
                    return BRIGHT;
                }

                case 3: {
                    return CT;
                }

                case 4: {
                    return MODE;
                }
            }

        }
        return super.encodeGetPropertyParam(siid, piid);
    }


    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        // A null name throws NullPointerException from the String switch before the default case
        // is reached.
        switch (name) {
            case BRIGHT: {
                return createSpecProperty(2, 2);
            }

            case CT: {
                return createSpecProperty(2, 3);
            }

            case MODE: {
                return createSpecProperty(2, 4);
            }

            case MAIN_POWER: {
                return createSpecProperty(2, 1);
            }

            default: {
                return super.decodePropertyChangedInternal(name);
            }
        }


    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data)
            throws IotException, JSONException {
        // Each handled write returns right after filling data; everything else reaches the
        // superclass call at the end.
        if (siid == 2) {
            if (piid == 1) {
                // value must be a Boolean for the cast. True sends on and false sends off,
                // followed by the fixed arguments smooth and 500.
                data.put("method", "set_power")
                        .put("params", new JSONArray()
                                .put((boolean) value ? "on" : "off")
                                .put("smooth")
                                .put(500));
                return;
            } else if (piid == 2) {
                data.put("method", "set_scene")
                        .put("params", new JSONArray()
                                .put("bright")
                                .put(value)
                                .put(500));
                return;
            } else if (piid == 3) {
                // Colour temperature passes value through unchanged with -1 as the last argument,
                // where the brightness scene uses 500.
                data.put("method", "set_scene")
                        .put("params", new JSONArray()
                                .put("ct")
                                .put(value)
                                .put(-1));
                return;
            } else if (piid == 4) {
                // The cast needs an Integer. Spec 1 turns nightlight off and any other number,
                // such as 2, turns it on.
                Integer prop = (Integer) value;
                data.put("method", "set_ps")
                        .put("params", new JSONArray()
                                .put("nightlight")
                                .put(prop == 1 ? "off" : "on"));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
