/*
 * Translates service 2 of this ceiling light between spec pairs and the device properties power,
 * active_bright, ct and active_mode. A read asks encodeGetPropertyParam for the name, then
 * decodeGetPropertyValue checks and converts the reply. decodePropertyChangedInternal maps the
 * same names back to pairs for pushed changes. fillSetPropertyData writes power, scene and
 * nightlight commands into the caller's JSONObject. Unhandled pairs and names go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

// model = yeelink.light.ceiling22
public class YeelinkLightCeiling22 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkLightCeiling22";

    /**
     * Each name is used by encodeGetPropertyParam for reads and by decodePropertyChangedInternal
     * for reports, so the two methods must pair it with the same piid.
     */
    private static final String BRIGHT = "active_bright";
    private static final String COLOR_TEMPERATURE = "ct";
    private static final String POWER = "power";
    private static final String MODE = "active_mode";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1: {
                    return ValueFormat.toBoolean(value);
                }

                // Brightness and colour temperature are both plain integers and share one
                // conversion.
                case 2:
                case 3: {
                    return ValueFormat.toInteger(value);
                }

                case 4: {
                    int mode = ValueFormat.toInteger(value);
                    // Only raw 0 and 1 are accepted: 0 becomes 1 and 1 becomes 2. Any other value,
                    // such as 2, throws PROPERTY_INVALID_VALUE instead of reaching the superclass.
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
        // Each case returns the pair that encodeGetPropertyParam maps to the same name, for
        // example ct for (2, 3).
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
                    // The Boolean cast requires value to be a Boolean. True gives on and false
                    // gives off, then smooth and 500.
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
                    // The colour temperature scene ends with -1, while the brightness scene ends
                    // with 500.
                    data.put("method", "set_scene")
                            .put("params", new JSONArray()
                                    .put("ct")
                                    .put(value)
                                    .put(-1));
                    return;
                }

                case 4: {
                    // Spec 1 sends nightlight off and any other number, for example 2, sends on.
                    Integer prop = ValueFormat.toInteger(value);
                    data.put("method", "set_ps")
                            .put("params", new JSONArray()
                                    .put("nightlight")
                                    .put(prop == 1 ? "off" : "on"));
                    return;
                }

                // Any other piid in service 2 is passed to the superclass and returns, so the call
                // after the block is reached only when siid is not 2.
                default: {
                    super.fillSetPropertyData(siid, piid, value, data);
                    return;
                }
            }

        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
