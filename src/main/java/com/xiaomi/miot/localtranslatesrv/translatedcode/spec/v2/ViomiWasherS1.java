/*
 * Translates between spec-style addressing (a service id plus a property or action id) and this
 * washer's named device properties and method calls. A read first calls encodeGetPropertyParam to
 * pick the device property name. decodeGetPropertyValue then converts the raw reply. A pushed
 * change goes through decodePropertyChangedInternal, which turns a device key back into its spec
 * pair. Writes and actions fill a JSONObject buffer with a "method" name and a "params" array. Any
 * id pair or key not handled here falls through to DefaultTranslatedDevice, and program names and
 * spec numbers are translated both ways through the shared ModeMapper table.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWasherS1 extends DefaultTranslatedDevice {

    private static final String TAG = "ViomiWasherS1";

    private static final String POWER = "power";
    private static final String WASH_PROGRAM = "program";
    private static final String REMAIN_TIME = "remain_time";
    private static final String WASHTIME = "WashTime";
    private static final String RINSE_TIME = "rinse_time";
    private static final String SPIN_TIME = "spin_time";
    private static final String CHILD_LOCK = "child_lock";
    private static final String WASH_PROCESS = "wash_process";

    /**
     * Two-way table between device program names and spec integers; toSpec and toDevice must
     * agree, so each name needs a distinct number.
     */
    public static class ModeMapper {
        private static final Map<String, Integer> MODE_MAP;

        static {
            MODE_MAP = new HashMap<>();
            MODE_MAP.put("standard", 0);
            MODE_MAP.put("chiffon", 1);
            MODE_MAP.put("wool", 2);
            MODE_MAP.put("gentle", 3);
            MODE_MAP.put("jeans", 4);
            MODE_MAP.put("super_quick", 5);
            MODE_MAP.put("drumdry", 6);
            MODE_MAP.put("drumclean", 7);
        }

        private ModeMapper() {}

        /**
         * Reverse lookup by linear scan; because every number is unique, HashMap iteration order
         * cannot change the answer. For example, 5 returns "super_quick", while 8 matches nothing
         * and throws.
         */
        public static String toDevice(int value) throws IotException{
            for (Map.Entry<String, Integer> entry : ModeMapper.MODE_MAP.entrySet()) {
                // getValue() is unboxed here, so this is a numeric comparison, not a reference
                // comparison.
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(ViomiWasherS1.class.getSimpleName(), "invalid value: " + value);
        }

        /**
         * A null or unknown name fails containsKey and throws PROPERTY_INVALID_VALUE instead of
         * returning null.
         */
        public static Integer toSpec(String value) throws IotException {
            if (ModeMapper.MODE_MAP.containsKey(value)) {
                return ModeMapper.MODE_MAP.get(value);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(ViomiWasherS1.class.getSimpleName(), "invalid value: " + value);
        }
    }

    /**
     * The piid branches here must match the names returned by encodeGetPropertyParam for the same
     * ids, since that name decides which raw value arrives.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object val) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Only a raw 1 counts as on; any other integer decodes to false.
                return ValueFormat.toInteger(val) == 1;
            }else if (piid == 2) {
                // The device process number is shifted up by one for the spec, so a raw 0 becomes
                // 1 and a raw 3 becomes 4.
                return ValueFormat.toInteger(val) + 1;
            }else if (piid == 3) {
                // The raw program must be a String, or the cast throws ClassCastException; "wool"
                // decodes to 2.
                return ModeMapper.toSpec((String) val);
            }
        }else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(val) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, val);
    }

    /**
     * Maps a changed device key to its spec pair; these pairs must stay in step with
     * encodeGetPropertyParam, or a pushed update would land on a different property than a read.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case POWER:
                return createSpecProperty(2, 1);
            case WASH_PROCESS:
                return createSpecProperty(2, 2);
            case WASH_PROGRAM:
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
                return POWER;
            }else if (piid == 2) {
                return WASH_PROCESS;
            }else if (piid == 3) {
                return WASH_PROGRAM;
            }
        }else if (siid == 3) {
            if (piid == 1) {
                return CHILD_LOCK;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Both handled actions send set_wash_action and ignore params: aiid 1 sends [1] and aiid 2
     * sends [0].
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
            // Other ids, including any other aiid under siid 2, are left to the superclass to
            // fill.
            super.fillExecuteActionData(siid, aiid, params, buffer);
        }catch (JSONException e){
            // JSONException is checked but not declared here, so it escapes unwrapped through
            // rethrow; the throw keyword only marks this path as ending for the compiler.
            throw rethrow(e);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object val, JSONObject buffer) throws JSONException, IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The spec boolean is sent as an integer, with true as 1 and false as 0.
                buffer.put("method", "set_power")
                        .put("params", new JSONArray()
                                .put(ValueFormat.toBoolean(val) ? 1 : 0));
                return;
            }else if (piid == 3) {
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
        // The unchecked cast is erased at runtime, and T is inferred as RuntimeException at the
        // call site, so the original exception object propagates without a throws clause.
        throw (T) thrown;
    }
}
