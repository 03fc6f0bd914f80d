/*
 * Translates a vacuum's spec addresses to device property names and commands, and range-checks
 * decoded reads. A read gets its name from encodeGetPropertyParam and its value from
 * decodeGetPropertyValue, which rejects an unmapped address instead of delegating it. Writes cover
 * mop (2.2) and mode (2.3). Actions send set_mode_withroom or set_charge with constant arguments
 * and ignore the caller's params. The write and action methods catch every throwable and pass it
 * on unchanged through rethrow.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiVacuumV6 extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Run state must be 0 to 6 and mode 0 to 5, both inclusive; any other integer fails in
        // between() with PROPERTY_READ_ERROR.
        if (siid == 2 && piid == 1) {
            return between(ValueFormat.toInteger(value), 0, 6, siid, piid);
        } else if (siid == 2 && piid == 2) {
            // Mop flag: 1 is true, and every other integer is false.
            return ValueFormat.toInteger(value) == 1;
        } else if (siid == 2 && piid == 3) {
            return between(ValueFormat.toInteger(value), 0, 5, siid, piid);
        } else if (siid == 3 && piid == 1) {
            //battary level : 0~100
            return between(ValueFormat.toInteger(value), 0, 100, siid, piid);
        }
        // The other methods delegate unmapped addresses to the parent, but this one fails any
        // address not listed above with PROPERTY_INVALID_VALUE.
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case RUN_STATE:
                return createSpecProperty(2, 1);

            case IS_MOP:
                return createSpecProperty(2, 2);

            case MODE:
                return createSpecProperty(2, 3);

            case BATTARY_LIFE:
                return createSpecProperty(3, 1);

            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return RUN_STATE;
        } else if (siid == 2 && piid == 2) {
            return IS_MOP;
        } else if (siid == 2 && piid == 3) {
            return MODE;
        } else if (siid == 3 && piid == 1) {
            return BATTARY_LIFE;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 2) {
                    // The boolean is sent as 1 or 0. A non-Boolean value throws ClassCastException
                    // and a null throws NullPointerException on unboxing; both reach rethrow.
                    json.put("method", "set_mop").put("params", new JSONArray().put((Boolean) value ? 1 : 0));
                } else if (piid == 3) {
                    // Mode is forwarded as received, without the integer conversion or range check
                    // used on reads.
                    json.put("method", "set_mode").put("params", new JSONArray().put(value));
                } else {
                    super.fillSetPropertyData(siid, piid, value, json);
                }
            } else {
                super.fillSetPropertyData(siid, piid, value, json);
            }
        }catch (Throwable e){
            // Catching Throwable covers JSONException from put as well as errors from the parent,
            // and each is rethrown as is rather than wrapped in IotException.
            throw rethrow(e);
        }
    }

    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject json) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // Addresses 2.1 and 2.2 both send set_mode_withroom with three constants that
                    // differ only in the second (1 for 2.1, 0 for 2.2); params is never read.
                    json.put("method", "set_mode_withroom").put("params", new JSONArray().put(0).put(1).put(0));
                } else if (piid == 2) {
                    json.put("method", "set_mode_withroom").put("params", new JSONArray().put(0).put(0).put(0));
                } else {
                    super.fillExecuteActionData(siid, piid, params, json);
                }
            } else if(siid == 3 && piid == 1) {
                // Battery address 3.1 is an action here that sends set_charge [1].
                json.put("method", "set_charge").put("params", new JSONArray().put(1));
            } else {
                super.fillExecuteActionData(siid, piid, params, json);
            }
        }catch (Throwable e){
            throw rethrow(e);
        }
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int piid) throws IotException {
        if(siid == 3 && piid == 1) {
            // Battery low is subscribed through a named event rather than a property name.
            return "battary_life_low";
        }
        return super.fillSubscriptionEventParam(siid, piid);
    }

    /**
     * Returns the value unchanged when from <= value <= to, inclusive at both ends, so 6 passes
     * for run state and 7 fails. The null check comes first so that unboxing for the comparisons
     * cannot throw.
     */
    private Integer between(Integer value, Integer from, Integer to, Integer siid, Integer piid) throws IotException {
        if (value != null && value >= from && value <= to) {
            return value;
        }
        throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}", siid, piid, value);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates as is. No
        // RuntimeException is ever returned; the return type only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }

    /**
     * TAG labels the read-error detail in between(); the other fields are device names used by
     * reads and change reports.
     */
    private final String TAG = "ViomiVacuumV6";
    private final String RUN_STATE = "run_state";
    private final String IS_MOP = "is_mop";
    private final String MODE = "mode";
    private final String BATTARY_LIFE = "battary_life";
}
