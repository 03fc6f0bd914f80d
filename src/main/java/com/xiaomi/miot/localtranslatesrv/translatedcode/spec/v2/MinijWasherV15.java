/*
 * Maps one washer model's device keys, values and set_* method calls to spec properties, actions
 * and an event, all addressed by service id (siid) and property id (piid). Reads go through
 * encodeGetPropertyParam for the device key and then decodeGetPropertyValue; change notifications
 * come in by key through decodePropertyChangedInternal. Writes and actions fill a JSON object with
 * a method name and params array. Status, mode and water level use lookup tables; water level is
 * written through a parallel array indexed by spec number. Unhandled ids fall through to
 * DefaultTranslatedDevice, except actions on services other than 2.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinijWasherV15 extends DefaultTranslatedDevice {
    private static final String TAG = "MinijWasherV15";
    /**
     * Device state string to spec status code 1 to 7, read for 2.2.
     */
    private static final Map<String,Integer> STATUS_MAP = new HashMap<>();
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
     * Water level string to spec number, used when reading 2.5.
     */
    private static final Map<String,Integer> WATER_LEVEL_MAP = new HashMap<>();
    static {
        WATER_LEVEL_MAP.put("high", 1);
        WATER_LEVEL_MAP.put("middle", 2);
        WATER_LEVEL_MAP.put("low", 3);
    }
    private static final String STATUS = "state";
    private static final String CYCLE = "cycle";
    private static final String CHILD_LOCK = "child_lock";
    private static final String WATER_LEVEL = "water_level";
    private static final String TIME_REMAIN = "time_remain";
    /**
     * Indexed by spec number minus one when writing, in the same order as WATER_LEVEL_MAP: 1 is
     * "high" and 3 is "low".
     */
    private static final String[] WATER_LEVELS = {"high", "middle", "low"};



    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // {"iid": 1 ,"did": "1003", "siid": 2, "piid": 1, "value":true},
        if (siid == 2 && piid == 1) {
            // Power is read through "state": any state but "off" counts as on.
            boolean powerStatus = !("off".equals(value));
            return powerStatus;
        }

        // {"iid": 2, "did": "1004", "siid": 2, "piid": 2, "value":1},
        if (siid == 2 && piid == 2) {
            // A plain get, so an unlisted state yields null; a non-String value fails the cast.
            return STATUS_MAP.get((String)value);
        }

        // {"iid": 3, "did": "1005", "siid": 2, "piid": 3, "value": 1},
        if (siid == 2 && piid == 3) {
            // Mode string to spec number, e.g. "sport" gives 5; unknown strings throw
            // PROPERTY_INVALID_VALUE.
            return ModeMapper.toSpec((String)value);
        }

        if (siid == 2 && piid == 4) {
            return ValueFormat.toInteger(value);
        }

        if (siid == 2 && piid == 5) {
            // Water level string to number, e.g. "middle" gives 2; an unlisted level yields null.
            return WATER_LEVEL_MAP.get((String) value);
        }

        // {"iid": 4, "did": "1007", "siid": 3, "piid": 1, "value": "off"},
        if (siid == 3 && piid == 1) {
            return ValueFormat.toBoolean(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyKey) throws IotException {
        // Each key maps to the same ids that encodeGetPropertyParam uses; "state" returns only
        // 2.2.
        switch (propertyKey) {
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
        return super.decodePropertyChangedInternal(propertyKey);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Power and status share "state", so both spec ids request the same device property.
        if (siid == 2 && (piid == 1 || piid == 2)) {
            return STATUS;
        }

        if (siid == 2 && piid == 3) {
            return CYCLE;
        }

        if (siid == 2 && piid == 4) {
            return TIME_REMAIN;
        }

        if (siid == 3 && piid == 1) {
            return CHILD_LOCK;
        }
        // Checked after 3.1, but the conditions do not overlap, so the order of these checks does
        // not change any result.
        if (siid == 2 && piid == 5) {
            return WATER_LEVEL;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int piid) throws IotException {
        // Subscribing to 2.1 maps to the device event name "ev_wash_end"; other pairs go to the
        // parent.
        if (siid == 2 && piid == 1) {
            return "ev_wash_end";
        }

        return super.fillSubscriptionEventParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> args, JSONObject data)
            throws IotException {
        try {
            // piid 1 and 2 both send set_startpause, differing only in the string "true" or
            // "false"; args are never read.
            if (siid == 2 && piid == 1) {
                data.put("method", "set_startpause")
                        .put("params", new JSONArray().put("true"));
                return;
            }

            if (siid == 2 && piid == 2) {
                data.put("method", "set_startpause")
                        .put("params", new JSONArray().put("false"));
                return;
            }

            // only service 2 has actions; other services are ignored
            if (siid == 2) {
                // Other piids under service 2 reach the parent inside the try, so its exceptions
                // pass through sneakyThrow.
                super.fillExecuteActionData(siid, piid, args, data);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data)
            throws IotException, JSONException {

            // There is no try/catch here, so exceptions from the casts and conversions propagate
            // directly.
            if (siid == 2 && piid == 1) {
                data.put("method", "set_power")
                        .put("params", new JSONArray().put((boolean)value == true ? "on" : "off"));
                return;
            }
            else if (siid == 2 && piid == 3) {
                data.put("method", "set_cycle")
                        .put("params", new JSONArray().put(ModeMapper.toDevice((Integer)value)));
                return;
            } else if (siid == 2 && piid == 5){
                data.put("method", "set_water_level")
                        .put("params", new JSONArray().put(WATER_LEVELS[ValueFormat.toInteger(value)-1]));
                return;
            } else if (siid == 3 && piid == 1) {
                data.put("method", "set_child_lock")
                        .put("params", new JSONArray().put((boolean)value == true ? "on" : "off"));
                return;
            }else {
                // Reached only when no branch above matched.
                super.fillSetPropertyData(siid, piid, value, data);
            }

    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The erased cast rethrows t unchanged without a checked-exception declaration; the return
        // type lets callers write throw sneakyThrow(t).
        throw (T) t;
    }

     public static class ModeMapper {
        /**
         * Mode name to spec number, 14 distinct numbers, so the reverse scan finds at most one
         * name.
         */
        private static final Map<String,Integer> MODE_MAP = new HashMap<>();
        static {
            MODE_MAP.put("dailywash", 1);
            MODE_MAP.put("boiling", 2);
            MODE_MAP.put("quick", 3);
            MODE_MAP.put("babycare", 4);
            MODE_MAP.put("sport", 5);
            MODE_MAP.put("babycareboiling", 6);
            MODE_MAP.put("babycarespeedup", 7);
            MODE_MAP.put("babycareeco", 8);
            MODE_MAP.put("babycaresoft", 9);
            MODE_MAP.put("babycarestain", 10);
            MODE_MAP.put("rinse", 11);
            MODE_MAP.put("shirt", 12);
            MODE_MAP.put("underwear", 13);
            MODE_MAP.put("drumclean", 14);
        }

        public static String toDevice(int value) throws IotException {
            // Linear scan; the Integer is unboxed for the comparison, so this is a numeric match,
            // e.g. 14 yields "drumclean".
            for (Map.Entry<String,Integer> t :MODE_MAP.entrySet()) {
                if (t.getValue() == value) {
                    return t.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG,"invalid value: " + value);
        }

        public static Integer toSpec(String value) throws IotException {
            // Checked first so that an unknown or null mode throws instead of returning null.
            if (!MODE_MAP.containsKey(value)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
            }
            return MODE_MAP.get(value);
        }
    }

}
