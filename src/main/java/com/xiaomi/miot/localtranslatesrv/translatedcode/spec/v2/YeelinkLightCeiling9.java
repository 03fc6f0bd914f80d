/*
 * Translates a ceiling light's spec for service 2 (power, brightness, colour temperature and mode)
 * to the device properties power, active_bright, ct and active_mode. It also turns writes to
 * service 3 into relative adjustment commands. encodeGetPropertyParam, decodeGetPropertyValue and
 * decodePropertyChangedInternal handle only service 2, so service 3 is write-only in this class
 * and its reads and reports fall to DefaultTranslatedDevice. Mode is not written as a property. It
 * is sent as a set_power command with an extra argument. Every pair not handled goes to the
 * superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

// model = yeelink.light.ceiling9
public class YeelinkLightCeiling9 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkCeilingLight9";

    /**
     * Each name serves both as the read key and as the change-report label, so it must map to the
     * same piid in both methods.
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

                case 2:
                case 3: {
                    return ValueFormat.toInteger(value);
                }

                case 4: {
                    // Any raw value other than 0 becomes 2: raw 0 gives 1, while raw 1 or raw 3
                    // both give 2. No value is rejected.
                    int result = ValueFormat.toInteger(value);
                    if (result == 0) {
                        return 1;
                    } else {
                        return 2;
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
        if (siid == 2) {
            if (piid == 1) {
                // value must be a Boolean for the cast. True sends on and false sends off, then
                // smooth and 500.
                data.put("method", "set_power")
                        .put("params", new JSONArray()
                                .put((boolean) value ? "on" : "off")
                                .put("smooth")
                                .put(500));
                return;
            } else if (piid == 2) {
                // The Integer cast requires value to be an Integer or null, unlike files that pass
                // value as any Object.
                data.put("method", "set_scene")
                        .put("params", new JSONArray()
                                .put("bright")
                                .put((Integer) value)
                                .put(500));
                return;
            } else if (piid == 3) {
                // Colour temperature also needs an Integer and ends with -1 instead of 500.
                data.put("method", "set_scene")
                        .put("params", new JSONArray()
                                .put("ct")
                                .put((Integer) value)
                                .put(-1));
                return;
            } else if (piid == 4) {
                // Mode always turns the light on. The fourth argument carries the choice: spec 1
                // sends 1 and any other number, such as 2, sends 5.
                int prop = ValueFormat.toInteger(value);
                if (prop == 1) {
                    data.put("method", "set_power")
                            .put("params", new JSONArray()
                                    .put("on")
                                    .put("smooth")
                                    .put(500)
                                    .put(1));
                } else {
                    data.put("method", "set_power")
                            .put("params", new JSONArray()
                                    .put("on")
                                    .put("smooth")
                                    .put(500)
                                    .put(5));
                }
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                // value is passed as given, with 500 after it. No range is checked here, so the
                // device decides what it accepts.
                data.put("method", "adjust_bright")
                        .put("params", new JSONArray()
                                .put(value)
                                .put(500));
                return;
            } else if (piid == 2) {
                // adjust_ct takes the same shape as adjust_bright: the value, then 500.
                data.put("method", "adjust_ct")
                        .put("params", new JSONArray()
                                .put(value)
                                .put(500));
                return;
            } else if (piid == 3) {
                // Spec 1 sends increase on ct and any other number sends decrease, each with the
                // fixed argument 1.
                Integer prop = ValueFormat.toInteger(value);
                if (prop == 1) {
                    data.put("method", "set_adjust")
                            .put("params", new JSONArray()
                                    .put("increase")
                                    .put("ct")
                                    .put(1));
                } else {
                    data.put("method", "set_adjust")
                            .put("params", new JSONArray()
                                    .put("decrease")
                                    .put("ct")
                                    .put(1));
                }
                return;
            }
        }
        // This is reached for any siid other than 2 or 3, and for unlisted piid values in either
        // of them.
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
