/*
 * Translates the same kind of fridge properties as ViomiFridgeM1, but with a different piid
 * layout. In each compartment, the real temperature is piid 1 and the set temperature is piid 2,
 * RCSet is 3.3, and the mode table has just two entries. Reads, change reports and writes share
 * the name constants, so the three address maps stay consistent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeP1 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiFridgeP1";
    private static final String MODE = "Mode";
    /**
     * These name constants are shared by encodeGetPropertyParam and decodePropertyChangedInternal,
     * which keeps the two directions in step.
     */
    private static final String RCSETTRMP = "RCSetTemp";
    private static final String FCSETTEMP = "FCSetTemp";
    private static final String RCREALTEMP = "RCRealTemp";
    private static final String FCREALTEMP = "FCRealTemp";
    private static final String RCSET = "RCSet";
    /**
     * Maps only "none" to 2 and "holiday" to 1, so spec mode values 0 and 3 are rejected on
     * writes.
     */
    private static final Map<String, Integer> MODES;

    /**
     * A linear scan with numeric comparison after unboxing; 2 gives "none", and 0 throws
     * PROPERTY_INVALID_VALUE.
     */
    private static String toDevice(int value) throws IotException {
        for (Map.Entry<String,Integer> entry : MODES.entrySet()) {
            if (entry.getValue() == value){
                return entry.getKey();
            }
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }

    static {
        Map<String, Integer> modes = new HashMap<>();
        modes.put("none", 2);
        modes.put("holiday", 1);
        MODES = modes;
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return MODE;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return RCREALTEMP;
            } else if (piid == 2) {
                return RCSETTRMP;
            } else if (piid == 3) {
                return RCSET;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return FCREALTEMP;
            } else if (piid == 2) {
                return FCSETTEMP;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object device_value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Any device mode other than "none" or "holiday", including null or a non-String
                // value, throws PROPERTY_READ_ERROR.
                if (MODES.containsKey(device_value)){
                    return  MODES.get(device_value);
                } else {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}",
                            siid, piid, device_value);
                }
            }
        } else if (siid == 3) {
            // The real temperature (3.1) and the set temperature (3.2) are both returned as
            // integers.
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(device_value);
            } else if (piid == 3) {
                // RCSet is read through toBoolean, while writes send "on" or "off".
                return ValueFormat.toBoolean(device_value);
            }
        } else if (siid == 4) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(device_value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, device_value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jsonObject) throws IotException {
        try {
            if (siid == 2){
                if (piid == 1) {
                    // The Integer cast throws ClassCastException for another type and
                    // NullPointerException for null; the catch rethrows both.
                    String mode = toDevice((Integer) value);
                    jsonObject.put("method", "setMode").put("params", new JSONArray().put(mode));
                    return;
                }
            } else if (siid == 3) {
                // Only set temperature (3.2) and RCSet (3.3) are writable in service 3; the real
                // temperature at 3.1 goes to the superclass.
                if (piid == 2) {
                    jsonObject.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
                    return;
                } else if (piid == 3) {
                    jsonObject.put("method", "setRCSet")
                            .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                    return;
                }
            } else if (siid == 4) {
                if (piid == 2) {
                    // The FC set temperature is passed through as given; FC real temperature (4.1)
                    // has no setter here.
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

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Inverse of encodeGetPropertyParam; for example, "RCSetTemp" maps back to 3.2 and
        // "RCRealTemp" to 3.1.
        switch (property) {
            case MODE:
                return createSpecProperty(2, 1);
            case RCSETTRMP:
                return createSpecProperty(3, 2);
            case FCSETTEMP:
                return createSpecProperty(4, 2);
            case RCREALTEMP:
                return createSpecProperty(3, 1);
            case RCSET:
                return createSpecProperty(3, 3);
            case FCREALTEMP:
                return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(property);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
