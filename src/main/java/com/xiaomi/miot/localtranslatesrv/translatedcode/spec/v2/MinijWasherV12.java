/*
 * Translates between spec-style properties and actions, addressed by service id (siid) and
 * property id (piid), and the string keys, values and set_* method calls of one washer model. A
 * read first asks encodeGetPropertyParam for the device key, then decodeGetPropertyValue turns the
 * raw reply into a spec value. Change notifications arrive by key, and
 * decodePropertyChangedInternal maps them back to the same ids. Writes and actions fill a JSON
 * object with a method name and a params array. Status and wash-mode strings go through fixed
 * lookup tables, and any id pair not handled here falls through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinijWasherV12 extends DefaultTranslatedDevice {
    private static final String TAG = "MinijWasherV11";
    /**
     * Device state string to spec status code, 1 to 7, read for 2.2; a state not listed here is
     * rejected rather than mapped.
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
     * Device property keys, used both to request values and to recognise change notifications, so
     * a read and a notification for the same property resolve to the same spec ids.
     */
    private static final String STATUS = "state";
    private static final String CYCLE = "cycle";
    private static final String CHILD_LOCK = "child_lock";
    private static final String TIME_REMAIN = "time_remain";
    private static final String VOLUME = "volume";


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // {"iid": 1 ,"did": "1003", "siid": 2, "piid": 1, "value":true},
        if (siid == 2 && piid == 1) {
            // Power has no device key of its own: 2.1 is read through "state", so any state but
            // "off" counts as on, e.g. "pause" gives true and "off" gives false.
            boolean powerStatus = !("off".equals(value));
            return powerStatus;
        }

        // {"iid": 2, "did": "1004", "siid": 2, "piid": 2, "value":1},
        if (siid == 2 && piid == 2) {
            // containsKey is checked before get, so the unboxing to int below never meets a null;
            // an unknown string becomes PROPERTY_READ_ERROR instead.
            if (!(STATUS_MAP.containsKey(value))) {
                // "value": "unknown"
                throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property "
                        + "{0}.{1} return unknown value {2}", siid, piid, value);
            } else {
                int status = STATUS_MAP.get(value);
                return status;
            }
        }

        // {"iid": 3, "did": "1005", "siid": 2, "piid": 3, "value": 1},
        if (siid == 2 && piid == 3) {
            // Mode string to spec number through the table, e.g. "spin" gives 6; a non-String
            // value fails the cast and an unknown string throws PROPERTY_INVALID_VALUE.
            return ModeMapper.toSpec((String)value);
        }
        // {"iid": 4, "did": "1006", "siid": 2, "piid": 5, "value": "100"}
        if (siid == 2 && piid == 5) {
            return ValueFormat.toInteger(value);
        }

        // {"iid": 5, "did": "1007", "siid": 3, "piid": 1, "value": "off"},
        if (siid == 3 && piid == 1) {
            return ValueFormat.toBoolean(value);
        }

        // {"iid":6,"did":"1008","siid":4,"piid":2,"value":4},
        if (siid == 4 && piid == 2) {
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }


    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyKey) throws IotException {
        // "state" maps back only to 2.2, not to power 2.1; keys not listed go to the parent.
        switch (propertyKey) {
            case STATUS:
                return createSpecProperty(2, 2);
            case CYCLE:
                return createSpecProperty(2, 3);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
            case TIME_REMAIN:
                return createSpecProperty(2, 5);
            case VOLUME:
                return createSpecProperty(4,2);
        }
        return super.decodePropertyChangedInternal(propertyKey);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Power and status share the "state" key, so both spec ids request the same device
        // property.
        if (siid == 2 && (piid == 1 || piid == 2)) {
            return STATUS;
        }

        if (siid == 2 && piid == 3) {
            return CYCLE;
        }

         if (siid == 2 && piid == 5) {
             return TIME_REMAIN;
         }

        if (siid == 3 && piid == 1) {
            return CHILD_LOCK;
        }

        if (siid == 4 && piid == 2) {
            return VOLUME;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> args, JSONObject data)
            throws IotException, JSONException {
        try {
            // actions are matched by piid only, whatever the siid
            if (piid == 1) {
                // piid 1 and 2 send the same set_startpause method and differ only in the string
                // parameter, "true" or "false"; args are never read.
                data.put("method", "set_startpause")
                        .put("params", new JSONArray().put("true"));
                return;
            }

            if (piid == 2) {
                data.put("method", "set_startpause")
                        .put("params", new JSONArray().put("false"));
                return;
            }
        } catch (Throwable t) {
            // Any exception thrown inside, checked or not, leaves the method unchanged through
            // sneakyThrow rather than being wrapped.
            throw sneakyThrow(t);
        }
        super.fillExecuteActionData(siid, piid, args, data);
    }


    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data)
            throws IotException, JSONException {
        try {

            if (siid == 2 && piid == 1) {
                data.put("method", "set_power")
                        .put("params", new JSONArray().put((boolean)value == true ? "on" : "off"));
                return;
            }

            if (siid == 2 && piid == 3) {
                data.put("method", "set_cycle")
                        .put("params", new JSONArray().put(ModeMapper.toDevice((Integer)value)));
                return;
            }

            if (siid == 3 && piid == 1) {
                data.put("method", "set_child_lock")
                        .put("params", new JSONArray().put((boolean)value == true ? "on" : "off"));
                return;
            }

            if (siid == 4 && piid == 2) {
                data.put("method", "set_volume")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        // Reached only when no branch above matched, since each one returns.
        super.fillSetPropertyData(siid, piid, value, data);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The unchecked cast to T is erased, so t is rethrown as is while the compiler sees no
        // checked exception. The RuntimeException return type lets callers write throw
        // sneakyThrow(t), so the compiler treats that branch as ending.
        throw (T) t;
    }

     public static class ModeMapper {
        /**
         * Mode name to spec number; the numbers are distinct, so the reverse scan in toDevice
         * finds at most one key.
         */
        private static final Map<String,Integer> MODE_MAP = new HashMap<>();
        static {
            MODE_MAP.put("dailywash", 1);
            MODE_MAP.put("quick", 2);
            MODE_MAP.put("boiling", 3);
            MODE_MAP.put("babycare", 4);
            MODE_MAP.put("bracare", 5);
            MODE_MAP.put("spin", 6);
            MODE_MAP.put("drumclean", 7);
            MODE_MAP.put("towel", 8);
            MODE_MAP.put("sportintime", 9);
            MODE_MAP.put("shirtcollar", 10);
            MODE_MAP.put("babystain", 11);
            MODE_MAP.put("clothesnew", 12);
            MODE_MAP.put("skincare", 13);
            MODE_MAP.put("cleanfast", 14);
            MODE_MAP.put("rinse", 15);

        }

        public static String toDevice(int value) throws IotException {
            // Linear scan over the 15 entries; comparing the Integer with an int unboxes it, so
            // this is a numeric match, e.g. 7 yields "drumclean".
            for (Map.Entry<String,Integer> t :MODE_MAP.entrySet()) {
                if (t.getValue() == value) {
                    return t.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG,"invalid value: " + value);
        }

        public static Integer toSpec(String value) throws IotException {
            // Checked first so that an unknown or null mode throws instead of returning null from
            // get.
            if (!MODE_MAP.containsKey(value)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
            }
            return MODE_MAP.get(value);
        }
    }

}
