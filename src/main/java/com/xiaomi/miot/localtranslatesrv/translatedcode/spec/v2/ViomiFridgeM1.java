/*
 * Maps a fridge's mode (service 2), the RC set temperature, RCSet and RC real temperature (service
 * 3), and the FC set and real temperatures (service 4) to device property names and back. Mode is
 * translated through the MODES table: device strings become spec integers on reads, and toDevice
 * turns integers back into strings on writes. Temperatures pass through as integers. RCSet is read
 * as a boolean and written as "on" or "off". The real temperatures have no setter here.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeM1 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiFridgeM1";
    /**
     * Device mode name to spec integer. The four values 0..3 are distinct, so each integer has
     * exactly one name.
     */
    private static final Map<String, Integer> MODES;
    /**
     * A linear scan over MODES; comparing the Integer with the int unboxes it, so values are
     * compared by number. For example, 1 gives "holiday", and 7 throws PROPERTY_INVALID_VALUE.
     */
    private static String toDevice(int value) throws IotException {
        for (Map.Entry<String,Integer> entry : MODES.entrySet()) {
            if (entry.getValue() == value){
                return entry.getKey();
            }
        }
        throw  IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }

    static {
        // Filled in the static block and assigned once. HashMap iteration order is unspecified,
        // but because the values are distinct, toDevice's result does not depend on it.
        Map<String, Integer> modes = new HashMap<>();
        modes.put("smart", 0);
        modes.put("holiday", 1);
        modes.put("energy", 2);
        modes.put("none", 3);
        MODES = modes;
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "Mode";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "RCSetTemp";
            } else if (piid == 2) {
                return "RCSet";
            } else if (piid == 3) {
                return "RCRealTemp";
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return "FCSetTemp";
            } else if (piid == 2) {
                return "FCRealTemp";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object device_value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Only an exact String key matches, so "energy" gives 2. A null, a non-String or
                // an unknown name throws PROPERTY_READ_ERROR.
                if (MODES.containsKey(device_value)){
                    return  MODES.get(device_value);
                } else {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}",
                            siid, piid, device_value);
                }
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(device_value);
            } else if (piid == 2) {
                // Read through toBoolean, while fillSetPropertyData writes it as "on" or "off".
                return ValueFormat.toBoolean(device_value);
            } else if (piid == 3) {
                return ValueFormat.toInteger(device_value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toInteger(device_value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(device_value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, device_value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Inverse of encodeGetPropertyParam over the same six names.
        switch (property) {
            case "Mode":
                return createSpecProperty(2, 1);
            case "RCSetTemp":
                return createSpecProperty(3, 1);
            case "RCSet":
                return createSpecProperty(3, 2);
            case "RCRealTemp":
                return createSpecProperty(3, 3);
            case "FCSetTemp":
                return createSpecProperty(4, 1);
            case "FCRealTemp":
                return createSpecProperty(4, 2);
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jsonObject) throws IotException {
        try {
            if (siid == 2){
                if (piid == 1) {
                    // The Integer cast throws ClassCastException for another type and
                    // NullPointerException on unboxing a null; the catch rethrows both.
                    String mode = toDevice((Integer) value);
                    jsonObject.put("method", "setMode").put("params", new JSONArray().put(mode));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    // The temperature is placed in params exactly as given, with no conversion or
                    // range check.
                    jsonObject.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
                    return;
                } else if (piid == 2) {
                    jsonObject.put("method", "setRCSet")
                            .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                    return;
                }
            } else if (siid == 4) {
                if (piid == 1) {
                    // Only the FC set temperature is writable in service 4; FCRealTemp and
                    // RCRealTemp go to the superclass.
                    jsonObject.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, jsonObject);
        } catch (Throwable error) {
            // Rethrows any error unchanged, including JSONException, so only IotException needs
            // declaring.
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
