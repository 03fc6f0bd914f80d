/*
 * Translates a fridge's spec properties, addressed by siid and piid, into its named device
 * parameters and back, as a subclass of DefaultTranslatedDevice. For a read,
 * encodeGetPropertyParam supplies the parameter name and decodeGetPropertyValue converts the
 * reply; temperatures here become Float, not Integer. For a write, fillSetPropertyData puts a
 * method name and a one-element params array into the given request. The static MODES table is
 * filled once at class load and is shared by the mode read and the mode write.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiFridgeU4 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiFridgeU4";

    /***************
     * properties *
     ***************/
    private static final Map<String, Integer> MODES = new HashMap<>();
    /**
     * Returns the MODES key whose value equals mode, found by a linear scan. For example, 1 gives
     * "smart", and 2 throws PROPERTY_INVALID_VALUE. The Integer is unboxed for the comparison.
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
        // Two modes, 0 and 1; each number belongs to one name, so toDevice cannot return two.
        MODES.put("none", 0);
        MODES.put("smart", 1);
    }
    /**
     * Device parameter names; each is tied to one (siid, piid) in encodeGetPropertyParam.
     */
    private static final String MODE = "Mode";
    private static final String RCREALTEMP = "RCRealTemp";
    private static final String RCSETTRMP = "RCSetTemp";
    private static final String RCSET = "RCSet";
    private static final String FCREALTEMP = "FCRealTemp";
    private static final String FCSETTEMP = "FCSetTemp";

    /**************
     * get handle *
     **************/
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object result) throws IotException {
        // Mode at 2.1 must come back as a MODES key. For example, "none" returns 0, and any other
        // value is a read error.
        if (siid == 2 && piid == 1) {
            if (!MODES.containsKey(result)) {
                throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}", siid, piid, result);
            }
            return MODES.get(result);
        } else if (siid == 3) {
            if (piid == 1) {
                // The temperatures at 3.1, 3.2, 4.1 and 4.2 are decoded with ValueFormat.toFloat,
                // so fractional readings keep their decimals.
                return ValueFormat.toFloat(result);
            } else if (piid == 2) {
                return ValueFormat.toFloat(result);
            } else if (piid == 3) {
                // RCSet at 3.3 is a switch and is decoded as a Boolean.
                return ValueFormat.toBoolean(result);
            }
        }else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toFloat(result);
            } else if (piid == 2) {
                return ValueFormat.toFloat(result);
            }
        }
        
        return super.decodeGetPropertyValue(siid, piid, result);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Gives the name to query for a pair; for example, (4, 1) gives FCRealTemp. Unmatched
        // pairs go to the parent.
        if (siid == 2 && piid == 1) {
            return MODE;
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

    /**************
     * set handle *
     **************/
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject req) throws IotException {
        try {
            // A handled case breaks out of the labeled block so the parent is not called as well.
            // Only unmatched pairs, including the read-only 3.1 and 4.1, reach the last line.
            target:{
                if (siid == 2 && piid == 1) {
                    // value must be a boxed Integer. For example, 0 gives
                    // {"method":"setMode","params":["none"]}.
                    String m = toDevice((int) value);
                    req.put("method", "setMode")
                            .put("params", new JSONArray().put(m));
                    break target;
                } 
                else if (siid == 3) {
                    if (piid == 2) {
                        req.put("method", "setRCSetTemp")
                                .put("params", new JSONArray().put(value));
                        break target;
                    }else if (piid == 3) {
                        // The switch value must be a Boolean; it is sent as "on" or "off".
                        req.put("method", "setRCSet")
                        .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                        break target;
                    }
                }
                else if (siid == 4) {
                    if (piid == 2) {
                        req.put("method", "setFCSetTemp")
                                .put("params", new JSONArray().put(value));
                        break target;
                    }
                }

                super.fillSetPropertyData(siid, piid, value, req);
            }
        } catch (JSONException e) {
            // Rethrows the checked JSONException unchanged, without declaring it.
            throw sneakyThrow(e);
        }
    }

    // Passes a checked exception on without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable e) throws E {
        // The erased cast lets the original exception through as is; the return type only allows
        // throw sneakyThrow(e) at the call site.
        throw (E) e;
    }
}
