/*
 * Translates a lamp's power, brightness and colour temperature, service 2 properties 1 to 3,
 * between spec ids and the device's keys power, bright and ct. decodeGetPropertyValue converts raw
 * readings to a boolean or integers, and change reports under the same keys map back to those ids.
 * fillSetPropertyData fills the caller's JSON object with a method and params for service 2 writes
 * and for service 3 relative brightness and ct changes. Unhandled ids go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightLamp7 extends DefaultTranslatedDevice {

    /**
     * These keys serve both reads and change reports, and bright and ct are also sent as the first
     * element of the set_scene and set_adjust params.
     */
    private static final String POWER = "power";
    private static final String BRIGHT = "bright";
    private static final String COLOR_TEMPERATURE = "ct";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Services other than 2, and property ids other than 1 to 3, are decoded by the
        // superclass.
        if (siid != 2) {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
        switch (piid) {
            case 1:
                return ValueFormat.toBoolean(value);
            case 2:
            case 3:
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
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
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
            case 3:
                return COLOR_TEMPERATURE;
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
                if (piid == 3) {
                    // Colour temperature is set through set_scene with the value placed between ct
                    // and a fixed -1.
                    out.put("method", "set_scene");
                    out.put("params", new JSONArray().put(COLOR_TEMPERATURE).put(value).put(-1));
                    return;
                }
                // An unknown service 2 id goes to the superclass, after which the method ends.
                super.fillSetPropertyData(siid, piid, value, out);
            } else if (siid == 3) {
                if (piid == 1) {
                    out.put("method", "adjust_bright");
                    out.put("params", new JSONArray().put(value).put(500));
                    return;
                }
                if (piid == 2) {
                    out.put("method", "adjust_ct");
                    out.put("params", new JSONArray().put(value).put(500));
                    return;
                }
                if (piid == 3) {
                    // Only a value of 1 raises ct by one step. Any other value, such as 0, lowers
                    // it.
                    if (ValueFormat.toInteger(value) == 1) {
                        out.put("method", "set_adjust");
                        out.put("params", new JSONArray().put("increase").put(COLOR_TEMPERATURE).put(1));
                    } else {
                        out.put("method", "set_adjust");
                        out.put("params", new JSONArray().put("decrease").put(COLOR_TEMPERATURE).put(1));
                    }
                    return;
                }
                super.fillSetPropertyData(siid, piid, value, out);
            } else {
                // Services other than 2 and 3 are handled wholly by the superclass.
                super.fillSetPropertyData(siid, piid, value, out);
            }
        } catch (Throwable e) {
            // The original exception is rethrown unchanged, checked or unchecked.
            throw sneakyRethrow(e);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the original object is thrown
        // with no checked-exception declaration.
        throw (T) thrown;
    }

}
