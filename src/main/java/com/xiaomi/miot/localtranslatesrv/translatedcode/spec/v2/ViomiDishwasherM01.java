/*
 * Translates a dishwasher's power, wash status, program, remaining time and child lock to and from
 * spec pairs under siids 2 and 3. Wash status and program are one higher on the spec side than on
 * the device. set_program subtracts the 1 again, so a value read and then written back reaches the
 * device unchanged. Two actions send fixed set_wash_status codes, and any failure while building
 * an action request is rethrown unchanged through sneakyThrow.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiDishwasherM01 extends DefaultTranslatedDevice {

    private static final String POWER = "power";
    private static final String CHILD_LOCK = "child_lock";
    private static final String WASH_STATUS = "wash_status";
    private static final String PROGRAM = "program";
    private static final String LEFT_TIME = "left_time";


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // A raw 1 means on; 0 and any other integer read as off.
                return ValueFormat.toInteger(value) == 1 ? true : false;
            } else if (piid == 2) {
                // Wash status is shifted up by one, for example a raw 0 becomes 1; no set branch
                // shifts it back because it is not writable here.
                return ValueFormat.toInteger(value) + 1;
            } else if (piid == 3) {
                // Program is shifted up by one on read, and fillSetPropertyData subtracts it
                // again.
                return ValueFormat.toInteger(value) + 1;
            } else if (piid == 4) {
                return ValueFormat.toInteger(value);
            }

        } else if (siid == 3) {
            if (piid == 1) {
                // Child lock is true only for a raw 1.
                return ValueFormat.toInteger(value) == 1 ? true : false;
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case POWER:
                return createSpecProperty(2, 1);
            case WASH_STATUS:
                return createSpecProperty(2, 2);
            case PROGRAM:
                return createSpecProperty(2, 3);
            case LEFT_TIME:
                return createSpecProperty(2, 4);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {

        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return WASH_STATUS;
            } else if (piid == 3) {
                return PROGRAM;
            } else if (piid == 4) {
                return LEFT_TIME;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return CHILD_LOCK;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject request) throws IotException {
        try {
            // Both actions send a fixed code and ignore params: action 1 sends [2] and action 2
            // sends [3].
            if (siid == 2 && piid == 1) {
                request.put("method", "set_wash_status").
                        put("params", new JSONArray().put(2));
            } else if (siid == 2 && piid == 2) {
                request.put("method", "set_wash_status").
                        put("params", new JSONArray().put(3));
            } else {
                super.fillExecuteActionData(siid, piid, params, request);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value,
                                    JSONObject request) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                // value must be a Boolean, or the cast throws ClassCastException; true is sent as
                // [1].
                request.put("method", "set_power").
                        put("params", new JSONArray().put((Boolean) value ? 1 : 0));
                return;
            } else if (piid == 3) {
                // Subtracts the 1 added on read, so spec program 3 is sent as [2].
                request.put("method", "set_program").
                        put("params", new JSONArray().put(ValueFormat.toInteger(value) - 1));
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                request.put("method", "set_child_lock").
                        put("params", new JSONArray().put((Boolean) value ? 1 : 0));
                return;
            }
        }
        // Writes to wash_status (2,2), left_time (2,4) or any other unmatched pair go to the
        // superclass.
        super.fillSetPropertyData(siid, piid, value, request);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as is; the RuntimeException
        // return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
