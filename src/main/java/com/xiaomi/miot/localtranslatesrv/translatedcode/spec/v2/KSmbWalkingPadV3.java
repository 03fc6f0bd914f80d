/*
 * Translates spec service 2 of a device with power, state, speed, mode, distance, time, step and
 * calorie properties into the device's property names and method calls. Reads use
 * encodeGetPropertyParam for the name and decodeGetPropertyValue to convert the reply, and the
 * private helpers turn the device's state and mode strings into numbers.
 * decodePropertyChangedInternal maps a reported name to its piid. Writes cover power, speed and
 * mode, actions 1 and 2 set the run state, and everything else goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSmbWalkingPadV3 extends DefaultTranslatedDevice {

    private static final String POWER = "power";

    private static final String TIME = "time";

    private static final String DIST = "dist";

    private static final String STATE = "state";

    private static final String SPEED = "speed";

    private static final String CAL = "cal";

    private static final String STEP = "step";

    /**
     * The mode constant holds the device name "type", which both reads and change reports use for
     * 2.4.
     */
    private static final String MODE = "type";


    /**
     * Turns the device mode string into the spec number: manual gives 2 and auto gives 1. Any
     * other value, including one that is already numeric, is returned unchanged.
     * fillSetPropertyData applies the reverse mapping.
     */
    private Object modeToSpec(Object raw) {
        if ("manual".equals(raw)) {
            return 2;
        }
        if ("auto".equals(raw)) {
            return 1;
        }
        return raw;
    }

    /**
     * Turns the device state string into the spec number: run gives 2 and stop gives 1. Unknown
     * strings pass through unchanged rather than failing.
     */
    private Object stateToSpec(Object raw) {
        if ("run".equals(raw)) {
            return 2;
        }
        if ("stop".equals(raw)) {
            return 1;
        }
        return raw;
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Only service 2 is handled here. The inner switch has no default, so an unlisted piid
        // drops out and reaches the superclass.
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        return stateToSpec(value);
                    case 3:
                        // Speed is read as a float, but a write sends the caller's value
                        // unconverted.
                        return ValueFormat.toFloat(value);
                    case 4:
                        return modeToSpec(value);
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        // Distance, time, step and calories, piids 5 to 8, are all plain integers.
                        return ValueFormat.toInteger(value);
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
                return createSpecProperty(2, 6);

            case DIST:
                return createSpecProperty(2, 5);

            case STATE:
                return createSpecProperty(2, 2);

            case SPEED:
                return createSpecProperty(2, 3);

            case CAL:
                return createSpecProperty(2, 8);

            case STEP:
                return createSpecProperty(2, 7);

            case MODE:
                return createSpecProperty(2, 4);
        }
        return super.decodePropertyChangedInternal(mapping);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1:
                        return POWER;
                    case 2:
                        return STATE;
                    case 3:
                        return SPEED;
                    case 4:
                        return MODE;
                    case 5:
                        return DIST;
                    case 6:
                        return TIME;
                    case 7:
                        return STEP;
                    case 8:
                        return CAL;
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
                    root.put("method", "set_speed").put("params", new JSONArray().put(value));
                    return;
                }
                if (piid == 4) {
                    int val = ValueFormat.toInteger(value);
                    // Inverse of modeToSpec: 1 sends "auto", and 2 or any other integer sends
                    // "manual".
                    root.put("method", "set_type").put("params", new JSONArray().put((val == 1) ? "auto" : "manual"));
                    return;
                }
            }
            // Writes to 2.2 and to 2.5 through 2.8 are not handled here and go to the superclass.
            super.fillSetPropertyData(siid, piid, value, root);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject root) throws IotException {
        try {
            if (siid == 2) {
                if (aiid == 1) {
                    // Action 2.1 sends run and 2.2 sends stop; a later read of 2.2 reports these
                    // states as 2 and 1 through stateToSpec.
                    root.put("method", "set_state").put("params", new JSONArray().put("run"));
                    return;
                }
                if (aiid == 2) {
                    root.put("method", "set_state").put("params", new JSONArray().put("stop"));
                    return;
                }
            }

            super.fillExecuteActionData(siid, aiid, in, root);
        } catch (JSONException e) {
            // The checked JSONException is not declared here, so it is rethrown unchanged.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // No cast happens at runtime; the original exception is thrown, and the method never
        // returns.
        throw (T) thrown;
    }
}
