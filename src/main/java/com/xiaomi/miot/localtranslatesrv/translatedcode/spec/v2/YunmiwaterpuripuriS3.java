/*
 * Translates a purifier with a temperature reading, TDS readings and two filters between (siid,
 * piid) pairs and device property names, and builds the device call for each filter's reset
 * action. (2,1) is "temperature", siid 3 holds "tds_in"/"tds_out", and siids 4 and 5 hold the used
 * time and flow of filters f1 and f2. encodeGetPropertyParam and decodePropertyChangedInternal use
 * the same constants as inverse tables, and decodeGetPropertyValue converts temperature to a float
 * and counters to integers. fillExecuteActionData maps aiid 1 on siid 4 or 5 to set_f1_used or
 * set_f2_used with zero parameters, and passes anything else to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YunmiwaterpuripuriS3 extends DefaultTranslatedDevice {

    /**
     * Exposed at (2,1), which is the only pair decoded as a float.
     */
    private static final String TEMPERATURE = "temperature";

    private static final String F1_USEDTIME = "f1_usedtime";
    private static final String F1_USEDFLOW = "f1_usedflow";

    private static final String F2_USEDTIME = "f2_usedtime";
    private static final String F2_USEDFLOW = "f2_usedflow";

    private static final String TDS_IN = "tds_in";
    private static final String TDS_OUT = "tds_out";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rpcResponseValue) throws IotException {
        // siid 6 is converted here too, but encodeGetPropertyParam and
        // decodePropertyChangedInternal have no siid 6 entries, so its names come from the
        // superclass.
        if (siid == 4 || siid == 5 || siid == 6) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        } else if (siid == 3) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        } else if (siid == 2) {
            // Only piid 1 is handled under siid 2; any other piid there falls to the super call.
            if (piid == 1) {
                return ValueFormat.toFloat(rpcResponseValue);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, rpcResponseValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        // Each pushed name returns the pair that encodeGetPropertyParam maps to it, for example
        // "f2_usedflow" to (5,2); a null name throws NullPointerException at the String switch.
        switch (name) {
            case TEMPERATURE:
                return createSpecProperty(2, 1);
            case F1_USEDTIME:
                return createSpecProperty(4, 1);
            case F1_USEDFLOW:
                return createSpecProperty(4, 2);
            case F2_USEDTIME:
                return createSpecProperty(5, 1);
            case F2_USEDFLOW:
                return createSpecProperty(5, 2);
            case TDS_IN:
                return createSpecProperty(3, 1);
            case TDS_OUT:
                return createSpecProperty(3, 2);
        }

        return super.decodePropertyChangedInternal(name);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Each siid branch either returns a name or delegates, so only siids outside 2 to 5 reach
        // the final super call.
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
        } else if (siid == 3) {
            if (piid == 1) {
                return TDS_IN;
            } else if (piid == 2) {
                return TDS_OUT;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 2) {
            if (piid == 1) {
                return TEMPERATURE;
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
                // Chaining put on the same array builds [0, 0].
                param.put(0).put(0);
                jsonObject.put("method", "set_f1_used").put("params", param);
            } else if (siid == 5 && aiid == 1) {
                JSONArray param = new JSONArray();
                param.put(0).put(0);
                jsonObject.put("method", "set_f2_used").put("params", param);
            } else {
                super.fillExecuteActionData(siid, aiid, in, jsonObject);
            }
        } catch (JSONException e) {
            // sneakyThrow never returns; the throw keyword ends the branch for the compiler, and
            // the JSONException reaches the caller as it was thrown.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the caught exception propagates unchanged.
        throw (T) thrown;
    }
}
