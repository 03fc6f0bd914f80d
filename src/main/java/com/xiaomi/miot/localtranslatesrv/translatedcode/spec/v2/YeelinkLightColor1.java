/*
 * Maps a colour light's service 2 to five device properties. Power comes from power, brightness
 * from bright, piid 3 from rgb, piid 4 from ct and mode from color_mode. Note that rgb is piid 3
 * and ct is piid 4, so the pairing in encodeGetPropertyParam and decodePropertyChangedInternal
 * must keep that order. Writes to service 3 become relative brightness and colour temperature
 * adjustments, while reads and reports for service 3 fall to DefaultTranslatedDevice.
 * decodeGetPropertyValue converts raw replies, and fillSetPropertyData fills the caller's
 * JSONObject with a method and params.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightColor1 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkLightColor1";

    /**
     * Unlike the ceiling classes, these are bright and color_mode rather than active_ names, and
     * rgb adds a fifth property.
     */
    private static final String BRIGHT = "bright";
    private static final String COLOR_TEMPERATURE = "ct";
    private static final String POWER = "power";
    private static final String COLOR = "rgb";
    private static final String MODE = "color_mode";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1: {
                    return ValueFormat.toBoolean(value);
                }

                // Brightness, rgb colour and colour temperature all pass through one integer
                // conversion.
                case 2:
                case 3:
                case 4: {
                    return ValueFormat.toInteger(value);
                }

                case 5: {
                    // Only raw 2 stays 2; every other raw value becomes 1. For example, raw 1 and
                    // raw 3 both give 1.
                    int mode = ValueFormat.toInteger(value);
                    if (mode != 2) {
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
                    return COLOR;
                }

                case 4: {
                    return COLOR_TEMPERATURE;
                }

                case 5: {
                    return MODE;
                }
            }

        }
        return super.encodeGetPropertyParam(siid, piid);
    }


    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        // A null name throws NullPointerException here. Names with no case go to the superclass.
        switch (name) {
            case BRIGHT: {
                return createSpecProperty(2, 2);
            }

            case COLOR_TEMPERATURE: {
                return createSpecProperty(2, 4);
            }

            case POWER: {
                return createSpecProperty(2, 1);
            }

            case COLOR: {
                return createSpecProperty(2, 3);
            }

            case MODE: {
                return createSpecProperty(2, 5);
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
                // value must be a Boolean for the cast. Unlike the ceiling classes, only on or off
                // is sent, with no smooth or 500 arguments.
                data.put("method", "set_power")
                        .put("params", new JSONArray()
                                .put((boolean) value ? "on" : "off"));
                return;
            } else if (piid == 2) {
                data.put("method", "set_scene")
                        .put("params", new JSONArray()
                                .put("bright")
                                .put(value)
                                .put(500));
                return;
            } else if (piid == 3) {
                // The colour scene passes value unchanged, such as an rgb integer, with -1 as its
                // last argument.
                data.put("method", "set_scene")
                        .put("params", new JSONArray()
                                .put("color")
                                .put(value)
                                .put(-1));
                return;
            } else if (piid == 4) {
                data.put("method", "set_scene")
                        .put("params", new JSONArray()
                                .put("ct")
                                .put(value)
                                .put(-1));
                return;
            } else if (piid == 5) {
                // Mode is sent as a power-on command whose last argument is chosen from the spec
                // value: 1 sends 2 and any other number, such as 2, sends 1.
                int prop = ValueFormat.toInteger(value);
                data.put("method", "set_power")
                        .put("params", new JSONArray()
                                .put("on")
                                .put("smooth")
                                .put(500)
                                .put(prop == 1 ? 2 : 1));
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                // value is passed as given with 500 after it. No range is checked here.
                data.put("method", "adjust_bright")
                        .put("params", new JSONArray()
                                .put(value)
                                .put(500));
                return;
            } else if (piid == 2) {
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
        // This is reached for siid values other than 2 and 3, and for unlisted piid values within
        // them.
        super.fillSetPropertyData(siid, piid, value, data);
    }

}
