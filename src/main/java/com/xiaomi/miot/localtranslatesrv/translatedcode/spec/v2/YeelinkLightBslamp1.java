/*
 * Translates between spec addresses (siid, piid) and this lamp's own property names and JSON
 * commands. A read uses encodeGetPropertyParam to pick the device property name for an address,
 * then decodeGetPropertyValue to convert the raw reply. A change reported by the device is mapped
 * back to an address by decodePropertyChangedInternal. Writes go through fillSetPropertyData,
 * which puts a method name and a params array into the caller's request. Service 2 holds five
 * properties and service 3 holds adjustment commands; any unmatched address falls through to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightBslamp1 extends DefaultTranslatedDevice{

    public static final String TAG = "YeelinkLightBslamp1";
    /**
     * Each name must keep the same piid in decodePropertyChangedInternal and
     * encodeGetPropertyParam, or reads and change reports land on different spec properties.
     */
    private static final String POWER = "power";
    private static final String BRIGHT = "bright";
    private static final String CT = "ct";
    private static final String COLOR = "rgb";
    private static final String COLOR_MODE = "color_mode";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object originValue) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return ValueFormat.toBoolean(originValue);
                case 2:
                    return ValueFormat.toInteger(originValue);
                case 3:
                    return ValueFormat.toInteger(originValue);
                case 4:
                    return ValueFormat.toInteger(originValue);
                case 5:
                    // Only a raw 2 is kept; any other value, e.g. 0 or 3, is reported as 1.
                    int colorMode = ValueFormat.toInteger(originValue);
                    if (colorMode == 2) {
                        return 2;
                    } else {
                        return 1;
                    }
            }
        }
        return super.decodeGetPropertyValue(siid, piid, originValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String device_prop_name) throws IotException {
        switch (device_prop_name) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR:
                return createSpecProperty(2, 3);
            case CT:
                return createSpecProperty(2, 4);
            case COLOR_MODE:
                return createSpecProperty(2, 5);
        }
        return super.decodePropertyChangedInternal(device_prop_name);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return POWER;
                case 2:
                    return BRIGHT;
                case 3:
                    return COLOR;
                case 4:
                    return CT;
                case 5:
                    return COLOR_MODE;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject req) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // The cast fails with ClassCastException for a non-Boolean value, and the
                    // catch rethrows it as is; only on or off is sent, with no further params.
                    req.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    req.put("method", "set_scene").put("params", new JSONArray().put(BRIGHT).put(value).put(500));
                    return;
                } else if (piid == 3) {
                    req.put("method", "set_scene").put("params", new JSONArray().put("color").put(value).put(-1));
                    return;
                } else if (piid == 4) {
                    req.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                    return;
                } else if (piid == 5) {
                    // Color mode goes through set_power with a trailing argument: a spec value of
                    // 1 sends 2, and any other value sends 1.
                    req.put("method", "set_power").put("params", new JSONArray().put("on")
                            .put("smooth").put(500).put(ValueFormat.toInteger(value) == 1 ? 2 : 1));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    req.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                    return;
                } else if (piid == 2) {
                    req.put("method", "adjust_ct").put("params", new JSONArray().put(value).put(500));
                    return;
                } else if (piid == 3) {
                    // A value of 1 asks for an increase of ct; any other value, including 0, asks
                    // for a decrease.
                    if (ValueFormat.toInteger(value) == 1)
                        req.put("method", "set_adjust").put("params", new JSONArray().put("increase").put("ct").put(1));
                    else
                        req.put("method", "set_adjust").put("params", new JSONArray().put("decrease").put("ct").put(1));
                    return;
                }
            }

            // This call is still inside the try, so exceptions from the superclass are also
            // rethrown through sneakyThrow.
            super.fillSetPropertyData(siid, piid, value, req);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions pass
        // undeclared. After erasure the cast never fails, and the declared return type only lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
