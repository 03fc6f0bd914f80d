/*
 * Maps a fridge's spec properties (siid, piid) to its named device parameters and back, by
 * extending DefaultTranslatedDevice. encodeGetPropertyParam chooses the name to read and
 * decodeGetPropertyValue converts the reply. decodePropertyChangedInternal turns a pushed name
 * back into its pair, and fillSetPropertyData builds a write request with a method and a
 * one-element params array. Only the mode, the two setpoints and the RCSet switch are handled
 * here; every other pair or name is passed to the parent. The static MODES table, filled at class
 * load, is used by both the mode read and the mode write.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiFridgeU18 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiFridgeU18";

    /***************
     * properties *
     ***************/
    private static final Map<String, Integer> MODES = new HashMap<>();

    /**
     * Finds the name for a spec value by scanning MODES. For example, 2 gives "holiday", and 3 or
     * -1 throw PROPERTY_INVALID_VALUE. The Integer is unboxed before comparing.
     */
    private static String toDevice(int mode) throws IotException {
        for (Map.Entry<String, Integer> e : MODES.entrySet()) {
            if (e.getValue() == mode) {
                return e.getKey();
            }
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
    }

    static {
        // Three modes numbered from 0; each number is used once, which keeps the reverse lookup in
        // toDevice unambiguous.
        MODES.put("smart", 0);
        MODES.put("none", 1);
        MODES.put("holiday", 2);
    }

    /**
     * Device parameter names; each pairs with the same (siid, piid) in all three mapping methods.
     */
    private static final String MODE = "Mode";
    private static final String RCSET = "RCSet";
    private static final String RCSETTRMP = "RCSetTemp";
    private static final String FCSETTEMP = "FCSetTemp";

    /**************
     * get handle *
     **************/
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object result) throws IotException {
        // Mode at 2.1. The device's text must be a MODES key ("none" returns 1); anything else is
        // reported as a read error.
        if (siid == 2 && piid == 1) {
            if (!MODES.containsKey(result)) {
                throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}", siid, piid, result);
            }
            return MODES.get(result);
        } else if (siid == 3) {
            // Only the setpoint (piid 2) and the switch (piid 3) are converted. Piid 1 of services
            // 3 and 4 falls to the parent call.
            if (piid == 2) {
                return ValueFormat.toInteger(result);
            } else if (piid == 3) {
                return ValueFormat.toBoolean(result);
            }
        } else if (siid == 4) {
            if (piid == 2) {
                return ValueFormat.toInteger(result);
            }
        }

        return super.decodeGetPropertyValue(siid, piid, result);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String paramName) throws IotException {
        // Mirror of encodeGetPropertyParam, so a pushed RCSetTemp is reported as 3.2. Unknown
        // names go to the parent.
        switch (paramName) {
            case MODE:
                return createSpecProperty(2, 1);
            case RCSET:
                return createSpecProperty(3, 3);
            case RCSETTRMP:
                return createSpecProperty(3, 2);
            case FCSETTEMP:
                return createSpecProperty(4, 2);
            default:
                return super.decodePropertyChangedInternal(paramName);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // For example, (4, 2) gives FCSetTemp. Unmatched pairs, including (3, 1), are left to the
        // parent.
        if (siid == 2 && piid == 1) {
            return MODE;
        } else if (siid == 3) {
            if (piid == 2) {
                return RCSETTRMP;
            } else if (piid == 3) {
                return RCSET;
            }
        } else if (siid == 4) {
            if (piid == 2) {
                return FCSETTEMP;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    /**************
     * set handle *
     **************/
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject req) throws IotException {
        try {
            // A handled case breaks out of the labeled block so the parent is not also called.
            // Only unmatched pairs reach the last line.
            target:
            {
                if (siid == 2 && piid == 1) {
                    // value must be a boxed Integer. For example, 0 yields
                    // {"method":"setMode","params":["smart"]}.
                    String m = toDevice((int) value);
                    req.put("method", "setMode").put("params", new JSONArray().put(m));
                    break target;
                } else if (siid == 3) {
                    if (piid == 2) {
                        req.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
                        break target;
                    } else if (piid == 3) {
                        // value must be a Boolean; true is sent as "on" and false as "off".
                        req.put("method", "setRCSet").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                        break target;
                    }
                } else if (siid == 4) {
                    if (piid == 2) {
                        req.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
                        break target;
                    }
                }
                super.fillSetPropertyData(siid, piid, value, req);
            }
        } catch (JSONException e) {
            // Rethrows the checked JSONException as is, without declaring it.
            throw sneakyThrow(e);
        }
    }

    // Passes a checked exception on without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable e) throws E {
        // Type erasure makes this cast a no-op, so the caller's exception propagates unchanged.
        // The return type exists only so callers can write throw.
        throw (E) e;
    }
}
