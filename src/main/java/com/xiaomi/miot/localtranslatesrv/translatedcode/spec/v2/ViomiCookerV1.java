/*
 * Translates a cooker's work_status and mode properties to and from spec pair (2,1) and pair
 * (2,2). Actions are turned into set_work requests. Status is shifted by one on read, and any
 * failure while building an action request is rethrown unchanged through sneakyThrow.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiCookerV1 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiCookerV1";

    private static final String STATUS = "work_status";
    private static final String Mode = "mode";

    /**
     * Reads are converted by pair; other pairs go to the superclass.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Status is one higher in spec form, for example a raw 0 becomes 1; mode is passed
                // through unchanged.
                return ValueFormat.toInteger(value) + 1;
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // work_status and mode map to change events. Other keys are passed to the superclass.
        switch (key) {
            case STATUS:
                return createSpecProperty(2, 1);
            case Mode:
                return createSpecProperty(2, 2);
        }
        return super.decodePropertyChangedInternal(key);
    }

    /**
     * Inverse of decodePropertyChangedInternal: (2,1) gives work_status and (2,2) gives mode.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {

        if (siid == 2) {
            if (piid == 1) {
                return STATUS;
            } else if (piid == 2) {
                return Mode;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * The request is chosen by piid alone, and siid is only forwarded to the superclass.
     */
    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject request) throws IotException {
        // The try lets any throwable from building the request, checked ones included, leave
        // unchanged even though only IotException is declared.
        try {
            // Action 1 sends 2 followed by the first parameter, for example params [5] gives
            // [2,5]; an empty list throws IndexOutOfBoundsException, which is rethrown as is.
            if (piid == 1) {
                request.put("method", "set_work").
                        put("params", new JSONArray().put(2).put(params.get(0)));

            } else if (piid == 2) {
                // Action 2 sends only 0 and never reads params, so an empty list is fine here.
                request.put("method", "set_work").
                        put("params", new JSONArray().put(0));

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
        // The cast to T is erased, so nothing is checked and the original object is thrown; the
        // RuntimeException return type is never produced but lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

}
