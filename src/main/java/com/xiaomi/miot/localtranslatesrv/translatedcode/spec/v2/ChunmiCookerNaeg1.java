/*
 * Translates spec-style (siid, piid, aiid) requests for service 2 into this cooker's named
 * properties and methods. Reading piid 1 asks for "work_status" and turns the returned status
 * string into a code from 1 to 4. Reading piid 2 asks for "mode" and range-checks the integer
 * through getMode. Change notifications for those two names map back to (2, 1) and (2, 2). Actions
 * 1 and 2 become "set_start" and "set_func" payloads, and every other id falls through to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiCookerNaeg1 extends DefaultTranslatedDevice {
    private static final String TAG = "ChunmiCookerNaeg1";
    private static final String STATUS = "work_status";
    private static final String COOK_MODE = "mode";
    // mode
    private static final String standby = "standby";
    private static final String cookingQuickly = "cooking-quickly";
    private static final String cookingDelicacy = "cooking-delicacy";
    private static final String cookingPorridge = "cooking-porridge";
    private static final String cookingSelected = "cooking-selected";
    private static final String keepwarm = "keepwarm";
    private static final String preorder = "preorder";
    // work status to spec code
    private static final Map<String, Integer> MODES_CODE = new HashMap<>();

    static {
        MODES_CODE.put(standby, 1);
        MODES_CODE.put(cookingQuickly, 2);
        MODES_CODE.put(cookingDelicacy, 2);
        MODES_CODE.put(cookingPorridge, 2);
        MODES_CODE.put(cookingSelected, 2);
        MODES_CODE.put(keepwarm, 3);
        MODES_CODE.put(preorder, 4);
    }

    //decode cook mode from native to cloud
    private static Integer getMode(Integer code) throws IotException {
        if (code < 1 || code > 5) {
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "getMode null ,invalid value :" + code);
        }
        return code == 5 ? 0 : code;
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {

                // The lookup uses the raw Object, so only a String equal to a key matches. Any
                // other status is reported as a read error rather than mapped to a default.
                if (!MODES_CODE.containsKey(value)) {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                            "read property siid {0} piid {1} return unknown value {2}", siid, piid, value);
                } else {
                    return MODES_CODE.get(value);
                }
            } else if (piid == 2) {
                // The value is converted to Integer first so getMode can range-check it.
                return getMode(ValueFormat.toInteger(value));
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case STATUS:
                return createSpecProperty(2, 1);
            case COOK_MODE:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return STATUS;
            } else if (piid == 2) {
                return COOK_MODE;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> inArgs, JSONObject data) throws IotException {
        try {
            switch (aiid) {
                case 1:
                    // The first input argument is forwarded unchanged as the only element of
                    // params. An empty inArgs fails at get(0), and the catch below rethrows that
                    // exception. The switch looks only at aiid, so siid is not checked for actions
                    // 1 and 2.
                    data.put("method", "set_start").put("params", new JSONArray().put(inArgs.get(0)));
                    break;
                case 2:
                    // Stop sends the fixed argument "end" and ignores inArgs.
                    data.put("method", "set_func").put("params", new JSONArray().put("end"));
                    break;
                default:
                    super.fillExecuteActionData(siid, aiid, inArgs, data);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op, so the original throwable leaves unchanged whether it
        // is checked or not. The RuntimeException return type is never actually returned; it only
        // lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
