/*
 * Maps spec-style property and action ids to this washer's device property names and method calls,
 * and maps replies and pushed keys back. encodeGetPropertyParam and decodePropertyChangedInternal
 * are inverse tables over the same four properties: wash process, program and remaining time under
 * service 2, and child lock under service 3. decodeGetPropertyValue converts raw values, and the
 * fill methods build JSONObject "method" and "params" commands. ModeMapper translates program
 * names and numbers in both directions, and unmatched ids or keys go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWasherU4 extends DefaultTranslatedDevice{

    private static final String TAG = "ViomiWasherU3";

    private static final String PROGRAM = "program";
    private static final String REMAIN_TIME = "remain_time";
    private static final String CHILD_LOCK = "child_lock";
    private static final String WASH_PROCESS = "wash_process";

    /**
     * Program table numbered 0 to 15; the lookups in both directions depend on every number
     * appearing once.
     */
    public static class ModeMapper {
        private static final Map<String, Integer> MODE_MAP;

        static {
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
            // The top entry here is "quick", so a spec value of 15 is sent as "quick".
            MODE_MAP.put("quick", 15);
        }

        /**
         * Walks the entries until the unboxed value matches. For example, 6 gives "CoPro", and 16
         * or a negative value throws.
         */
        public static String toDevice(int value) throws IotException{
            for (Map.Entry<String, Integer> entry : ModeMapper.MODE_MAP.entrySet()) {
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(ViomiWasherU3.class.getSimpleName(), "invalid value: " + value);
        }

        /**
         * Returns the number for a known name; null or an unknown name throws rather than
         * returning null.
         */
        public static Integer toSpec(String value) throws IotException {
            if (ModeMapper.MODE_MAP.containsKey(value)) {
                return ModeMapper.MODE_MAP.get(value);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(ViomiWasherU3.class.getSimpleName(), "invalid value: " + value);
        }
    }

    /**
     * Converts raw values for the property that encodeGetPropertyParam chose for the same id pair.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object val) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Adds one to the raw wash process, so a raw 4 is reported as 5.
                return ValueFormat.toInteger(val) + 1;
            }else if (piid == 2) {
                // Fails with ClassCastException if the raw program is not a String.
                return ModeMapper.toSpec((String) val);
            }else if (piid == 3) {
                return ValueFormat.toInteger(val);
            }
        }else if (siid == 3) {
            if (piid == 1) {
                // Treats only a raw 1 as true.
                return ValueFormat.toInteger(val) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, val);
    }

    /**
     * Changing a pair here without the same change in encodeGetPropertyParam would make pushed
     * values and read values disagree.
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
     * aiid 1 sends set_wash_action with [1] and aiid 2 sends it with [0]; params goes unused for
     * both.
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
            // Rethrows the checked JSONException as is, bypassing the throws clause.
            throw rethrow(e);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object val, JSONObject buffer) throws JSONException, IotException {
        if (siid == 2) {
            if (piid == 2) {
                // Translates the spec number back to a name, so 12 is sent as "BigWash".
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
        // The erased cast lets the original exception propagate without being wrapped.
        throw (T) thrown;
    }
}
