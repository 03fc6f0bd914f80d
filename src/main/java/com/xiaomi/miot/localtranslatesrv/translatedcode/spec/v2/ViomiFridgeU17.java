/*
 * Translates one fridge model's spec-style properties, addressed by service siid and property
 * piid, to and from the parameter names the device uses, on top of DefaultTranslatedDevice. A read
 * first calls encodeGetPropertyParam to pick the name to query, then decodeGetPropertyValue to
 * turn the raw reply into an Integer or Boolean. Pushed changes arrive by name and
 * decodePropertyChangedInternal maps each name back to its pair. Writes call fillSetPropertyData,
 * which puts a method name and a one-element params array into the given request. Reads and writes
 * share the static MODES table, which is filled once when the class loads.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiFridgeU17 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiFridgeU18";

    /***************
     * properties *
     ***************/
    private static final Map<String, Integer> MODES = new HashMap<>();
    /**
     * Reverse lookup of MODES by a linear scan, since the map is keyed by name. For example, 2
     * gives "none", and 0 or 3 match nothing and throw PROPERTY_INVALID_VALUE. Each Integer is
     * unboxed before the compare, so numbers are compared, not references.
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
        // Mode names as the device reports and accepts them, each mapped to one spec value.
        // Because no value repeats, toDevice can find at most one name for a number.
        MODES.put("smart", 1);
        MODES.put("none", 2);
    }
    /**
     * Device-side parameter names. Each one is tied to one (siid, piid) pair in all three mapping
     * methods below, and those pairings have to agree for reads and pushes to line up.
     */
    private static final String MODE = "Mode";
    private static final String RCSET = "RCSet";
    private static final String RCREALTEMP = "RCRealTemp";
    private static final String RCSETTRMP = "RCSetTemp";
    private static final String FCREALTEMP = "FCRealTemp";
    private static final String FCSETTEMP = "FCSetTemp";

    /**************
     * get handle *
     **************/
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object result) throws IotException {
        // Mode at 2.1. The device's text is looked up in MODES, so "smart" comes back as 1. Any
        // value not in the table, including one that is not a String, is a read error and is not
        // passed through.
        if (siid == 2 && piid == 1) {
            if (!MODES.containsKey(result)) {
                throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}", siid, piid, result);
            }
            return MODES.get(result);
        } else if (siid == 3) {
            // For service 3, piids 1 and 2 (RCRealTemp, RCSetTemp) are numbers and piid 3 (RCSet)
            // is a switch. Other piids of a matched service drop through to the parent call.
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(result);
            } else if (piid == 3) {
                return ValueFormat.toBoolean(result);
            }
        }else if (siid == 4) {
            if (piid == 1|| piid == 2) {
                return ValueFormat.toInteger(result);
            }
        }
        
        return super.decodeGetPropertyValue(siid, piid, result);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String paramName) throws IotException {
        // Returns the same pair that encodeGetPropertyParam maps to each name, so a pushed
        // FCRealTemp lands on 4.1. Unknown names go to the parent.
        switch (paramName) {
            case MODE:
                return createSpecProperty(2, 1);
            case RCSET:
                return createSpecProperty(3, 3);
            case RCREALTEMP:
                return createSpecProperty(3, 1);
            case RCSETTRMP:
                return createSpecProperty(3, 2);
            case FCREALTEMP:
                return createSpecProperty(4, 1);
            case FCSETTEMP:
                return createSpecProperty(4, 2);
            default:
                return super.decodePropertyChangedInternal(paramName);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Inverse of decodePropertyChangedInternal; for example, (3, 2) gives RCSetTemp.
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
            // Each handled case breaks out of the labeled block after filling req. Only pairs not
            // handled here reach the parent call at the end, and so do the temperature readings
            // 3.1 and 4.1, which have no setter here.
            target:
            {
                if (siid == 2 && piid == 1) {
                    // value must be a boxed Integer here, or the cast throws ClassCastException.
                    // For example, 1 becomes {"method":"setMode","params":["smart"]}.
                    String m = toDevice((int) value);
                    req.put("method", "setMode")
                            .put("params", new JSONArray().put(m));
                    break target;
                } else if (siid == 3) {
                    if (piid == 2) {
                        req.put("method", "setRCSetTemp")
                                .put("params", new JSONArray().put(value));
                        break target;
                    } else if (piid == 3) {
                        req.put("method", "setRCSet")
                                .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                        break target;
                    }
                } else if (siid == 4) {
                    if (piid == 2) {
                        req.put("method", "setFCSetTemp")
                                .put("params", new JSONArray().put(value));
                        break target;
                    }
                }
                super.fillSetPropertyData(siid, piid, value, req);
            }
        } catch (JSONException e) {
            // JSONException is checked but not declared by this method, so it is rethrown
            // unchanged.
            throw sneakyThrow(e);
        }
    }

    // Passes a checked exception on without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable e) throws E {
        // The cast is erased at run time, so the original exception object is what gets thrown.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (E) e;
    }
}
