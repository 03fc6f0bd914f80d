/*
 * Maps a vacuum's run state (2.1), suction grade (2.2) and battery (3.1) between spec and device
 * form. Run state is renumbered by a fixed table on read, while suction passes as a plain integer
 * both ways. Actions send set_iswork, set_mode_withroom or set_ischarge with constant arguments
 * and ignore params. An unmapped read fails instead of being delegated, and write and action
 * errors are rethrown unchanged.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiVacuumV8 extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // Run-state table: 1 stays 1, 0 becomes 2, 6 becomes 8, 7 stays 7, and any other value
            // goes up by one, so 4 becomes 5.
            switch (ValueFormat.toInteger(value)) {
                case 1:
                    return 1;

                case 0:
                    return 2;

                case 6:
                    return 8;

                case 7:
                    return 7;

                default:
                    return ValueFormat.toInteger(value) + 1;
            }
        } else if (siid == 2 && piid == 2) {
            // Suction is returned as the device's integer with no shift or range check.
            return ValueFormat.toInteger(value);
        } else if (siid == 3 && piid == 1) {
            return ValueFormat.toInteger(value);
        }
        // Any other address is rejected with PROPERTY_INVALID_VALUE rather than passed to the
        // parent.
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Names must match encodeGetPropertyParam for the same address so that pushed changes and
        // reads agree.
        switch (property) {
            case RUN_STATE:
                return createSpecProperty(2, 1);

            case SUCTION_GRADE:
                return createSpecProperty(2, 2);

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
            return SUCTION_GRADE;
        } else if (siid == 3 && piid == 1) {
            return BATTARY_LIFE;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        try {
            // Only suction is writable here; writes to run state or battery go to the parent.
            if (siid == 2 && piid == 2) {
                // Suction goes to set_suction after integer conversion.
                json.put("method", "set_suction").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
            } else {
                super.fillSetPropertyData(siid, piid, value, json);
            }
        }catch (Throwable e){
            // Any throwable, JSONException included, leaves unchanged even though only
            // IotException is declared.
            throw rethrow(e);
        }
    }

    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject json) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // 2.1 and 2.5 send set_iswork with 0 and 1. 2.2 to 2.4 send set_mode_withroom
                    // with leading pairs (0,0), (1,1) and (3,1) and a final 0. params is never
                    // read.
                    json.put("method", "set_iswork").put("params", new JSONArray().put(0));
                } else if (piid == 2) {
                    json.put("method", "set_mode_withroom").put("params", new JSONArray().put(0).put(0).put(0));
                } else if (piid == 3) {
                    json.put("method", "set_mode_withroom").put("params", new JSONArray().put(1).put(1).put(0));
                } else if (piid == 4) {
                    json.put("method", "set_mode_withroom").put("params", new JSONArray().put(3).put(1).put(0));
                } else if (piid == 5) {
                    json.put("method", "set_iswork").put("params", new JSONArray().put(1));
                } else {
                    super.fillExecuteActionData(siid, piid, params, json);
                }
            } else if (siid == 3 && piid == 1) {
                // Battery address 3.1 runs as an action sending set_ischarge [0].
                json.put("method", "set_ischarge").put("params", new JSONArray().put(0));
            } else {
                super.fillExecuteActionData(siid, piid, params, json);
            }
        }catch (Throwable e){
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast rethrows the original throwable as is; the RuntimeException return
        // type only allows the throw rethrow(e) form.
        throw (T) thrown;
    }

    /**
     * TAG is a label string; the other fields are device names shared by reads and change reports.
     */
    private final String TAG = "ViomiVacuumV8";
    private final String RUN_STATE = "run_state";
    private final String SUCTION_GRADE = "suction_grade";

    private final String BATTARY_LIFE = "battary_life";
}
