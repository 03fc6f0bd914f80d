/*
 * Maps a washer's named properties and method calls to spec ids and back: power, status, cycle and
 * remaining time under siid 2, and child lock under siid 3. encodeGetPropertyParam chooses the
 * device property for a read, decodeGetPropertyValue converts the reply, and
 * decodePropertyChangedInternal turns a pushed property name back into its id. Writes and actions
 * are built as "method" plus "params" JSON. Status and cycle tables convert in both directions,
 * and anything not matched is handed to the superclass.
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
public class MinijWasherV5 extends DefaultTranslatedDevice {
    /**
     * Tag attached to the IotException details that ModeMapper throws.
     */
    private final static String TAG = "MinijWasherV5";

    /**
     * Device-side names, used both to request a property and to recognise it in change
     * notifications.
     */
    private static final String STATUS = "state", TIME_REMAIN = "time_remain",
            CHILD_LOCK = "child_lock",  CYCLE = "cycle";

    /**
     * Device state string to spec status number; a state not listed decodes to null.
     */
    private final static Map<String, Integer> STATUS_MAP = new HashMap<>();

    static {
        STATUS_MAP.put("off", 1);
        STATUS_MAP.put("standby", 2);
        STATUS_MAP.put("run", 3);
        STATUS_MAP.put("delay", 4);
        STATUS_MAP.put("pause", 5);
        STATUS_MAP.put("fault", 6);
        STATUS_MAP.put("eoc", 7);
    }


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object deviceValue) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // Power is read from "state" like the status, so every state except "off"
                    // decodes as true.
                    if ("off".equals(deviceValue)) {
                        return false;
                    } else {
                        return true;
                    }
                case 2:
                    // A value that is not a String fails the cast with ClassCastException.
                    return STATUS_MAP.get((String) deviceValue);
                case 3:
                    // Throws PROPERTY_INVALID_VALUE for a cycle name not in ModeMapper.
                    return ModeMapper.toSpec((String) deviceValue);
                case 4:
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
        // Only the status id (2, 2) is produced for "state"; (2, 1) is never reported by a change
        // here.
        switch (key) {
            case STATUS:
                return createSpecProperty(2, 2);
            case CYCLE:
                return createSpecProperty(2, 3);
            case TIME_REMAIN:
                return createSpecProperty(2, 4);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
        }

        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                // Power and status share the device property "state".
                case 1:
                case 2:
                    return STATUS;
                case 3:
                    return CYCLE;
                case 4:
                    return TIME_REMAIN;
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
        // Start and pause both call set_startpause, passing the string "true" or "false"; any siid
        // is accepted for these two action ids.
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
                // The Boolean cast and unboxing throw on a null or non-Boolean value.
                jsonObject.put("method", "set_power").put("params", new JSONArray().put(((Boolean) specValue) ? "on" : "off"));
                return;
            } else if (piid == 3) {
                // The spec value must be an Integer for the (int) cast. Numbers with no table
                // entry throw from toDevice.
                jsonObject.put("method", "set_cycle").put("params", new JSONArray().put(ModeMapper.toDevice((int) specValue)));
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
     * Single cycle table read in both directions: toSpec by name, and toDevice by a linear scan
     * for the number, which is unique per entry.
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
            MODE_MAP.put("drytiming", 22);
        }

        public static String toDevice(int specVal) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                // The Integer is unboxed, so the comparison is numeric.
                if (entry.getValue() == specVal) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + specVal);
        }

        public static Integer toSpec(String deviceVal) throws IotException {
            // The explicit containsKey check turns a missing or null name into
            // PROPERTY_INVALID_VALUE instead of a null result.
            if (MODE_MAP.containsKey(deviceVal)) {
                return MODE_MAP.get(deviceVal);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + deviceVal);
        }
    }
}
