/*
 * Translates spec properties of a ceiling light that also reports background-light properties into
 * named device properties and JSON commands. Reads cover service 2 piids 1-4 (power, brightness,
 * mode, colour temperature) through encodeGetPropertyParam and decodeGetPropertyValue. Change
 * notifications also map the five bg_ names onto service 3 piids 1-5. fillSetPropertyData writes
 * method and params into the caller's JSONObject, and there service 3 piids 1-3 are relative
 * brightness and colour temperature adjustments. Every unmatched address goes to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class YeelinkCeilingLight4 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkCeilingLight4";

    private static final String POWER = "power";
    private static final String BRIGHT = "active_bright";
    private static final String MODE = "active_mode";
    private static final String COLOR_TEMPERATURE = "ct";
    /**
     * Within this class the bg_ names appear only in decodePropertyChangedInternal, each landing
     * on service 3; for example "bg_rgb" becomes siid 3 piid 5.
     */
    private static final String BACKGROUD_POWER = "bg_power";
    private static final String BACKGROUD_BRIGHT = "bg_bright";
    private static final String BACKGROUD_MODE = "bg_lmode";
    private static final String BACKGROUD_COLOR_TEMPERATURE = "bg_ct";
    private static final String BACKGROUD_COLOR = "bg_rgb";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Piids outside 1-4 of service 2, and every other service, drop out of these ifs to the
        // parent call.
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
        // Nine names are recognised: four map to service 2 and five to service 3. A null param
        // throws NullPointerException from the string switch.
        switch (param) {
            case POWER: return createSpecProperty(2, 1);
            case BRIGHT: return createSpecProperty(2, 2);
            case MODE: return createSpecProperty(2, 3);
            case COLOR_TEMPERATURE: return createSpecProperty(2, 4);
            case BACKGROUD_POWER: return createSpecProperty(3, 1);
            case BACKGROUD_BRIGHT: return createSpecProperty(3, 2);
            case BACKGROUD_MODE: return createSpecProperty(3, 3);
            case BACKGROUD_COLOR_TEMPERATURE: return createSpecProperty(3, 4);
            case BACKGROUD_COLOR: return createSpecProperty(3, 5);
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
                    if (piid == 1) {
                        // value must be a non-null Boolean; true gives ["on","smooth",500] and
                        // false gives ["off","smooth",500].
                        data.put("method", "set_power")
                                .put("params", new JSONArray()
                                        .put((Boolean) value ? "on" : "off")
                                        .put("smooth")
                                        .put(500));
                        return;
                    }
                    if (piid == 2) {
                        data.put("method", "set_scene")
                                .put("params", new JSONArray()
                                        .put("bright")
                                        .put(value)
                                        .put(500));
                        return;
                    }
                    if (piid == 3) {
                        // The cast requires a non-null Integer. Value 1 sends set_power "on" with
                        // a trailing 1; any other integer sends set_ps ["nightlight","on"].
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
                        return;
                    }
                    if (piid == 4){
                        // Colour temperature goes through set_scene with "ct" first and -1 last,
                        // so value 4000 gives ["ct",4000,-1].
                        data.put("method", "set_scene")
                                .put("params", new JSONArray()
                                        .put("ct")
                                        .put(value)
                                        .put(-1));
                        return;
                    }
                }
                // other siid 2 properties fall through to the siid 3 checks
                case 3: {
                    // This is reached either for siid 3 or for a siid 2 piid other than 1-4. In
                    // the latter case the piid cannot be 1, 2 or 3, so none of these checks match
                    // and control ends at the parent call.
                    if (piid == 1) {
                        data.put("method", "adjust_bright")
                                .put("params", new JSONArray().put(value).put(500));
                        return;
                    }
                    if (piid == 2) {
                        data.put("method", "adjust_ct")
                                .put("params", new JSONArray().put(value).put(500));
                        return;
                    }
                    if (piid == 3) {
                        // Any value other than 1 sends "decrease". The last element is always 1.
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
                        return;
                    }
                }
            }

            // This is reached only when no branch returned, meaning a siid other than 2 or 3 or a
            // piid not handled above.
            super.fillSetPropertyData(siid, piid, value, data);
        } catch (JSONException ex) {
            // sneakyThrow throws the JSONException unchanged; the throw keyword only tells the
            // compiler that the branch ends.
            throw sneakyThrow(ex);
        }
    }

    // rethrows the checked exception unchanged past the method's throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast never fails, and the inferred unchecked T frees callers from declaring
        // the exception.
        throw (T) thrown;
    }
}
