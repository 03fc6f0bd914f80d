/*
 * The power property is read from the device name power. A read calls encodeGetPropertyParam for
 * the name to fetch and decodeGetPropertyValue to convert the reply. decodePropertyChangedInternal
 * maps a pushed name back to its pair, so the three tables must stay in step. Reads and pushed
 * names outside these four also fall through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Translates service 2 of the spec (piid 1 power, 2 brightness, 3 colour temperature, 4 mode) to
 * and from the device's named properties. Writes for other services go to the superclass.
 */
public class YeelinkLightCeiling21 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkLightCeiling22";

    /**
     * These property names are shared by the read path and the change-report path, and each must
     * map to the same pair in both.
     */
    private static final String BRIGHT = "active_bright";
    private static final String COLOR_TEMPERATURE = "ct";
    private static final String POWER = "power";
    private static final String MODE = "active_mode";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Reads outside service 2, and piid values other than 1 to 4, go to the superclass.
        if (siid == 2) {
            switch (piid) {
                case 1: {
                    return ValueFormat.toBoolean(value);
                }

                // Brightness and colour temperature share one conversion to an integer.
                case 2:
                case 3: {
                    return ValueFormat.toInteger(value);
                }

                case 4: {
                    // Mode is returned as the device reports it, with no offset: raw 0 stays 0 and
                    // raw 1 stays 1.
                    int mode = ValueFormat.toInteger(value);
                    return mode ;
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
                    return POWER;
                }

                case 2: {
                    return BRIGHT;
                }

                case 3: {
                    return COLOR_TEMPERATURE;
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

            case COLOR_TEMPERATURE: {
                return createSpecProperty(2, 3);
            }

            case MODE: {
                return createSpecProperty(2, 4);
            }

            case POWER: {
                return createSpecProperty(2, 1);
            }

            default: {
                return super.decodePropertyChangedInternal(name);
            }
        }


    }

    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data)
            throws IotException {
        // Properties of other services go to the superclass
        if (siid == 2) {
            switch (piid) {
                case 1: {
                    // value must be a Boolean for the cast. The smooth and 500 arguments follow
                    // the on or off word.
                    data.put("method", "set_power")
                            .put("params", new JSONArray()
                                    .put((boolean) value ? "on" : "off")
                                    .put("smooth")
                                    .put(500));
                    return;
                }

                case 2: {
                    data.put("method", "set_scene")
                            .put("params", new JSONArray()
                                    .put("bright")
                                    .put(value)
                                    .put(500));
                    return;
                }

                case 3: {
                    // ct is written with -1 as the final argument, unlike the 500 used for
                    // brightness.
                    data.put("method", "set_scene")
                            .put("params", new JSONArray()
                                    .put("ct")
                                    .put(value)
                                    .put(-1));
                    return;
                }

                case 4: {
                    // ValueFormat converts value instead of casting it. Spec 1 turns nightlight on
                    // and any other number turns it off.
                    Integer prop = ValueFormat.toInteger(value);
                    data.put("method", "set_ps")
                            .put("params", new JSONArray()
                                    .put("nightlight")
                                    .put(prop == 1 ? "on" : "off"));
                    return;
                }

                // Unlisted piid values in service 2 are handed to the superclass here, so the call
                // after the block runs only for other siid values.
                default: {
                    super.fillSetPropertyData(siid, piid, value, data);
                    return;
                }
            }

        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
