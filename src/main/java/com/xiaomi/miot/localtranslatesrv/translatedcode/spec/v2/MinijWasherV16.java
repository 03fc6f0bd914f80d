/*
 * Translates between spec-style ids (siid with piid, aiid or eiid) and a washer's named properties
 * and method calls. A read first goes through encodeGetPropertyParam, which names the device
 * property to fetch, then through decodeGetPropertyValue, which turns the reply into the spec
 * value. Pushed changes come back through decodePropertyChangedInternal, which maps a property
 * name to its id. Writes and actions fill a JSONObject with "method" and "params". Static status,
 * water-level and cycle tables serve both directions, and ids not handled here are passed on to
 * the superclass.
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
public class MinijWasherV16 extends DefaultTranslatedDevice {
    /**
     * Passed as the tag in the IotException details thrown by ModeMapper.
     */
    private final static String TAG = "MinijWasherV16";

    /**
     * Device property names, shared by encodeGetPropertyParam and decodePropertyChangedInternal so
     * that both directions use the same strings.
     */
    private static final String STATUS = "state", TIME_REMAIN = "time_remain",
            CHILD_LOCK = "child_lock", WATER_LEVEL = "water_level", CYCLE = "cycle";

    /**
     * Device strings to spec integers. A string missing from a map gives null from get, and
     * decodeGetPropertyValue returns that null as is rather than throwing.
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
     * Reverse of WATER_LEVEL_MAP by position: spec value v sits at index v - 1, so spec 2 gives
     * index 1, "middle", which WATER_LEVEL_MAP maps back to 2. The order here must match the
     * numbers in that map.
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
                    // The value comes from the same "state" property as piid 2 (see
                    // encodeGetPropertyParam), so any state other than "off", including "standby"
                    // or "fault", reads as true.
                    if ("off".equals(deviceValue)) {
                        return false;
                    } else {
                        return true;
                    }
                case 2:
                    return STATUS_MAP.get((String) deviceValue);
                case 3:
                    // Unknown cycle names throw PROPERTY_INVALID_VALUE from ModeMapper.toSpec
                    // instead of returning null.
                    return ModeMapper.toSpec((String) deviceValue);
                case 4:
                    return ValueFormat.toInteger(deviceValue);
                case 5:
                    return WATER_LEVEL_MAP.get((String) deviceValue);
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
        // A change of "state" is reported only as (2, 2). The on/off id (2, 1) has no case here,
        // even though it reads the same property.
        switch (key) {
            case STATUS:
                return createSpecProperty(2, 2);
            case CYCLE:
                return createSpecProperty(2, 3);
            case TIME_REMAIN:
                return createSpecProperty(2, 4);
            case WATER_LEVEL:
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
                case 1:
                // The on/off switch and the status both read "state"; decodeGetPropertyValue tells
                // them apart by piid.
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
        // Actions 1 and 2 send the same method, with the strings "true" and "false" as its only
        // param; siid is not checked for these two.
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


    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object specValue, JSONObject jsonObject) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The value must be a Boolean; a null throws NullPointerException when it is
                // unboxed for the ternary.
                jsonObject.put("method", "set_power").put("params", new JSONArray().put(((Boolean) specValue) ? "on" : "off"));
                return;
            } else if (piid == 3) {
                // Casting an Object to int needs an Integer. A number not in the cycle table
                // throws PROPERTY_INVALID_VALUE from toDevice.
                jsonObject.put("method", "set_cycle").put("params", new JSONArray().put(ModeMapper.toDevice((int) specValue)));
                return;
            } else if (piid == 5) {
                // Spec 1 to 3 becomes "high", "middle" or "low"; for example, 3 gives index 2,
                // "low". Any other number throws ArrayIndexOutOfBoundsException.
                jsonObject.put("method", "set_water_level").put("params", new JSONArray().put(WATER_LEVELS[ValueFormat.toInteger(specValue) - 1]));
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

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        if (siid == 2) {
            switch (eiid) {
                case 1:
                    // Event (2, 1) subscribes to the device event of this name.
                    return "ev_wash_end";
                default:
                    break;
            }
        }
        return super.fillSubscriptionEventParam(siid, eiid);
    }


    /**
     * Keeps one table of cycle names to spec numbers and reads it both ways: toSpec looks up by
     * key, and toDevice scans for the value. The numbers are unique, so at most one entry matches.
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

        public static String toDevice(int specVal) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                // getValue() is an Integer compared with an int, so it is unboxed and compared by
                // number, not by reference.
                if (entry.getValue() == specVal) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + specVal);
        }

        public static Integer toSpec(String deviceVal) throws IotException {
            // Checking containsKey before get makes an unknown name, or null, throw rather than
            // return null.
            if (MODE_MAP.containsKey(deviceVal)) {
                return MODE_MAP.get(deviceVal);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + deviceVal);
        }
    }
}
