/*
 * Translates spec properties of a ceiling light into named device properties and JSON commands,
 * with colour temperature at service 2 piid 3 and mode at piid 4. Reads pass through
 * encodeGetPropertyParam and decodeGetPropertyValue, change notifications through
 * decodePropertyChangedInternal, and writes through fillSetPropertyData, which fills the caller's
 * JSONObject. All four methods keep the same piid order, so piid 3 is "ct" on every path. Service
 * 3 is used only for writes, as relative brightness and colour temperature steps, and anything
 * unmatched goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class YeelinkCeilingLight8 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkCeilingLight8";

    private static final String POWER = "power";
    private static final String BRIGHT = "active_bright";
    private static final String MODE = "active_mode";
    private static final String COLOR_TEMPERATURE = "ct";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            }
            if (piid == 2) {
                return BRIGHT;
            }
            if (piid == 3) {
                // Piid 3 is colour temperature and piid 4 is mode, and the decode, notification
                // and write methods follow the same order.
                return COLOR_TEMPERATURE;
            }
            if (piid == 4) {
                return MODE;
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
            // Brightness and colour temperature are both plain integers.
            if (piid == 2 || piid == 3) {
                return ValueFormat.toInteger(value);
            }
            if (piid == 4) {
                // Mode 0 becomes spec value 1 and any other reported number becomes 2.
                return ValueFormat.toInteger(value) == 0 ? 1 : 2;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // A null param throws NullPointerException from the string switch.
        switch (param) {
            case POWER: return createSpecProperty(2, 1);
            case BRIGHT: return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE: return createSpecProperty(2, 3);
            case MODE: return createSpecProperty(2, 4);
            default: return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            switch (siid) {
                case 2: {
                    if (piid == 1) {
                        // value must be a non-null Boolean; true gives ["on","smooth",500].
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
                        // Colour temperature value 4000 gives set_scene ["ct",4000,-1].
                        data.put("method", "set_scene")
                                .put("params", new JSONArray()
                                        .put("ct")
                                        .put(value)
                                        .put(-1));
                        return;
                    }
                    if (piid == 4) {
                        // The value is converted with ValueFormat rather than cast. 1 sends
                        // set_power "on" with a trailing 1, and any other value sends a trailing
                        // 5.
                        if (ValueFormat.toInteger(value) == 1) {
                            data.put("method", "set_power")
                                    .put("params", new JSONArray().put("on")
                                            .put("smooth")
                                            .put(500)
                                            .put(1));
                        } else {
                            data.put("method", "set_power")
                                    .put("params", new JSONArray().put("on")
                                            .put("smooth")
                                            .put(500)
                                            .put(5));
                        }
                        return;
                    }
                }
                // other siid 2 properties fall through to the siid 3 checks
                case 3: {
                    // This is reached for siid 3 or for a siid 2 piid other than 1-4. Such a piid
                    // cannot match 1-3, so it ends at the parent call.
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
                        // Any value other than 1 sends "decrease"; the step is always 1.
                        if (ValueFormat.toInteger(value) == 1) {
                            data.put("method", "set_adjust")
                                    .put("params", new JSONArray().put("increase").put("ct").put(1));
                        } else {
                            data.put("method", "set_adjust")
                                    .put("params", new JSONArray().put("decrease").put("ct").put(1));
                        }
                        return;
                    }
                }
            }
            // This is reached when no branch returned: any other siid, or an unhandled piid.
            super.fillSetPropertyData(siid, piid, value, data);
        } catch (JSONException ex) {
            // sneakyThrow throws the JSONException unchanged; this throw only ends the branch for
            // the compiler.
            throw sneakyThrow(ex);
        }
    }

    // rethrows the checked exception unchanged past the method's throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast never fails, and T is inferred as unchecked at the call site.
        throw (T) thrown;
    }
}
