/*
 * Converts between spec properties, identified by siid and piid, and the named parameters of one
 * fridge model, building on DefaultTranslatedDevice. In this model the mode sits at 2.4, the first
 * compartment's values under service 3 and the second compartment's under service 5. Reads pair
 * encodeGetPropertyParam (pair to name) with decodeGetPropertyValue (reply to Integer or Boolean).
 * Pushed changes use decodePropertyChangedInternal (name to pair), and writes use
 * fillSetPropertyData, which fills a request with a method name and params. The static MODES table
 * is built once at class load and serves both directions of the mode.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiFridgeU2 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiFridgeU2";

    /***************
     * properties *
     ***************/
    private static final Map<String, Integer> MODES = new HashMap<>();
    /**
     * Looks up the name whose MODES value equals mode, by scanning every entry. For example, 1
     * gives "holiday", and 2 throws PROPERTY_INVALID_VALUE. The comparison unboxes the Integer.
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
        // Two modes, numbered 0 and 1; because the numbers are distinct, toDevice returns at most
        // one name.
        MODES.put("none", 0);
        MODES.put("holiday", 1);
    }
    /**
     * Device parameter names; each maps to the same pair in all three mapping methods, which is
     * what keeps reads and pushes consistent.
     */
    private static final String MODE = "Mode";
    private static final String RCREALTEMP = "RCRealTemp";
    private static final String RCSET = "RCSet";
    private static final String RCSETTRMP = "RCSetTemp";
    private static final String FCREALTEMP = "FCRealTemp";
    private static final String FCSETTEMP = "FCSetTemp";

    /**************
     * get handle *
     **************/
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object result) throws IotException {
        // Mode is piid 4 of service 2 here. The device's text must be a MODES key: "none" returns
        // 0, and anything else, including a non-String, is a read error.
        if (siid == 2 && piid == 4) {
            if (!MODES.containsKey(result)) {
                throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}", siid, piid, result);
            }
            return MODES.get(result);
        } else if (siid == 3) {
            // Service 3: piids 1 and 2 are numeric temperatures and piid 3 is a boolean switch.
            // Unmatched piids go to the parent call.
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(result);
            } else if (piid == 3) {
                return ValueFormat.toBoolean(result);
            }
        }else if (siid == 5) {
            if (piid == 1|| piid == 2) {
                return ValueFormat.toInteger(result);
            }
        }

        
        return super.decodeGetPropertyValue(siid, piid, result);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String paramName) throws IotException {
        // The reverse of encodeGetPropertyParam; for example, a pushed FCRealTemp becomes 5.1.
        // Unknown names go to the parent.
        switch (paramName) {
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
            default:
                return super.decodePropertyChangedInternal(paramName);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Chooses the name to query; for example, (5, 2) gives FCSetTemp and (2, 4) gives Mode.
        if (siid == 2 && piid == 4) {
            return MODE;
        } else if (siid == 3) {
            if (piid == 1) {
                return RCREALTEMP;
            } else if (piid == 2) {
                return RCSETTRMP;
            }else if (piid == 3) {
                return RCSET;
            }
        }else if (siid == 5) {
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
            // After a handled case fills req, it breaks out so the parent is skipped. Unmatched
            // pairs, including the read-only 3.1 and 5.1, reach the parent call.
            target:{
                if (siid == 2 && piid == 4) {
                    // value must be a boxed Integer, or the cast fails. For example, 0 becomes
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
                        // Boolean to text: true is sent as ["on"] and false as ["off"].
                        req.put("method", "setRCSet")
                        .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                        break target;
                    }
                }
                else if (siid == 5) {
                    if (piid == 2) {
                        req.put("method", "setFCSetTemp")
                                .put("params", new JSONArray().put(value));
                        break target;
                    }
                }

                super.fillSetPropertyData(siid, piid, value, req);
            }
        } catch (JSONException e) {
            // The checked JSONException leaves this method unchanged, without a throws clause for
            // it.
            throw sneakyThrow(e);
        }
    }

    // Passes a checked exception on without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable e) throws E {
        // Erasure turns the cast into a no-op, so the same exception object is thrown. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (E) e;
    }
}
