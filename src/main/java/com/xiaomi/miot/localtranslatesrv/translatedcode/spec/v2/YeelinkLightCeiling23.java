/*
 * Power and brightness are read from power and active_bright, colour temperature from ct and mode
 * from active_mode. encodeGetPropertyParam gives the name for a read, decodeGetPropertyValue
 * converts and checks the reply, and decodePropertyChangedInternal maps a pushed name back to the
 * same pair. Reads and pushed names that are not handled also go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Translates service 2 of the spec (power, brightness, colour temperature, mode) to the device's
 * property names and JSON methods. Writes to other services go to the superclass.
 */
public class YeelinkLightCeiling23 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkLightCeiling23";

    /**
     * The same strings serve as read keys and as change-report labels, so each must stay tied to
     * one piid in both directions.
     */
    private static final String BRIGHT = "active_bright";
    private static final String COLOR_TEMPERATURE = "ct";
    private static final String POWER = "power";
    private static final String MODE = "active_mode";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Other services, and piid values outside 1 to 4, leave the switch and go to the
        // superclass.
        if (siid == 2) {
            switch (piid) {
                case 1: {
                    return ValueFormat.toBoolean(value);
                }

                // Brightness and colour temperature fall through to one integer conversion.
                case 2:
                case 3: {
                    return ValueFormat.toInteger(value);
                }

                case 4: {
                    // The mode is strict: raw 0 gives 1 and raw 1 gives 2. Any other raw value,
                    // such as 3, throws PROPERTY_INVALID_VALUE rather than being passed on.
                    int mode = ValueFormat.toInteger(value);
                    switch (mode) {
                        case 0: {
                            return 1;
                        }

                        case 1: {
                            return 2;
                        }

                        default: {
                            throw IotException.PROPERTY_INVALID_VALUE;
                        }
                    }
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
        // runs.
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
                    // value must be a Boolean for the cast. True writes on and false writes off,
                    // each followed by smooth and 500.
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
                    // The colour temperature value is passed through unchanged, with -1 after it
                    // instead of the 500 used for brightness.
                    data.put("method", "set_scene")
                            .put("params", new JSONArray()
                                    .put("ct")
                                    .put(value)
                                    .put(-1));
                    return;
                }

                case 4: {
                    // The value is converted with ValueFormat. Spec 1 writes nightlight off and
                    // any other number, such as 2, writes on.
                    Integer prop = ValueFormat.toInteger(value);
                    data.put("method", "set_ps")
                            .put("params", new JSONArray()
                                    .put("nightlight")
                                    .put(prop == 1 ? "off" : "on"));
                    return;
                }

                // Unlisted piid values in service 2 go to the superclass here, so the final call
                // below handles only services other than 2.
                default: {
                    super.fillSetPropertyData(siid, piid, value, data);
                    return;
                }
            }

        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
