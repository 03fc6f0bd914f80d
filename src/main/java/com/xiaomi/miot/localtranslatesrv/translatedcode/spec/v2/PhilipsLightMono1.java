/*
 * Maps two service 2 properties of a single-channel lamp, power and brightness, onto the device's
 * keys and commands, and leaves every other service and property to DefaultTranslatedDevice. Reads
 * and change notices both use the POWER and BRIGHT constants, so each property has one key in both
 * directions. Writes produce a method name plus a JSON params array.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsLightMono1 extends DefaultTranslatedDevice {

    private static final String TAG = "PhilipsLightMono1";
    private static final String POWER = "power";
    private static final String BRIGHT = "bright";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Case 2 has no break, but an unmatched inner piid only drops to the end of the outer
        // switch, so unknown piids still reach the superclass.
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        return ValueFormat.toInteger(value);
                }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject params) throws IotException {
        // Failures in the body, such as a non-Boolean power value, are rethrown unchanged by
        // rethrow.
        try {
            if (siid == 2) {
                switch (piid) {
                    case 1:
                        params.put("method", "set_power").put("params",
                                new JSONArray().put(((Boolean) value) ? "on" : "off"));
                        return;
                    case 2:
                        // Brightness is sent with two fixed extra entries, giving [value,
                        // "smooth", 100].
                        params.put("method", "set_bright").put("params",
                                new JSONArray().put(value).put("smooth").put(100));
                        return;
                }
            }

            super.fillSetPropertyData(siid, piid, value, params);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // A null key throws NullPointerException from the string switch; other keys go to the
        // superclass.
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
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return POWER;
                case 2:
                    return BRIGHT;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    //rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The erased cast lets any throwable pass through unchanged, and the RuntimeException
        // return type lets callers write throw rethrow(...).
        throw (T) throwable;
    }
}
