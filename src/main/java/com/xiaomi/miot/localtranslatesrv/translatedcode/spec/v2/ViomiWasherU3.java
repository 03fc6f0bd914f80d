/*
 * Converts spec-style property and action ids for this washer into device property names and
 * method calls, and converts device replies back. Reads pair encodeGetPropertyParam (id to name)
 * with decodeGetPropertyValue (raw to spec value), and pushed changes use
 * decodePropertyChangedInternal (name to id). In this model service 2 orders wash process,
 * program, then remaining time. Writes and actions fill a JSONObject with "method" and "params",
 * ModeMapper translates program names both ways, and everything unmatched goes to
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

public class ViomiWasherU3 extends DefaultTranslatedDevice{

    private static final String TAG = "ViomiWasherU3";

    private static final String PROGRAM = "program";
    private static final String REMAIN_TIME = "remain_time";
    private static final String CHILD_LOCK = "child_lock";
    private static final String WASH_PROCESS = "wash_process";

    /**
     * Program table for this model, numbered 0 to 11; its order differs from the other washers in
     * this package.
     */
    public static class ModeMapper {
        private static final Map<String, Integer> MODE_MAP;

        static {
            MODE_MAP = new HashMap<>();
            MODE_MAP.put("goldenwash", 0);
            MODE_MAP.put("cottons", 1);
            MODE_MAP.put("shirts", 2);
            MODE_MAP.put("wool", 3);
            MODE_MAP.put("child_cloth", 4);
            MODE_MAP.put("down", 5);
            MODE_MAP.put("super_quick", 6);
            MODE_MAP.put("quick", 7);
            MODE_MAP.put("antibacterial", 8);
            MODE_MAP.put("rinse_spin", 9);
            MODE_MAP.put("spin", 10);
            MODE_MAP.put("drumclean", 11);
        }

        /**
         * Linear reverse lookup; unique values make the result independent of HashMap order. For
         * example, 8 gives "antibacterial", while 12 throws PROPERTY_INVALID_VALUE.
         */
        public static String toDevice(int value) throws IotException{
            for (Map.Entry<String, Integer> entry : ModeMapper.MODE_MAP.entrySet()) {
                // Auto-unboxing makes this an int comparison.
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(ViomiWasherU3.class.getSimpleName(), "invalid value: " + value);
        }

        /**
         * Rejects null and unknown names with PROPERTY_INVALID_VALUE; "child_cloth" maps to 4.
         */
        public static Integer toSpec(String value) throws IotException {
            if (ModeMapper.MODE_MAP.containsKey(value)) {
                return ModeMapper.MODE_MAP.get(value);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(ViomiWasherU3.class.getSimpleName(), "invalid value: " + value);
        }
    }

    /**
     * The piid meanings here differ from U2 even where the names match, so they must be checked
     * against encodeGetPropertyParam in this class.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object val) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The raw wash process is shifted by one, so a raw 0 is reported as 1.
                return ValueFormat.toInteger(val) + 1;
            }else if (piid == 2) {
                // The raw program must arrive as a String, or the cast throws.
                return ModeMapper.toSpec((String) val);
            }else if (piid == 3) {
                // Remaining time is passed through unchanged as an integer.
                return ValueFormat.toInteger(val);
            }
        }else if (siid == 3) {
            if (piid == 1) {
                // Only a raw 1 means locked; every other value means unlocked.
                return ValueFormat.toInteger(val) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, val);
    }

    /**
     * Must stay the inverse of encodeGetPropertyParam so that reads and pushed updates agree on
     * which spec pair each key means.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case WASH_PROCESS:
                return createSpecProperty(2, 1);
            case PROGRAM:
                return createSpecProperty(2, 2);
            case REMAIN_TIME:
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
                return WASH_PROCESS;
            }else if (piid == 2) {
                return PROGRAM;
            }else if (piid == 3) {
                return REMAIN_TIME;
            }
        }else if (siid == 3) {
            if (piid == 1) {
                return CHILD_LOCK;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Both actions issue set_wash_action, sending 1 for aiid 1 and 0 for aiid 2; params is not
     * consulted.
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
            // Propagates the JSONException unchanged even though only IotException is declared.
            throw rethrow(e);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object val, JSONObject buffer) throws JSONException, IotException {
        if (siid == 2) {
            if (piid == 2) {
                // The spec number is converted to a device name, so 1 is sent as "cottons".
                buffer.put("method", "set_wash_program")
                        .put("params", new JSONArray()
                        		.put(ModeMapper.toDevice(ValueFormat.toInteger(val))));
                return;
            }
        }else if (siid == 3) {
            if (piid == 1) {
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
        // The cast is unchecked and erased, so the same exception object is thrown without being
        // wrapped.
        throw (T) thrown;
    }
}
