/*
 * Converts between siid/piid spec properties and the device's named properties for a fridge with
 * three modes and two compartments, RC at siid 3 and FC at siid 5. encodeGetPropertyParam names
 * the property to read, decodeGetPropertyValue converts the reply, and
 * decodePropertyChangedInternal turns a pushed name back into its pair. fillSetPropertyData builds
 * the method and params of a write into the caller's JSONObject. MODES is shared by the mode read
 * at 2.4 and the mode write, and unmatched pairs are delegated to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeU7 extends DefaultTranslatedDevice {

    private static final String MODE = "Mode";
    private static final String RCSET = "RCSet";
    private static final String RCREALTEMP = "RCRealTemp";
    private static final String RCSETTRMP = "RCSetTemp";
    private static final String FCSETTEMP = "FCSetTemp";
    private static final String FCREALTEMP = "FCRealTemp";

    private static final String TAG = "ViomiFridgeU7";

    /**
     * Maps device mode names to the numbers used at 2.4. It is written only in the static block,
     * and its values are unique so that the reverse lookup is unambiguous.
     */
    private static final Map<String, Integer> MODES = new HashMap<>();

    static {
        MODES.put("none", 0);
        MODES.put("holiday", 1);
        MODES.put("smart", 2);
    }

    /**
     * Scans MODES for the entry holding mode and returns its key, so 0 gives "none". Any number
     * other than 0, 1 or 2 raises PROPERTY_INVALID_VALUE.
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
            if (piid == 4) {
                // A known name decodes through MODES. A reply of "on" also decodes to 1, the same
                // number as "holiday", so writing that number back sends "holiday" rather than
                // "on". Any other value raises PROPERTY_READ_ERROR.
                if (MODES.containsKey(value)) {
                    return MODES.get(value);
                } else if ("on".equals(value)) {
                    return 1;
                } else {
                    throw IotException.PROPERTY_READ_ERROR.detail(
                            TAG, "read property {0}.{1} return unknown value {2}",
                            siid, piid, value);
                }
            }
        } else if (siid == 3) {
            // The temperatures at 3.1, 3.2, 5.1 and 5.2 are converted with ValueFormat.toInteger,
            // and 3.3 is read as a boolean.
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                return ValueFormat.toBoolean(value);
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        }
        // This is reached for any pair not matched above, such as 2.1 or 3.4.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Every name in this switch must map back to the pair for which encodeGetPropertyParam
        // returns it.
        switch (property) {
            case MODE:
                return createSpecProperty(2, 4);
            case RCSET:
                return createSpecProperty(3, 3);
            case RCREALTEMP:
                return createSpecProperty(3, 1);
            case RCSETTRMP:
                return createSpecProperty(3, 2);
            case FCREALTEMP:
                return createSpecProperty(5, 1);
            case FCSETTEMP:
                return createSpecProperty(5, 2);
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 4) {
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
        } else if (siid == 5) {
            if (piid == 1) {
                return FCREALTEMP;
            } else if (piid == 2) {
                return FCSETTEMP;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject setDataOut) throws IotException {
        // Any throwable from the casts, from the JSON puts or from toDevice leaves through
        // rethrow, keeping its original type.
        try {
            if (siid == 2) {
                if (piid == 4) {
                    // The cast needs an Integer value, so a mode of 2 is sent as setMode with
                    // params ["smart"].
                    String mode = toDevice((int) value);
                    setDataOut.put("method", "setMode").put("params", new JSONArray().put(mode));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 2) {
                    // The value is forwarded unconverted. The read-only temperatures 3.1 and 5.1
                    // have no case here and go to the superclass.
                    setDataOut.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
                    return;
                } else if (piid == 3) {
                    // The switch value must be a Boolean, and true is sent as "on".
                    setDataOut.put("method", "setRCSet").put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                    return;
                }
            } else if (siid == 5) {
                if (piid == 2) {
                    setDataOut.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
                    return;
                }
            }
            // This is reached only when no branch above returned.
            super.fillSetPropertyData(siid, piid, value, setDataOut);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // Erasure makes the cast unchecked, so the throwable is thrown as it is even when it is a
        // checked exception.
        throw (T) throwable;
    }
}
