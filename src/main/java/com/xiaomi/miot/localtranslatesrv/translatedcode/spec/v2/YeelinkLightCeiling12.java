/*
 * Translates spec-style (siid, piid) property access into this ceiling light's named properties
 * and methods, and back again. For service 2, encodeGetPropertyParam names the device key to read
 * and decodeGetPropertyValue converts the raw reply. decodePropertyChangedInternal maps a reported
 * key back to the same pair. These three must stay in step for power, active_bright, ct and
 * active_mode. fillSetPropertyData writes a "method" and "params" request into the caller's
 * JSONObject; service 3 appears there only as adjust actions. Anything not matched falls through
 * to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeelinkLightCeiling12 extends DefaultTranslatedDevice {
    private static final String POWER = "power"; // bool
    private static final String BRIGHT = "active_bright"; // int
    private static final String COLOR_TEMPERATURE = "ct"; // int
    private static final String MODE = "active_mode";

    /**
     * Each branch stores its result back into value, so the single return yields either the
     * converted reply or what the superclass decoded for unmatched piids and siids.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        value = ValueFormat.toBoolean(value);
                        break;
                    case 2:
                    case 3:
                        value = ValueFormat.toInteger(value);
                        break;
                    case 4:
                        // active_mode 0 maps to 1, anything else to 2
                        value = ValueFormat.toInteger(value) == 0 ? 1 : 2;
                        break;
                    default:
                        value = super.decodeGetPropertyValue(siid, piid, value);
                        break;
                }
                break;
            default:
                value = super.decodeGetPropertyValue(siid, piid, value);
                break;

        }
        return value;
    }


    /**
     * This is the inverse of encodeGetPropertyParam: each key maps to the (2, piid) pair it is
     * read through. A null property makes the String switch throw NullPointerException.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
            case MODE:
                return createSpecProperty(2, 4);
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return POWER;
                    case 2:
                        return BRIGHT;
                    case 3:
                        return COLOR_TEMPERATURE;
                    case 4:
                        return MODE;
                }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Each handled pair fills data and returns at once; anything else reaches the superclass call
     * at the end. JSONException is checked but not declared here, so the catch rethrows it through
     * sneakyThrow.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            if (siid == 2) {
                switch (piid) {
                    case 1:
                        // value must be a Boolean; another type fails the cast and null fails the
                        // unboxing. Params are just ["on"] or ["off"], with no transition
                        // arguments.
                        data.put("method", "set_power").put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    case 2:
                        data.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                        return;
                    case 3:
                        data.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                        return;
                    case 4:
                        // This always powers on and encodes the mode in the last param. Value 1
                        // sends ["on", "smooth", 500, 1], and any other Integer, such as 2, puts 5
                        // in that slot. The cast needs a non-null Integer.
                        data.put("method", "set_power").put("params", new JSONArray().put("on").put("smooth").put(500).put((Integer) value == 1 ? 1 : 5));
                        return;
                }
            }

            if (siid == 3) {
                switch (piid) {
                    case 1: {
                        data.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                        return;
                    }
                    case 2: {
                        data.put("method", "adjust_ct").put("params", new JSONArray().put(value).put(500));
                        return;
                    }
                    case 3: {
                        // Only exactly 1 steps ct up; every other value, 0 included, steps it
                        // down, each time by 1.
                        if (ValueFormat.toInteger(value) == 1) {
                            data.put("method", "set_adjust").put("params", new JSONArray().put("increase").put("ct").put(1));
                        } else {
                            data.put("method", "set_adjust").put("params", new JSONArray().put("decrease").put("ct").put(1));
                        }
                        return;
                    }
                }
            }

            super.fillSetPropertyData(siid, piid, value, data);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // At the call site T is inferred as RuntimeException, so the cast is unchecked and the
        // original exception object propagates as it is.
        throw (T) throwable;
    }
}
