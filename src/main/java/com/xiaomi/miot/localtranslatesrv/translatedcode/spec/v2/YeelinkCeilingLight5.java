/*
 * Maps spec properties of a ceiling light onto named device properties and JSON commands. Service
 * 2 holds power, brightness, mode and colour temperature, and service 3 holds relative brightness
 * and colour temperature steps. encodeGetPropertyParam picks the device name for a read, and
 * decodeGetPropertyValue converts the reply. decodePropertyChangedInternal maps a changed name
 * back to its siid/piid, and fillSetPropertyData builds the write command in the caller's
 * JSONObject. Each case breaks after writing, and a piid not handled inside service 2 or 3 is
 * passed to the parent from within that case.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class YeelinkCeilingLight5 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkCeilingLight5";

    private static final String POWER = "power";
    private static final String BRIGHT = "active_bright";
    private static final String MODE = "active_mode";
    private static final String COLOR_TEMPERATURE = "ct";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Service 2 piids 1-4 map to power, active_bright, active_mode and ct; anything else falls
        // through to the parent.
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            }
            if (piid == 2) {
                return BRIGHT;
            }
            if (piid == 3) {
                return MODE;
            }
            if (piid == 4) {
                return COLOR_TEMPERATURE;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
            if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
            if (piid == 3) {
                // Mode 0 becomes spec value 1 and any other reported number becomes 2.
                return ValueFormat.toInteger(value) == 0 ? 1 : 2;
            }
            if (piid == 4) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // This is the reverse of encodeGetPropertyParam; a null param throws NullPointerException
        // from the string switch.
        switch (param) {
            case POWER: return createSpecProperty(2, 1);
            case BRIGHT: return createSpecProperty(2, 2);
            case MODE: return createSpecProperty(2, 3);
            case COLOR_TEMPERATURE: return createSpecProperty(2, 4);
            default: return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            switch (siid) {
                case 2: {
                    if (piid == 1) {
                        // Power writes send only ["on"] or ["off"], without the "smooth" and 500
                        // elements. value must be a non-null Boolean.
                        data.put("method", "set_power")
                                .put("params", new JSONArray()
                                        .put((Boolean) value ? "on" : "off"));
                        break;
                    }
                    if (piid == 2) {
                        data.put("method", "set_scene")
                                .put("params", new JSONArray()
                                        .put("bright")
                                        .put(value)
                                        .put(500));
                        break;
                    }
                    if (piid == 3) {
                        // Mode always sends set_power "on" with a fourth element of 1 when value
                        // is 1 and 5 for any other Integer, so value 2 gives
                        // ["on","smooth",500,5]. The cast requires a non-null Integer.
                        data.put("method", "set_power")
                                .put("params", new JSONArray().put("on")
                                        .put("smooth")
                                        .put(500)
                                        .put((Integer) value != 1 ? 5 : 1));
                        break;
                    }
                    if (piid == 4) {
                        // Colour temperature value 4000 gives set_scene ["ct",4000,-1].
                        data.put("method", "set_scene")
                                .put("params", new JSONArray()
                                        .put("ct")
                                        .put(value)
                                        .put(-1));
                        break;
                    }
                    // Service 2 piids other than 1-4 are handed to the parent here, and the break
                    // keeps them out of the service 3 checks.
                    super.fillSetPropertyData(siid, piid, value, data);
                    break;
                }
                case 3: {
                    if (piid == 1) {
                        // Both adjustments put the raw value before 500, so 10 gives [10,500].
                        data.put("method", "adjust_bright")
                                .put("params", new JSONArray().put(value).put(500));
                        break;
                    }
                    if (piid == 2) {
                        data.put("method", "adjust_ct")
                                .put("params", new JSONArray().put(value).put(500));
                        break;
                    }
                    if (piid == 3) {
                        // Any value other than 1 sends "decrease"; the step is always 1.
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
                    // Siid 3 piids not matched above reach the parent here.
                    super.fillSetPropertyData(siid, piid, value, data);
                    break;
                }
                default: {
                    super.fillSetPropertyData(siid, piid, value, data);
                    break;
                }
            }
        } catch (JSONException ex) {
            // The JSONException itself is thrown by sneakyThrow; this throw only closes the branch
            // for the compiler.
            throw sneakyThrow(ex);
        }
    }

    // rethrows the checked exception unchanged past the method's throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased and never fails, and T is inferred as unchecked, so no throws clause
        // is needed.
        throw (T) thrown;
    }
}
