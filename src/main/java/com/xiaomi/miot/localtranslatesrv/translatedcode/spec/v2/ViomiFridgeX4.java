/*
 * Bridges spec (siid, piid) addresses of a fridge and its named properties: 2.1 Mode, 3.1
 * RCRealTemp, 3.2 RCSetTemp, 3.3 RCSet, 4.1 FCRealTemp and 4.2 FCSetTemp. Reads name the property
 * through encodeGetPropertyParam and convert replies in decodeGetPropertyValue, with temperatures
 * as floats. Writes fill a JSON object with a set method and a one-element params array, and
 * decodePropertyChangedInternal maps reported names back to pairs. The names are written as
 * literals in both encodeGetPropertyParam and the switch, so a change to one must be copied to the
 * other. Cases not handled fall to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeX4 extends DefaultTranslatedDevice {
    /**
     * Passed as the tag of each IotException raised by this class.
     */
    private static final String TAG = "ViomiFridgeU1";

    /**
     * "smart" reads as 2, and writing 1 sends "holiday".
     */
    private static final Map<String, Integer> MODES = new HashMap<String, Integer>() {{
        put("none", 0);
        put("holiday", 1);
        put("smart", 2);
    }};

    /**
     * Returns the key whose value equals the argument; a value outside 0 to 2 throws
     * PROPERTY_INVALID_VALUE.
     */
    private static String toDevice(int value) throws IotException {
        for (Map.Entry<String, Integer> entry : MODES.entrySet()) {
            if (entry.getValue() == value)
                return entry.getKey();
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object payloadResult) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Only an exact key string matches; other payloads throw PROPERTY_READ_ERROR
                // rather than reaching the superclass.
                if (MODES.containsKey(payloadResult))
                    return MODES.get(payloadResult);
                else
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                            "read property {0}.{1} return unknown value {2}",
                            siid, piid, payloadResult);
            }
        } else if (siid == 3) {
            // Both temperatures under siid 3 are floats and piid 3 is a boolean; other piids fall
            // through to the superclass.
            if (piid == 1)
                return ValueFormat.toFloat(payloadResult);
            else if (piid == 2)
                return ValueFormat.toFloat(payloadResult);
            else if (piid == 3)
                return ValueFormat.toBoolean(payloadResult);
        } else if (siid == 4) {
            // Same float conversion for siid 4; piid 3 and higher are left to the superclass.
            if (piid == 1)
                return ValueFormat.toFloat(payloadResult);
            else if (piid == 2)
                return ValueFormat.toFloat(payloadResult);
        }
        return super.decodeGetPropertyValue(siid, piid, payloadResult);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {

        if (siid == 2) {
            if (piid == 1)
                return "Mode";
        } else if (siid == 3) {
            if (piid == 1)
                return "RCRealTemp";
            else if (piid == 2)
                return "RCSetTemp";
            else if (piid == 3)
                return "RCSet";
        } else if (siid == 4) {
            if (piid == 1)
                return "FCRealTemp";
            else if (piid == 2)
                return "FCSetTemp";
        }
        // Unlisted pairs take whatever name the superclass gives.
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject obj) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // The cast needs an Integer; for 2 the params become ["smart"].
                    String mode = toDevice((Integer) value);
                    obj.put("method", "setMode").put("params", new JSONArray().put(mode));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 3) {
                    // true is sent as "on" and false as "off"; a null or non-Boolean value fails
                    // the cast, and the catch rethrows it.
                    obj.put("method", "setRCSet").put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    // The temperature is sent as passed, with no float conversion; piid 1 is
                    // read-only here and goes to the superclass.
                    obj.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
                    return;
                }
            } else if (siid == 4) {
                if (piid == 2) {
                    // Only piid 2 is writable under siid 4.
                    obj.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, obj);
        } catch (Throwable throwable) {
            // Rethrows any caught Throwable, IotException included, as the same object.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        // The literals must match those in encodeGetPropertyParam; for example, "RCSet" gives (3,
        // 3). A null method throws NullPointerException from the string switch.
        switch (method) {
            case "RCRealTemp":
                return createSpecProperty(3, 1);
            case "RCSetTemp":
                return createSpecProperty(3, 2);
            case "Mode":
                return createSpecProperty(2, 1);
            case "RCSet":
                return createSpecProperty(3, 3);
            case "FCRealTemp":
                return createSpecProperty(4, 1);
            case "FCSetTemp":
                return createSpecProperty(4, 2);
            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    // rethrows checked JSON exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens and the original exception propagates as if
        // unchecked.
        throw (T) thrown;
    }
}
