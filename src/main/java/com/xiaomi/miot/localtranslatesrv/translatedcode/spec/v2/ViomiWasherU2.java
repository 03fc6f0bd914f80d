/*
 * Bridges spec-style ids and this washer's named properties and commands. Property reads are
 * resolved by encodeGetPropertyParam and decodeGetPropertyValue, pushed device keys by
 * decodePropertyChangedInternal, and writes and actions by filling a JSONObject with "method" and
 * "params". Under service 2, the program comes first, then remaining time, then wash process.
 * Service 3 holds the child lock. Unhandled ids and keys are delegated to DefaultTranslatedDevice,
 * and ModeMapper keeps program names and spec numbers in one table used in both directions.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWasherU2 extends DefaultTranslatedDevice{

    private static final String TAG = "ViomiWasherU2";

    private static final String WASH_PROGRAM = "program";
    private static final String REMAIN_TIME = "remain_time";
    private static final String CHILD_LOCK = "child_lock";
    private static final String WASH_PROCESS = "wash_process";

    /**
     * Program-name table for this model; the numbering differs from the other washers in this
     * package, so entries cannot be copied between them.
     */
    public static class ModeMapper {
        private static final Map<String, Integer> MODE_MAP;

        static {
            // Names are case-sensitive keys, so "CoPro" and "copro" are different entries and only
            // the first is accepted.
            MODE_MAP = new HashMap<>();
            MODE_MAP.put("goldenwash", 0);
            MODE_MAP.put("shirts", 1);
            MODE_MAP.put("silk", 2);
            MODE_MAP.put("drumclean", 3);
            MODE_MAP.put("cottons", 4);
            MODE_MAP.put("jeans", 5);
            MODE_MAP.put("CoPro", 6);
            MODE_MAP.put("SoWash", 7);
            MODE_MAP.put("super_quick", 8);
            MODE_MAP.put("wool", 9);
            MODE_MAP.put("rinse_spin", 10);
            MODE_MAP.put("BoWash", 11);
            MODE_MAP.put("BigWash", 12);
            MODE_MAP.put("down", 13);
            MODE_MAP.put("spin", 14);
            MODE_MAP.put("Dry", 15);
        }

        private ModeMapper() {}

        /**
         * Scans the entries for a matching number. For example, 15 yields "Dry", and any value
         * outside 0 to 15 throws PROPERTY_INVALID_VALUE.
         */
        public static String toDevice(int value) throws IotException{
            for (Map.Entry<String, Integer> entry : ModeMapper.MODE_MAP.entrySet()) {
                // Unboxes the Integer entry value, which gives numeric equality for every value in
                // the table.
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(ViomiWasherU2.class.getSimpleName(), "invalid value: " + value);
        }

        /**
         * An unrecognized or null name throws instead of yielding null; "SoWash" returns 7.
         */
        public static Integer toSpec(String value) throws IotException {
            if (ModeMapper.MODE_MAP.containsKey(value)) {
                return ModeMapper.MODE_MAP.get(value);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(ViomiWasherU2.class.getSimpleName(), "invalid value: " + value);
        }
    }

    /**
     * Decodes raw values according to the property chosen for the id pair by
     * encodeGetPropertyParam.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object val) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // A non-String raw value fails this cast with ClassCastException before the table
                // lookup.
                return ModeMapper.toSpec((String) val);
            }else if (piid == 2) {
                // Remaining time passes through as an integer with no scaling.
                return ValueFormat.toInteger(val);
            }else if (piid == 3) {
                // The wash process is offset by one, so a raw 2 is reported as 3.
                return ValueFormat.toInteger(val) + 1;
            }
        }else if (siid == 3) {
            if (piid == 1) {
                // Any raw integer other than 1 reads as false.
                return ValueFormat.toInteger(val) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, val);
    }

    /**
     * Key-to-id pairs here mirror encodeGetPropertyParam; both must change together.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case WASH_PROGRAM:
                return createSpecProperty(2, 1);
            case REMAIN_TIME:
                return createSpecProperty(2, 2);
            case WASH_PROCESS:
                return createSpecProperty(2, 3);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return WASH_PROGRAM;
            }else if (piid == 2) {
                return REMAIN_TIME;
            }else if (piid == 3) {
                return WASH_PROCESS;
            }
        }else if (siid == 3) {
            if (piid == 1) {
                return CHILD_LOCK;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * aiid 1 and aiid 2 both call set_wash_action, with 1 and 0 respectively, and never read
     * params.
     */
    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> params, JSONObject buffer) throws IotException {
        try {
            if (siid == 2) {
                if (aiid == 1) {
                    buffer.put("method", "set_wash_action")
                            .put("params", new JSONArray()
                            		.put(1));
                    return;
                }else if (aiid == 2){
                    buffer.put("method", "set_wash_action")
                            .put("params", new JSONArray()
                            		.put(0));
                    return;
                }
            }
            super.fillExecuteActionData(siid, aiid, params, buffer);
        }catch (JSONException e){
            // Lets the checked JSONException leave a method that declares only IotException,
            // keeping its original type.
            throw rethrow(e);
        }
    }

    /**
     * Only the program and the child lock are writable here. Remaining time and wash process fall
     * through to the superclass.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object val, JSONObject buffer) throws JSONException, IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The spec integer is turned back into the device name, so a spec value of 11 is
                // sent as "BoWash".
                buffer.put("method", "set_wash_program")
                        .put("params", new JSONArray()
                        		.put(ModeMapper.toDevice(ValueFormat.toInteger(val))));
                return;
            }
        }else if (siid == 3) {
            if (piid == 1) {
                // The boolean is encoded as 1 or 0 in a one-element params array.
                buffer.put("method", "set_child_lock")
                        .put("params", new JSONArray()
                        		.put(ValueFormat.toBoolean(val) ? 1 : 0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, val, buffer);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // After erasure the cast does nothing at runtime, so the exception is thrown as is; the
        // declared return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
