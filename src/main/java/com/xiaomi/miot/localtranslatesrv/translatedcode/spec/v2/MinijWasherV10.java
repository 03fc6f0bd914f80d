/*
 * Translates between spec ids and a washer's named properties and methods. Property reads are
 * encoded to a device property name, and the returned value is decoded into the spec form. Change
 * reports arrive as a property name and are mapped back to a service and property pair. Writes and
 * actions become a method name with a params array, and one event maps to a subscription name.
 * STATUS_MAP, WATER_LEVEL_MAP and ModeMapper give the number for each device string, and
 * WATER_LEVELS and ModeMapper.toDevice give the reverse.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinijWasherV10 extends DefaultTranslatedDevice {

    private static final String TAG = "MinijWasherV10";

    /**
     * Device property names. They serve as the read parameter in encodeGetPropertyParam and as the
     * keys recognised in decodePropertyChangedInternal.
     */
    private static final String STATUS = "state";
    private static final String CYCLE = "cycle";
    private static final String CHILD_LOCK = "child_lock";
    private static final String TIME_REMAIN = "time_remain";
    private static final String WATER_LEVEL = "water_level";

    private static final Map<String, Integer> STATUS_MAP = new HashMap<>();
    /**
     * Indexed by spec value minus one, so 1 is high, 2 is middle and 3 is low, matching
     * WATER_LEVEL_MAP.
     */
    private static final String[] WATER_LEVELS = {"high", "middle", "low"};
    private static final Map<String, Integer> WATER_LEVEL_MAP = new HashMap<>();
    static {
        STATUS_MAP.put("off", 1);
        STATUS_MAP.put("standby", 2);
        STATUS_MAP.put("run", 3);
        STATUS_MAP.put("delay", 4);
        STATUS_MAP.put("pause", 5);
        STATUS_MAP.put("fault", 6);
        STATUS_MAP.put("eoc", 7);

        WATER_LEVEL_MAP.put("high", 1);
        WATER_LEVEL_MAP.put("middle", 2);
        WATER_LEVEL_MAP.put("low", 3);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // Power is derived from the state string: anything other than off,
                        // including null, reads as on.
                        return !("off".equals(value)) ? Boolean.TRUE : Boolean.FALSE;
                    case 2:
                        // An unknown or null state string gives null rather than an error.
                        return STATUS_MAP.get((String) value);
                    case 3:
                        // Unlike state, an unknown cycle throws PROPERTY_INVALID_VALUE.
                        return ModeMapper.toSpec((String) value);
                    case 4:
                        return ValueFormat.toInteger(value);
                    case 5:
                        return WATER_LEVEL_MAP.get((String) value);
                    default:
                        break;
                }
                break;
            case 3:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case STATUS:
                return createSpecProperty(2, 2);
            case WATER_LEVEL:
                return createSpecProperty(2, 5);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
            case TIME_REMAIN:
                return createSpecProperty(2, 4);
            case CYCLE:
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                    case 2:
                        return STATUS;
                    case 3:
                        return CYCLE;
                    case 4:
                        return TIME_REMAIN;
                    case 5:
                        return WATER_LEVEL;
                    default:
                        break;
                }
                break;
            case 3:
                switch (piid) {
                    case 1:
                        return CHILD_LOCK;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject data) throws IotException, JSONException {
        switch (aiid) {
            case 1:
                data.put("method", "set_startpause").put("params", new JSONArray().put("true"));
                return;
            case 2:
                data.put("method", "set_startpause").put("params", new JSONArray().put("false"));
                return;
            default:
                super.fillExecuteActionData(siid, aiid, in, data);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                data.put("method", "set_power").put("params", new JSONArray().put(!(boolean) value ? "off" : "on"));
                return;
            } else if (piid == 3) {
                data.put("method", "set_cycle").put("params", new JSONArray().put(ModeMapper.toDevice((int) value)));
                return;
            } else if (piid == 5) {
                // The spec level must be 1 to 3. For example, 2 gives WATER_LEVELS[1], middle, and
                // values outside that range throw ArrayIndexOutOfBoundsException.
                data.put("method", "set_water_level").put("params", new JSONArray().put(WATER_LEVELS[ValueFormat.toInteger(value) - 1]));
                return;
            }
        } else if (siid == 3 && piid == 1) {
            data.put("method", "set_child_lock").put("params", new JSONArray().put(!(boolean) value ? "off" : "on"));
            return;
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        // Only service 2 event 1 has a subscription name; other pairs go to the parent.
        if (siid == 2 && eiid == 1) {
            return "ev_wash_end";
        }
        return super.fillSubscriptionEventParam(siid, eiid);
    }

    /**
     * Two-way map between the device's cycle names and spec numbers 1 to 22 for this model. For
     * example, wool is 13 here.
     */
    public static class ModeMapper {

        private static final Map<String, Integer> MODE_MAP = new HashMap<>();

        static {
            MODE_MAP.put("dailywash", 1);
            MODE_MAP.put("quick", 2);
            MODE_MAP.put("delicate", 3);
            MODE_MAP.put("down", 4);
            MODE_MAP.put("heavy", 5);
            MODE_MAP.put("userdefine", 6);
            MODE_MAP.put("rinse", 7);
            MODE_MAP.put("spin", 8);
            MODE_MAP.put("cotton", 9);
            MODE_MAP.put("synthetic", 10);
            MODE_MAP.put("shirt", 11);
            MODE_MAP.put("boiling", 12);
            MODE_MAP.put("wool", 13);
            MODE_MAP.put("drumclean", 14);

            MODE_MAP.put("babycare", 15);
            MODE_MAP.put("intensive", 16);
            MODE_MAP.put("jacket", 17);
            MODE_MAP.put("washdry", 18);
            MODE_MAP.put("underwear", 19);
            MODE_MAP.put("dry", 20);
            MODE_MAP.put("dryairwash", 21);
            MODE_MAP.put("washdryquick", 22);
        }

        /**
         * Scans the entries for the given number; values are unique, so at most one name matches.
         * An unknown number throws PROPERTY_INVALID_VALUE.
         */
        public static String toDevice(int mode) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                if (entry.getValue() == mode) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
        }

        /**
         * Checks the key first, so an unknown name throws instead of returning null.
         */
        public static Integer toSpec(String mode) throws IotException {
            if (!MODE_MAP.containsKey(mode)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
            }
            return MODE_MAP.get(mode);
        }
    }
}
