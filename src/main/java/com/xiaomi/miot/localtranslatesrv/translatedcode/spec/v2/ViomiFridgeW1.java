/*
 * Converts between siid/piid spec properties and the device's named properties for a fridge with
 * its mode at 2.1 and three compartments at siids 3, 4 and 5, named RC, FC and CC.
 * encodeGetPropertyParam names a read, decodeGetPropertyValue converts its reply, and
 * fillSetPropertyData puts a write's method and params into the caller's JSONObject. MODES is
 * shared by mode reads and mode writes. Unlike its siblings, each compartment lists its switch
 * first (piid 1), and a read of an unmatched pair under siid 3, 4 or 5 throws instead of
 * delegating.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeW1 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiFridgeW1";

    /**
     * Maps device mode names to numbers at 2.1. Here "smart" is 1 and "holiday" is 2, and its
     * values are unique for the reverse lookup.
     */
    private static final Map<String, Integer> MODES = new HashMap<>();

    static {
        MODES.put("none", 0);
        MODES.put("smart", 1);
        MODES.put("holiday", 2);
    }

    /**
     * Scans MODES for the name holding mode, so 2 returns "holiday". An unmapped number such as 3
     * raises PROPERTY_INVALID_VALUE.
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
        // Every siid 1 pair, and every siid 2 pair other than 2.1, is decoded by the superclass.
        if (siid == 1) {
            return super.decodeGetPropertyValue(siid, piid, value);
        } else if (siid == 2) {
            if (piid == 1) {
                // Only an exact mode name decodes. Any other reply, null included, raises
                // PROPERTY_READ_ERROR.
                if (MODES.containsKey(value)) {
                    return MODES.get(value);
                } else {
                    throw IotException.PROPERTY_READ_ERROR.detail(
                            TAG, "read property {0}.{1} return unknown value {2}",
                            siid, piid, value);
                }
            } else {
                return super.decodeGetPropertyValue(siid, piid, value);
            }
        } else if (siid == 3) {
            // In each compartment piid 1 is a switch read as a boolean, and the other piids are
            // temperatures read as floats.
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            } else if (piid == 3) {
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toFloat(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            } else if (piid == 3) {
                return ValueFormat.toFloat(value);
            }
        }
        // This is reached for an unmatched piid under siid 3, 4 or 5 and for any siid other than 1
        // through 5. Such a read raises PROPERTY_READ_ERROR, and the message carries piid and
        // value but not siid.
        throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                "read property param {0} return unknown value {1}",
                piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "Mode";
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 3) {
            // The order here must match decodeGetPropertyValue: the switch at 3.1 and the
            // temperatures at 3.2 and 3.3.
            switch (piid) {
                case 1:
                    return "RCSet";
                case 2:
                    return "RCRealTemp";
                case 3:
                    return "RCSetTemp";
                default:
                    return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return "FCRealTemp";
            } else if (piid == 2) {
                return "FCSetTemp";
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 5) {
            // The CC compartment follows the same switch, current temperature and set temperature
            // order as RC.
            if (piid == 1) {
                return "CCSet";
            } else if (piid == 2) {
                return "CCRealTemp";
            } else if (piid == 3) {
                return "CCSetTemp";
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject setDataOut) throws IotException {
        // The branches are exclusive, so each call fills setDataOut at most once without early
        // returns. Any throwable is passed on unchanged through rethrow.
        try {
            if (siid == 1) {
                super.fillSetPropertyData(siid, piid, value, setDataOut);
            } else if (siid == 2) {
                if (piid == 1) {
                    // value must be an Integer with a mapped number, so 1 is sent as setMode with
                    // params ["smart"].
                    String mode = toDevice((int) value);
                    setDataOut.put("method", "setMode").put("params", new JSONArray().put(mode));
                } else {
                    super.fillSetPropertyData(siid, piid, value, setDataOut);
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    // RC and CC switches need a Boolean value and send "on" or "off".
                    setDataOut.put("method", "setRCSet").put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                } else if (piid == 3) {
                    // Set temperatures are forwarded as given. The current temperatures at 3.2,
                    // 4.1 and 5.2 have no setter and reach the superclass.
                    setDataOut.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
                } else {
                    super.fillSetPropertyData(siid, piid, value, setDataOut);
                }
            } else if (siid == 4) {
                if (piid == 2) {
                    setDataOut.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
                } else {
                    super.fillSetPropertyData(siid, piid, value, setDataOut);
                }
            } else if (siid == 5) {
                if (piid == 1) {
                    setDataOut.put("method", "setCCSet").put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                } else if (piid == 3) {
                    setDataOut.put("method", "setCCSetTemp").put("params", new JSONArray().put(value));
                } else {
                    super.fillSetPropertyData(siid, piid, value, setDataOut);
                }
            } else {
                super.fillSetPropertyData(siid, piid, value, setDataOut);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast is erased, so the caught throwable is rethrown as the same object with its
        // checked status ignored.
        throw (T) throwable;
    }
}
