/*
 * Translates three spec properties of service 2, namely power, brightness and colour temperature
 * at piids 1-3, into the device names "power", "bright" and "ct" and into set_power, set_bright
 * and set_ct commands. Reads through encodeGetPropertyParam and decodeGetPropertyValue use the
 * same names as change notifications, which decodePropertyChangedInternal maps back to piids 1-3.
 * Writes fill method and params in the caller's JSONObject, and anything outside service 2 piids
 * 1-3 goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class YeelinkCeilingPanel1 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkCeilingPanel1";

    private static final String POWER = "power";
    private static final String BRIGHT = "bright";
    private static final String COLOR_TEMPERATURE = "ct";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
            // Brightness and colour temperature both come back as integers through ValueFormat.
            if (piid == 2 || piid == 3) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid ==2) {
            if (piid == 1) {
                return POWER;
            }
            if (piid == 2) {
                return BRIGHT;
            }
            if (piid == 3) {
                return COLOR_TEMPERATURE;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // A null param throws NullPointerException from the string switch.
        switch (param) {
            case POWER: return createSpecProperty(2, 1);
            case BRIGHT: return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE: return createSpecProperty(2, 3);
            default: return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // value must be a non-null Boolean; false gives ["off","smooth",500].
                    data.put("method", "set_power")
                            .put("params", new JSONArray()
                                    .put((Boolean) value ? "on" : "off")
                                    .put("smooth")
                                    .put(500));
                    return;
                }
                if (piid == 2) {
                    // The value comes first here, so brightness 60 gives params [60,"smooth",500].
                    data.put("method", "set_bright")
                            .put("params", new JSONArray()
                                    .put(value)
                                    .put("smooth")
                                    .put(500));
                    return;
                }
                if (piid == 3) {
                    // Same layout as brightness, so 4000 gives set_ct [4000,"smooth",500].
                    data.put("method", "set_ct")
                            .put("params", new JSONArray()
                                    .put(value)
                                    .put("smooth")
                                    .put(500));
                    return;
                }
            }
            // Every other siid or piid is handed to the parent unchanged.
            super.fillSetPropertyData(siid, piid, value, data);
        } catch (JSONException ex) {
            // sneakyThrow throws the JSONException itself; this throw only ends the branch for the
            // compiler.
            throw sneakyThrow(ex);
        }
    }

    // rethrows the checked exception unchanged past the method's throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast never fails, and the inferred unchecked T spares callers a throws
        // clause.
        throw (T) thrown;
    }
}
