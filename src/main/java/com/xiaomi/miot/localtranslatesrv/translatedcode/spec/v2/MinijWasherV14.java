/*
 * Maps one washer model's device keys, string values and set_* method calls to spec properties and
 * actions addressed by service id (siid) and property id (piid). Reads go through
 * encodeGetPropertyParam for the device key, then through decodeGetPropertyValue for the spec
 * value. Change notifications come in by key, and decodePropertyChangedInternal returns the
 * matching ids. Writes and actions fill a JSON object with a method name and a params array.
 * Status and wash mode use fixed lookup tables, and unhandled id pairs go to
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

public class MinijWasherV14 extends DefaultTranslatedDevice {
    private static final String TAG = "MinijWasherV8";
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
    private static final Map<String,Integer> WATER_LEVEL_MAP = new HashMap<>();
    static {
        WATER_LEVEL_MAP.put("high", 1);
        WATER_LEVEL_MAP.put("middle", 2);
        WATER_LEVEL_MAP.put("low", 3);
    }
    /**
     * Device property keys shared by the request and change-notification paths, so both resolve a
     * property to the same spec ids.
     */
    private static final String STATUS = "state";
    private static final String CYCLE = "cycle";
    private static final String CHILD_LOCK = "child_lock";
    private static final String TIME_REMAIN = "time_remain";
    private static final String[] WATER_LEVELS = {"high", "middle", "low"};
    private static final String RINSE_TIME = "rinse_time";



    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // {"iid": 1 ,"did": "1003", "siid": 2, "piid": 1, "value":true},
        if (siid == 2 && piid == 1) {
            // Power is read through "state": any state but "off" counts as on, e.g. "run" gives
            // true.
            boolean powerStatus = !("off".equals(value));
            return powerStatus;
        }

        // {"iid": 2, "did": "1004", "siid": 2, "piid": 2, "value":1},
        if (siid == 2 && piid == 2) {
            // A plain get, so a state string missing from the table yields null rather than an
            // exception; a non-String value fails the cast.
            return STATUS_MAP.get((String)value);
        }

        // {"iid": 3, "did": "1005", "siid": 2, "piid": 3, "value": 1},
        if (siid == 2 && piid == 3) {
            // Mode string to spec number, e.g. "wool" gives 12; unknown strings throw
            // PROPERTY_INVALID_VALUE.
            return ModeMapper.toSpec((String)value);
        }

        if (siid == 2 && piid == 4) {
            // 2.4 is read from "time_remain" and 2.5 from "rinse_time", and both are converted
            // with ValueFormat.toInteger.
            return ValueFormat.toInteger(value);
        }

        if (siid == 2 && piid == 5) {
            return ValueFormat.toInteger(value);
        }

        // {"iid": 4, "did": "1007", "siid": 3, "piid": 1, "value": "off"},
        if (siid == 3 && piid == 1) {
            return ValueFormat.toBoolean(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }


    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyKey) throws IotException {
        // Each key maps to the same ids that encodeGetPropertyParam uses for it; "state" returns
        // only 2.2, not power 2.1.
        switch (propertyKey) {
            case STATUS:
                return createSpecProperty(2, 2);
            case CYCLE:
                return createSpecProperty(2, 3);
            case TIME_REMAIN:
                return createSpecProperty(2, 4);
            case RINSE_TIME:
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

        if (siid == 2 && piid == 5) {
            return RINSE_TIME;
        }

        if (siid == 3 && piid == 1) {
            return CHILD_LOCK;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> args, JSONObject data)
            throws IotException {
        try {
            // only service 2 has actions; other services are ignored
            if (siid == 2){
                // piid 1 and 2 both send set_startpause, differing only in the string parameter
                // "true" or "false"; args are never read.
                if (piid == 1){
                    data.put("method", "set_startpause")
                            .put("params", new JSONArray().put("true"));
                    return;
                } else if (piid == 2) {
                    data.put("method", "set_startpause")
                            .put("params", new JSONArray().put("false"));
                    return;
                } else {
                    // Other piids under service 2 reach the parent inside the try, so its
                    // exceptions also pass through sneakyThrow.
                    super.fillExecuteActionData(siid, piid, args, data);
                }
            }
        } catch (Throwable t) {
            // Exceptions leave unchanged, checked ones included, although only IotException is
            // declared.
            throw sneakyThrow(t);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data)
            throws IotException, JSONException {
        try {

            if (siid == 2 ) {
                if(piid == 1) {
                    data.put("method", "set_power")
                            .put("params", new JSONArray().put((boolean) value == true ? "on" : "off"));
                    return;
                }else if(piid == 3){
                    data.put("method", "set_cycle")
                            .put("params", new JSONArray().put(ModeMapper.toDevice((Integer)value)));
                    return;
                } else if(piid == 5){
                    data.put("method", "set_rinse_time")
                            .put("params", new JSONArray().put(value));
                    return;
                }
            }
            else if (siid == 3 ) {
                if(piid == 1) {
                    data.put("method", "set_child_lock")
                            .put("params", new JSONArray().put((boolean) value == true ? "on" : "off"));
                    return;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        // Reached when service 2 or 3 has no matching piid, or for any other service.
        super.fillSetPropertyData(siid, piid, value, data);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The erased cast rethrows t as is without a checked-exception declaration; the return
        // type lets callers write throw sneakyThrow(t).
        throw (T) t;
    }

     public static class ModeMapper {
        /**
         * Mode name to spec number, 22 distinct numbers, so a reverse lookup finds at most one
         * name.
         */
        private static final Map<String,Integer> MODE_MAP = new HashMap<>();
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
            MODE_MAP.put("jacket", 21);
            MODE_MAP.put("underwear", 22);
        }

        public static String toDevice(int value) throws IotException {
            // Linear scan; the Integer is unboxed for the comparison, so this is a numeric match,
            // e.g. 13 yields "drumclean".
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
