/*
 * Translates a cooker's four properties, work_status, left_time, cook_time and mode, to and from
 * spec pairs (2,1) to (2,4). All four pass through as plain integers. Two actions build set_work
 * requests, and any failure while building them is rethrown unchanged through sneakyThrow.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiCookerV2 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiCookerV2";
    private static final String LEFT_TIME = "left_time";
    private static final String COOK_TIME = "cook_time";
    private static final String STATUS = "work_status";
    private static final String MODE = "mode";

    /**
     * All four properties are converted with toInteger and nothing else, so raw values keep their
     * numbers.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1 || piid == 2 || piid == 3 || piid == 4) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {

        // Names map in the order status, left_time, cook_time, mode to piids 1 to 4;
        // encodeGetPropertyParam must keep the same order.
        switch (key) {
            case STATUS:
                return createSpecProperty(2, 1);
            case LEFT_TIME:
                return createSpecProperty(2, 2);
            case COOK_TIME:
                return createSpecProperty(2, 3);
            case MODE:
                return createSpecProperty(2, 4);

        }


        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {

        if (siid == 2) {
            if (piid == 1) {
                return STATUS;
            } else if (piid == 2) {
                return LEFT_TIME;
            } else if (piid == 3) {
                return COOK_TIME;
            } else if (piid == 4) {
                return MODE;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * The action is chosen by piid alone, and siid is used only when the call goes to the
     * superclass.
     */
    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject request) throws IotException {
        // Any throwable from the JSON calls or from params.get leaves unchanged through
        // sneakyThrow, although only IotException is declared.
        try {
            // Action 1 sends 2 and then the first parameter, for example params [30] gives [2,30].
            if (piid == 1) {
                request.put("method", "set_work").
                        put("params", new JSONArray().put(2).put(params.get(0)));

            } else if (piid == 2) {
                // Action 2 sends 0 and then the first parameter, so it also needs at least one
                // parameter; an empty list throws IndexOutOfBoundsException.
                request.put("method", "set_work").
                        put("params", new JSONArray().put(0).put(params.get(0)));

            } else {
                super.fillExecuteActionData(siid, piid, params, request);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure removes the cast to T, so the original throwable is thrown as is, and the
        // never-returned RuntimeException lets callers write throw.
        throw (T) thrown;
    }

}
