/*
 * Translates a purifier with a temperature reading, three filters, TDS readings and a UV flag
 * between (siid, piid) pairs and device property names, and builds the device call for each
 * filter's reset action. (2,2) is "curr_tempe", siid 3 holds "tds_in"/"tds_out", siids 4, 5 and 6
 * hold the used time and flow of the filters named f1, f3 and f4, and (7,2) is "uv_working".
 * encodeGetPropertyParam and decodePropertyChangedInternal share the name constants as inverse
 * tables, and decodeGetPropertyValue converts temperature to a float and everything else to
 * integers. fillExecuteActionData maps aiid 1 on siids 4 to 6 to a set method with fixed zero
 * parameters.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YunmiWaterpuriX7 extends DefaultTranslatedDevice {

    public static final String TAG = "YunmiWaterpuriX7";

    /**
     * Exposed at (2,2), and decoded as a float there rather than as an integer like the other
     * values.
     */
    private static final String TEMPERATURE = "curr_tempe";

    private static final String F1_USEDTIME = "f1_usedtime";
    private static final String F1_USEDFLOW = "f1_usedflow";

    /**
     * The constant labelled F2 holds the device names that start with f3; it is used for siid 5 in
     * every mapping.
     */
    private static final String F2_USEDTIME = "f3_usedtime";
    private static final String F2_USEDFLOW = "f3_usedflow";

    /**
     * The constant labelled F3 holds the f4 names and is used for siid 6, matching the set_f4_used
     * action for that siid.
     */
    private static final String F3_USEDTIME = "f4_usedtime";
    private static final String F3_USEDFLOW = "f4_usedflow";

    private static final String TDS_IN = "tds_in";
    private static final String TDS_OUT = "tds_out";

    /**
     * Exposed at (7,2) and decoded as an integer; (7,1) is not mapped here.
     */
    private static final String UV_WORKING = "uv_working";

    private static final Map<String, Integer> MODES_CODE = new HashMap<>();

    static {
        MODES_CODE.put("idle", 1);
        MODES_CODE.put("purifying", 2);
    }


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rpcResponseValue) throws IotException {
        // siids 4, 5 and 6 share one rule because each holds a used-time and used-flow pair stored
        // as integers.
        if (siid == 4 || siid == 5 || siid == 6) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        } else if (siid == 3) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        } else if (siid == 2) {
            // Only piid 2 is handled under siid 2, so (2,1) goes to the superclass.
            if (piid == 2) {
                return ValueFormat.toFloat(rpcResponseValue);
            }
        } else if (siid == 7) {
            if (piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, rpcResponseValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        // Each case returns the pair that encodeGetPropertyParam maps to the same name, for
        // example "f4_usedflow" returns (6,2).
        switch (name) {
            case TEMPERATURE:
                return createSpecProperty(2, 2);
            case F1_USEDTIME:
                return createSpecProperty(4, 1);
            case F1_USEDFLOW:
                return createSpecProperty(4, 2);
            case F2_USEDTIME:
                return createSpecProperty(5, 1);
            case F2_USEDFLOW:
                return createSpecProperty(5, 2);
            case F3_USEDTIME:
                return createSpecProperty(6, 1);
            case F3_USEDFLOW:
                return createSpecProperty(6, 2);
            case TDS_IN:
                return createSpecProperty(3, 1);
            case TDS_OUT:
                return createSpecProperty(3, 2);
            case UV_WORKING:
                return createSpecProperty(7, 2);
        }

        return super.decodePropertyChangedInternal(name);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Branch order does not matter because each siid appears once and each inner branch
        // returns.
        if (siid == 4) {
            if (piid == 1) {
                return F1_USEDTIME;
            } else if (piid == 2) {
                return F1_USEDFLOW;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return F2_USEDTIME;
            } else if (piid == 2) {
                return F2_USEDFLOW;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return F3_USEDTIME;
            } else if (piid == 2) {
                return F3_USEDFLOW;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return TDS_IN;
            } else if (piid == 2) {
                return TDS_OUT;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 2) {
            // Matches decodeGetPropertyValue, which handles only piid 2 under siid 2.
            if (piid == 2) {
                return TEMPERATURE;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 7) {
            if (piid == 2) {
                return UV_WORKING;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject jsonObject) throws IotException {
        try {
            if (siid == 4 && aiid == 1) {
                JSONArray param = new JSONArray();
                // put returns the same array, so this chained call builds [0, 0].
                param.put(0).put(0);
                // JSONObject.put returns the object itself, so method and params are set on the
                // caller's jsonObject in one expression.
                jsonObject.put("method", "set_f1_used").put("params", param);
            } else if (siid == 5 && aiid == 1) {
                JSONArray param = new JSONArray();
                param.put(0).put(0);
                jsonObject.put("method", "set_f3_used").put("params", param);
            } else if (siid == 6 && aiid == 1) {
                JSONArray param = new JSONArray();
                param.put(0).put(0);
                jsonObject.put("method", "set_f4_used").put("params", param);
            } else {
                super.fillExecuteActionData(siid, aiid, in, jsonObject);
            }
        } catch (JSONException e) {
            // sneakyThrow never returns. The throw keyword only tells the compiler that this
            // branch ends, and the JSONException reaches the caller unwrapped.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object propagates with its
        // own type.
        throw (T) thrown;
    }
}
