/*
 * Translates two lamp properties, power and brightness in service 2, between spec ids and the
 * device's named keys and method calls. It also sends a relative brightness change as service 3
 * property 1. Reads and change reports share the keys power and bright, and writes fill a method
 * and params into the caller's JSON object. Every other id goes to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightLamp3 extends DefaultTranslatedDevice {

    private static final String TAG = "YeelinkLightLamp3";

    /**
     * Each key is used both to request a property and to match its change report, so the two
     * directions stay tied to one string.
     */
    private static final String POWER = "power";
    private static final String BRIGHT = "bright";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Only power and brightness of service 2 are decoded here; everything else is left to the
        // superclass.
        if (siid != 2) {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
        switch (piid) {
            case 1:
                return ValueFormat.toBoolean(value);
            case 2:
                return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid != 2) {
            return super.encodeGetPropertyParam(siid, piid);
        }
        switch (piid) {
            case 1:
                return POWER;
            case 2:
                return BRIGHT;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    out.put("method", "set_power");
                    // The cast needs a Boolean: true sends on and false sends off. A null or
                    // another type throws, and the catch rethrows it.
                    out.put("params", new JSONArray().put((Boolean) value? "on": "off").put("smooth").put(500));
                    return;
                }
                if (piid == 2) {
                    out.put("method", "set_scene");
                    out.put("params", new JSONArray().put(BRIGHT).put(value).put(500));
                    return;
                }
            } else if (siid == 3) {
                // Service 3 property 1 passes the value straight through as a brightness step.
                if (piid == 1) {
                    out.put("method", "adjust_bright");
                    out.put("params", new JSONArray().put(value).put(500));
                    return;
                }
            }
            // Reached for every id not handled above, including service 2 ids other than 1 and 2.
            super.fillSetPropertyData(siid, piid, value, out);
        } catch (Throwable e) {
            // The caught exception is rethrown as it is, checked or not, without wrapping.
            throw sneakyRethrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException where this is called, so the original object is thrown
        // without a checked-exception declaration.
        throw (T) thrown;
    }

}
