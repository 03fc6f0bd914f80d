/*
 * Translates siid/piid spec properties into the device's named properties and set methods for a
 * fridge with its mode at 2.1, its RC compartment at siid 3 and its FC compartment at siid 4.
 * encodeGetPropertyParam picks the name for a read, decodeGetPropertyValue converts the reply, and
 * decodePropertyChangedInternal resolves a pushed name to its pair. fillSetPropertyData fills a
 * method and params into the caller's JSONObject. Temperatures are handled as floats, property
 * names are written as literals rather than constants, and unmatched pairs go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeV3 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiFridgeV3";

    /**
     * Maps the device mode names to the numbers at 2.1. It is written only by the static block,
     * and its values do not repeat.
     */
    private static final Map<String, Integer> MODES = new HashMap<>();

    static {
        MODES.put("none", 0);
        MODES.put("holiday", 1);
        MODES.put("smart", 2);
    }

    /**
     * Finds the name whose number matches mode, so 1 returns "holiday". 3 and every other unmapped
     * number raise PROPERTY_INVALID_VALUE.
     */
    private static String toDevice(int mode) throws IotException {
        for (Map.Entry<String, Integer> entry : MODES.entrySet()) {
            if (entry.getValue() == mode) {
                return entry.getKey();
            }
        }
        throw IotException.PROPERTY_INVALID_VALUE
                .detail(TAG, "invalid value: " + mode);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Only an exact key string decodes. Any other reply at 2.1, null included, raises
                // PROPERTY_READ_ERROR.
                if (MODES.containsKey(value)) {
                    return MODES.get(value);
                } else {
                    throw IotException.PROPERTY_READ_ERROR.detail(
                            TAG, "read property {0}.{1} return unknown value {2}",
                            siid, piid, value);
                }
            }
        } else if (siid == 3) {
            // Every temperature on this device goes through ValueFormat.toFloat, and the switch at
            // 3.3 goes through toBoolean.
            if (piid == 1) {
                return ValueFormat.toFloat(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            } else if (piid == 3) {
                return ValueFormat.toBoolean(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toFloat(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // The case labels must match the strings returned by encodeGetPropertyParam, since a
        // pushed "RCSetTemp", for example, must resolve to the same 3.2 that was read under that
        // name.
        switch (property) {
            case "Mode":
                return createSpecProperty(2, 1);
            case "RCSet":
                return createSpecProperty(3, 3);
            case "RCRealTemp":
                return createSpecProperty(3, 1);
            case "RCSetTemp":
                return createSpecProperty(3, 2);
            case "FCRealTemp":
                return createSpecProperty(4, 1);
            case "FCSetTemp":
                return createSpecProperty(4, 2);
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "Mode";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "RCRealTemp";
            } else if (piid == 2) {
                return "RCSetTemp";
            } else if (piid == 3) {
                return "RCSet";
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return "FCRealTemp";
            } else if (piid == 2) {
                return "FCSetTemp";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject setDataOut) throws IotException {
        // Any throwable from the casts on value, the JSON puts or toDevice is rethrown unchanged.
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // value must be an Integer holding a mapped number, so 0 is sent as setMode
                    // with params ["none"].
                    String mode = toDevice((int) value);
                    setDataOut.put("method", "setMode").put("params", new JSONArray().put(mode));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 2) {
                    // The temperature is forwarded as given, so a float stays a float in params.
                    // 3.1 and 4.1 have no setter and reach the superclass.
                    setDataOut.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
                    return;
                } else if (piid == 3) {
                    // The Boolean switch state is sent as "on" or "off".
                    setDataOut.put("method", "setRCSet").put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                    return;
                }
            } else if (siid == 4) {
                if (piid == 2) {
                    setDataOut.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, setDataOut);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The erased cast lets a checked throwable leave a method that does not declare it.
        throw (T) throwable;
    }
}
