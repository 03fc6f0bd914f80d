/*
 * Translates spec service 2 of a device with power, state, speed, distance, time and calorie
 * properties into the device's property names and method calls. encodeGetPropertyParam names the
 * property for a read, and decodeGetPropertyValue converts the reply, using the STATUS table for
 * the state. decodePropertyChangedInternal maps reported names back to piids 1, 3, 4, 8, 11 and
 * 13. Writes cover power and speed, actions 1 to 3 set the run state, and everything else goes to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KsmbTreadmill extends DefaultTranslatedDevice {
    private static final String TAG = "KsmbTreadmill";

    /**
     * Device state strings and their spec numbers: run is 1, stop is 2 and pause is 3. The table
     * is filled once in the static block and only read afterwards.
     */
    private static final Map<String, Integer> STATUS = new HashMap<>();

    static {
        STATUS.put("run", 1);
        STATUS.put("stop", 2);
        STATUS.put("pause", 3);

    }

    private static final String POWER = "power";

    private static final String DIST = "dist";

    private static final String STATE = "state";

    private static final String SPEED = "speed";

    private static final String TIME = "time";

    private static final String CAL = "cal";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2: {
                if (piid == 1) {
                    return ValueFormat.toBoolean(value);
                }
                // Distance, time and calories are plain integers.
                if (piid == 8 || piid == 11 || piid == 13) {
                    return ValueFormat.toInteger(value);
                }
                if (piid == 3) {
                    // Speed is read as a float, matching the write path.
                    return ValueFormat.toFloat(value);
                }
                if (piid == 4) {
                    // The lookup needs the exact string. A numeric reply such as 1, a null, or an
                    // unlisted string such as "idle" is not a key, so it raises a read error that
                    // names the pair and the value instead of passing through.
                    if (STATUS.containsKey(value)) {
                        return STATUS.get(value);
                    }
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                            "read property {0}.{1} return unknown value {2}",
                            siid, piid, value);
                }
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String mapping) throws IotException {
        switch (mapping) {
            case POWER:
                return createSpecProperty(2, 1);
            case TIME:
                return createSpecProperty(2, 11);
            case SPEED:
                return createSpecProperty(2, 3);
            case STATE:
                return createSpecProperty(2, 4);
            case CAL:
                return createSpecProperty(2, 13);

            case DIST:
                return createSpecProperty(2, 8);
        }
        return super.decodePropertyChangedInternal(mapping);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2: {
                if (piid == 1) {
                    return POWER;
                }
                if (piid == 11) {
                    return TIME;
                }
                if (piid == 3) {
                    return SPEED;
                }
                if (piid == 4) {
                    return STATE;
                }
                if (piid == 13) {
                    return CAL;
                }

                if (piid == 8) {
                    return DIST;
                }
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject root) throws IotException {

        try {
            if (siid == 2) {
                if (piid == 1) {
                    // True sends "on" and false sends "off"; the direct boolean cast throws on
                    // null or on a non-Boolean value.
                    root.put("method", "set_power").put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                    return;
                }
                if (piid == 3) {
                    // Speed goes through ValueFormat.toFloat before sending, the same conversion
                    // the read path applies.
                    root.put("method", "set_speed").put("params", new JSONArray().put(ValueFormat.toFloat(value)));
                    return;
                }
            }
            // Writes to 2.4 and to the counters 2.8, 2.11 and 2.13 are not handled here and go to
            // the superclass.
            super.fillSetPropertyData(siid, piid, value, root);

        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject root) throws IotException {
        try {

            if (siid == 2) {
                // Action numbers differ from the STATUS values: action 2 pauses and action 3
                // stops, while a read reports pause as 3 and stop as 2.
                if (aiid == 1) {
                    root.put("method", "set_state").put("params", new JSONArray().put("run"));
                    return;
                }
                if (aiid == 2) {
                    root.put("method", "set_state").put("params", new JSONArray().put("pause"));
                    return;

                }
                if (aiid == 3) {
                    root.put("method", "set_state").put("params", new JSONArray().put("stop"));
                    return;
                }
            }

            super.fillExecuteActionData(siid, aiid, in, root);
        } catch (JSONException e) {
            // This override does not declare the checked JSONException, so it is rethrown
            // unchanged.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the original exception; the declared return value is never
        // produced.
        throw (T) thrown;
    }
}
