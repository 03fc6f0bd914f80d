/*
 * Converts between spec ids and a washer's device protocol, with status, cycle, water level and
 * rinse time under siid 2 and child lock under siid 3. Reads pair encodeGetPropertyParam, which
 * picks the device property, with decodeGetPropertyValue, which converts the answer.
 * decodePropertyChangedInternal maps pushed property names back to ids. Writes and actions are
 * written into a JSONObject as a method name plus a params array. The status, water-level and
 * cycle tables are static and serve both directions.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MinijWasherV8 extends DefaultTranslatedDevice {
    /**
     * Used as the tag in the exceptions ModeMapper throws.
     */
    private final static String TAG = "MinijWasherV8";

    /**
     * Names of device properties; the same constants drive encodeGetPropertyParam and
     * decodePropertyChangedInternal, so both directions agree.
     */
    private static final String STATUS = "state", RINSE_TIME = "rinse_time",
            CHILD_LOCK = "child_lock", WATER_LEVEL = "water_level", CYCLE = "cycle";

    /**
     * Device strings to spec numbers; get on an unlisted string yields null, which
     * decodeGetPropertyValue returns unchanged.
     */
    private final static Map<String, Integer> STATUS_MAP = new HashMap<>(),
            WATER_LEVEL_MAP = new HashMap<>();

    static {
        STATUS_MAP.put("off", 1);
        STATUS_MAP.put("standby", 2);
        STATUS_MAP.put("run", 3);
        STATUS_MAP.put("delay", 4);
        STATUS_MAP.put("pause", 5);
        STATUS_MAP.put("fault", 6);
        STATUS_MAP.put("eoc", 7);
    }

    /**
     * Position v - 1 holds the device string for spec value v; for example, spec 1 gives "high",
     * matching WATER_LEVEL_MAP. Keep both in the same order.
     */
    private static final String[] WATER_LEVELS = new String[]{"high", "middle", "low"};
    static {
        WATER_LEVEL_MAP.put("high", 1);
        WATER_LEVEL_MAP.put("middle", 2);
        WATER_LEVEL_MAP.put("low", 3);
    }


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object deviceValue) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // On/off is derived from "state", so "standby", "pause" and every other
                    // non-"off" state read as true.
                    if ("off".equals(deviceValue)) {
                        return false;
                    } else {
                        return true;
                    }
                case 2:
                    return STATUS_MAP.get((String) deviceValue);
                case 3:
                    return ModeMapper.toSpec((String) deviceValue);
                case 4:
                    // Water level is piid 4 here; an unknown level string returns null.
                    return WATER_LEVEL_MAP.get((String) deviceValue);
                case 5:
                    // Rinse time, piid 5, is converted to an Integer as sent by the device.
                    return ValueFormat.toInteger(deviceValue);
                default:
                    break;
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1:
                    return ValueFormat.toBoolean(deviceValue);
                default:
                    break;
            }
        }

        return super.decodeGetPropertyValue(siid, piid, deviceValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case STATUS:
                return createSpecProperty(2, 2);
            case CYCLE:
                return createSpecProperty(2, 3);
            case WATER_LEVEL:
                return createSpecProperty(2, 4);
            // Rinse time reports as (2, 5) and water level as (2, 4), matching
            // encodeGetPropertyParam.
            case RINSE_TIME:
                return createSpecProperty(2, 5);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
        }

        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                // Both ids read "state"; the piid decides whether it is decoded as on/off or as a
                // status number.
                case 1:
                case 2:
                    return STATUS;
                case 3:
                    return CYCLE;
                case 4:
                    return WATER_LEVEL;
                case 5:
                    return RINSE_TIME;
                default:
                    break;
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1:
                    return CHILD_LOCK;
                default:
                    break;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int aiid, List<Object> arguments, JSONObject resultObj) throws IotException {
        // Handled only when siid is 2. Actions 1 and 2 send set_startpause with the string "true"
        // or "false", and other action ids under siid 2 go to the superclass.
        if (siid == 2) {
            switch (aiid) {
                case 1:
                    resultObj.put("method", "set_startpause").put("params", new JSONArray().put("true"));
                    break;
                case 2:
                    resultObj.put("method", "set_startpause").put("params", new JSONArray().put("false"));
                    break;
                default:
                    super.fillExecuteActionData(siid, aiid, arguments, resultObj);
                    break;
            }
        }
    }


    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object specValue, JSONObject jsonObject) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // A null or non-Boolean value throws during the cast or the unboxing.
                jsonObject.put("method", "set_power").put("params", new JSONArray().put(((Boolean) specValue) ? "on" : "off"));
                return;
            } else if (piid == 3) {
                // Needs an Integer spec value; numbers not in the cycle table throw
                // PROPERTY_INVALID_VALUE.
                jsonObject.put("method", "set_cycle").put("params", new JSONArray().put(ModeMapper.toDevice((int) specValue)));
                return;
            } else if (piid == 4) {
                // Only spec values 1 to 3 are valid; for example, 2 gives index 1, "middle".
                // Others throw ArrayIndexOutOfBoundsException.
                jsonObject.put("method", "set_water_level").put("params", new JSONArray().put(WATER_LEVELS[ValueFormat.toInteger(specValue) - 1]));
                return;
            } else if (piid == 5) {
                // The rinse time is passed through unchanged as the only param, with no range
                // check or conversion.
                jsonObject.put("method", "set_rinse_time").put("params", new JSONArray().put(specValue));
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                jsonObject.put("method", "set_child_lock").put("params", new JSONArray().put(((Boolean) specValue) ? "on" : "off"));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, specValue, jsonObject);
    }


    /**
     * Cycle names and their spec numbers in one map, read by key in toSpec and by a value scan in
     * toDevice; each number appears once, so the scan finds at most one name.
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
            MODE_MAP.put("boiling", 11);
            MODE_MAP.put("wool", 12);
            MODE_MAP.put("drumclean", 13);
            MODE_MAP.put("dryairwash", 14);
            MODE_MAP.put("babycare", 15);
            MODE_MAP.put("intensive", 16);
            MODE_MAP.put("washdry", 17);
            MODE_MAP.put("dry", 18);
            MODE_MAP.put("washdryquick", 19);
            MODE_MAP.put("shirt", 20);
        }

        public static String toDevice(int specVal) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                // Unboxes the Integer and compares numerically.
                if (entry.getValue() == specVal) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + specVal);
        }

        public static Integer toSpec(String deviceVal) throws IotException {
            // Unknown or null names fail the containsKey check and throw PROPERTY_INVALID_VALUE.
            if (MODE_MAP.containsKey(deviceVal)) {
                return MODE_MAP.get(deviceVal);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + deviceVal);
        }
    }
}
