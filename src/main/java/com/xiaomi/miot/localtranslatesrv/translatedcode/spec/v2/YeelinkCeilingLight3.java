/*
 * Maps spec properties of a ceiling light with colour temperature onto named device properties and
 * JSON commands. Service 2 carries power, brightness, mode and colour temperature, and service 3
 * carries relative brightness and colour temperature adjustments. encodeGetPropertyParam and
 * decodeGetPropertyValue form the read path, and decodePropertyChangedInternal turns a changed
 * device name back into its siid/piid. fillSetPropertyData writes method and params into the
 * caller's JSONObject. Reads and change notifications share the same four names, so
 * "active_bright" both reads and reports siid 2 piid 2, and any unmatched address goes to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class YeelinkCeilingLight3 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkCeilingLight3";

    private static final String POWER = "power";
    /**
     * Reads and notifications use "active_bright", while brightness writes still pass "bright" as
     * the first set_scene element.
     */
    private static final String BRIGHT = "active_bright";
    private static final String MODE = "active_mode";
    private static final String COLOR_TEMPERATURE = "ct";

    /**
     * Service 2 piids 1-4 map to power, active_bright, active_mode and ct in that order; any other
     * pair gets the parent's answer.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1: return POWER;
                    case 2: return BRIGHT;
                    case 3: return MODE;
                    case 4: return COLOR_TEMPERATURE;
                    default: {
                        return super.encodeGetPropertyParam(siid, piid);
                    }
                }
            }
            default: {
                return super.encodeGetPropertyParam(siid, piid);
            }
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1: return ValueFormat.toBoolean(value);
                    case 2: return ValueFormat.toInteger(value);
                    case 3: {
                        // Mode 0 becomes spec value 1 and any other reported number becomes 2.
                        return ValueFormat.toInteger(value) == 0 ? 1 : 2;
                    }
                    case 4: return ValueFormat.toInteger(value);
                    default: {
                        return super.decodeGetPropertyValue(siid, piid, value);
                    }
                }
            }
            default: {
                return super.decodeGetPropertyValue(siid, piid, value);
            }
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // This is the reverse of encodeGetPropertyParam: each of the four names maps to service 2
        // piids 1-4. A null param throws NullPointerException from the string switch.
        switch (param) {
            case POWER: return createSpecProperty(2, 1);
            case BRIGHT: return createSpecProperty(2, 2);
            case MODE: return createSpecProperty(2, 3);
            case COLOR_TEMPERATURE: return createSpecProperty(2, 4);
            default: {
                return super.decodePropertyChangedInternal(param);
            }
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            switch (siid) {
                case 2: {
                    switch (piid) {
                        case 1: {
                            // value must be a non-null Boolean, otherwise the cast or the unboxing
                            // throws. true gives ["on","smooth",500] and false gives
                            // ["off","smooth",500].
                            data.put("method", "set_power")
                                    .put("params", new JSONArray()
                                        .put((Boolean) value ? "on" : "off")
                                        .put("smooth")
                                        .put(500));
                            break;
                        }
                        case 2: {
                            // value is put unconverted, so brightness 40 gives ["bright",40,500].
                            data.put("method", "set_scene")
                                    .put("params", new JSONArray()
                                            .put("bright")
                                            .put(value)
                                            .put(500));
                            break;
                        }
                        case 3: {
                            // The cast requires an Integer: a Long or a String throws
                            // ClassCastException, and null throws NullPointerException. Value 1
                            // sends set_power "on" with a trailing 1; any other integer sends
                            // set_ps ["nightlight","on"] instead.
                            if ((Integer) value == 1) {
                                data.put("method", "set_power")
                                        .put("params", new JSONArray().put("on")
                                                .put("smooth")
                                                .put(500)
                                                .put(1));
                            } else {
                                data.put("method", "set_ps")
                                        .put("params", new JSONArray()
                                                .put("nightlight")
                                                .put("on"));
                            }
                            break;
                        }
                        case 4:{
                            // Colour temperature is set through set_scene with "ct" first and -1
                            // last, so value 4000 gives ["ct",4000,-1].
                            data.put("method", "set_scene")
                                    .put("params", new JSONArray()
                                            .put("ct")
                                            .put(value)
                                            .put(-1));
                            break;
                        }
                        default: {
                            super.fillSetPropertyData(siid, piid, value, data);
                        }
                    }
                    break;
                }
                case 3: {
                    switch (piid) {
                        case 1: {
                            // Both relative adjustments put the raw value before 500, so
                            // brightness value 10 gives adjust_bright [10,500].
                            data.put("method", "adjust_bright")
                                    .put("params", new JSONArray().put(value).put(500));
                            break;
                        }
                        case 2: {
                            data.put("method", "adjust_ct")
                                    .put("params", new JSONArray().put(value).put(500));
                            break;
                        }
                        case 3: {
                            // Any value other than 1 decreases, so 0 and 2 both send
                            // ["decrease","ct",1]. The last element is 1 whatever the value.
                            if (ValueFormat.toInteger(value) == 1) {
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
                            break;
                        }
                        default: {
                            super.fillSetPropertyData(siid, piid, value, data);
                        }
                    }
                    break;
                }
                default: {
                    super.fillSetPropertyData(siid, piid, value, data);
                }
            }
        } catch (JSONException ex) {
            // The JSONException is rethrown by sneakyThrow as it is, not wrapped; this throw only
            // ends the branch for the compiler.
            throw sneakyThrow(ex);
        }
    }

    // rethrows the checked exception unchanged past the method's throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast never fails, and T is inferred as unchecked at the call site, so callers
        // need no throws clause.
        throw (T) thrown;
    }
}
