/*
 * Translates spec-style requests for a washer into device method calls and property names, and
 * back again. Requests are addressed by service id (siid) and property or action id (piid/eiid). A
 * write fills a JSONObject with a "method" name and a one-element "params" array. A read first
 * asks encodeGetPropertyParam for the device property name, then converts the raw reply in
 * decodeGetPropertyValue. Pushed property changes and the "wash_end" event arrive by name and are
 * mapped back to the same siid/piid or siid/eiid pairs, and any id not handled here is passed to
 * the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWasherV7 extends DefaultTranslatedDevice {
    /**
     * Used as the source tag in the error that ModeMapper raises when a program value has no
     * match.
     */
    private static final String TAG = "ViomiWasherV7";

    /**
     * POWER and CHILD_LOCK, like the private names below, are returned by encodeGetPropertyParam
     * for reads and matched by decodePropertyChangedInternal in change reports, so editing one
     * string changes both directions.
     */
    public static final String POWER = "power";
    public static final String CHILD_LOCK = "child_lock";
    public static final String APPOINT_TIME = "appoint_time";
    private static final String WASH_PROCESS = "wash_process";
    private static final String PROGRAM = "program";
    private static final String REMAIN_TIME = "remain_time";
    private static final String WATER_TEMP = "water_temp";
    private static final String RINSE_STATUS = "rinse_status";
    private static final String SPIN_LEVEL = "spin_level";

    @Override
    public void fillExecuteActionData(int siid, int eiid, List<Object> ins, JSONObject json) throws IotException {
        // The body is wrapped because JSONObject.put can throw the checked JSONException, which
        // this method does not declare; the catch passes any throwable on unchanged through
        // rethrow.
        try {
            if (siid == 2) {
                // start
                if (eiid == 1) {
                    // Actions 1 and 2 share one device method and differ only in the argument: 1
                    // for the start action, 0 for cancel.
                    json.put("method", "set_wash_action").put("params", new JSONArray().put(1));
                // cancel
                } else if (eiid == 2) {
                    json.put("method", "set_wash_action").put("params", new JSONArray().put(0));
                } else {
                    // Other actions in service 2 are left to the parent class, as are all actions
                    // of other services.
                    super.fillExecuteActionData(siid, eiid, ins, json);
                }
            } else {
                super.fillExecuteActionData(siid, eiid, ins, json);
            }
        } catch (Throwable __e) {
            // rethrow never returns normally; its RuntimeException result type lets the compiler
            // accept this throw statement as the end of the catch block.
            throw rethrow(__e);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        if (siid == 2) {
            // power
            if (piid == 1) {
                // The incoming value is turned into a boolean first, then sent as 1 when true and
                // 0 when false.
                json.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
            // program
            } else if (piid == 3) {
                // The spec side uses an integer program code and the device uses a program name,
                // so 9 becomes "cottons". An integer with no entry, such as 24, makes
                // ModeMapper.toDevice throw PROPERTY_INVALID_VALUE after "method" is already set
                // but before "params" is written.
                json.put("method", "set_wash_program").put("params", new JSONArray().put(ModeMapper.toDevice(ValueFormat.toInteger(value))));
            // water_temp
            } else if (piid == 6) {
                // Temperature, rinse and spin values are passed through as integers with no range
                // check here.
                json.put("method", "set_wash_temp").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
            // rinse_status
            } else if (piid == 16) {
                json.put("method", "set_rinse_add").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
            // spin_level
            } else if (piid == 18) {
                json.put("method", "set_spin_level").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
            } else {
                // Piids in service 2 not listed here, including wash_process (2) and remain_time
                // (5), reach the parent for writing.
                super.fillSetPropertyData(siid, piid, value, json);
            }
        } else if (siid == 3) {
            // child_lock
            if (piid == 1) {
                // Same 1/0 encoding as power.
                json.put("method", "set_child_lock").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
            } else {
                super.fillSetPropertyData(siid, piid, value, json);
            }
        } else {
            super.fillSetPropertyData(siid, piid, value, json);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            // power
            if (piid == 1) {
                // Only a raw 1 decodes as true; any other integer, including 0, decodes as false.
                return ValueFormat.toInteger(value) == 1;
            // wash_process
            } else if (piid == 2) {
                // Device stage numbers are shifted up by one for the spec: a raw 0 decodes as 1,
                // and a raw 3 decodes as 4.
                return ValueFormat.toInteger(value) + 1;
            // program
            } else if (piid == 3) {
                // The value must arrive as a String, or the cast throws ClassCastException. A name
                // missing from MODE_MAP throws PROPERTY_INVALID_VALUE, while "wool" decodes to 14.
                return ModeMapper.toSpec((String) value);
            // remain_time
            } else if (piid == 5) {
                return ValueFormat.toInteger(value);
            // water_temp
            } else if (piid == 6) {
                return ValueFormat.toInteger(value);
            // rinse_status
            } else if (piid == 16) {
                return ValueFormat.toInteger(value);
            // spin_level
            } else if (piid == 18) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 3) {
            // child_lock
            if (piid == 1) {
                return ValueFormat.toInteger(value) == 1;
            }
        }
        // Reached for any id not returned above, including unmatched piids inside services 2 and
        // 3, because those inner chains have no else branch.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // These siid/piid-to-name pairs are the inverse of the table in
        // decodePropertyChangedInternal; changing one side alone makes reads and pushed changes
        // disagree.
        if (siid == 2) {
            // power
            if (piid == 1) {
                return POWER;
            // wash_process
            } else if (piid == 2) {
                return WASH_PROCESS;
            // program
            } else if (piid == 3) {
                return PROGRAM;
            // remain_time
            } else if (piid == 5) {
                return REMAIN_TIME;
            // water_temp
            } else if (piid == 6) {
                return WATER_TEMP;
            // rinse_status
            } else if (piid == 16) {
                return RINSE_STATUS;
            // spin_level
            } else if (piid == 18) {
                return SPIN_LEVEL;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 3) {
            // child_lock
            if (piid == 1) {
                return CHILD_LOCK;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        if (siid == 2) {
            // wash_end
            if (eiid == 1) {
                // The name subscribed for event 1 of service 2 is turned back into siid 2, eiid 1
                // by decodeEventChangedInternal.
                return "wash_end";
            } else {
                return super.fillSubscriptionEventParam(siid, eiid);
            }
        } else {
            return super.fillSubscriptionEventParam(siid, eiid);
        }
    }

    @Override
    public SpecProperty decodeEventChangedInternal(String method) throws IotException {
        // A String switch throws NullPointerException when method is null; names not listed go to
        // the parent.
        switch (method) {
            case "wash_end":
                return createSpecProperty(2, 1);
        }
        return super.decodeEventChangedInternal(method);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // The constants can serve as case labels because they are compile-time constant strings; a
        // null param throws NullPointerException, and unknown names go to the parent.
        switch (param) {
            case POWER:
                return createSpecProperty(2, 1);
            case WASH_PROCESS:
                return createSpecProperty(2, 2);
            case PROGRAM:
                return createSpecProperty(2, 3);
            case REMAIN_TIME:
                return createSpecProperty(2, 5);
            case WATER_TEMP:
                return createSpecProperty(2, 6);
            case RINSE_STATUS:
                return createSpecProperty(2, 16);
            case SPIN_LEVEL:
                return createSpecProperty(2, 18);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(param);
    }

    // Rethrows any throwable without declaring its checked type.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased, the unchecked cast does no check at run time, so the original
        // throwable, checked or not, leaves the method unchanged.
        throw (T) thrown;
    }

    /**
     * Two-way table between spec program codes 0–23 and device program names, built once when the
     * class is loaded and only read afterwards.
     */
    public static class ModeMapper {

        /**
         * Names are keys and codes are values; every code appears once, so each direction gives at
         * most one answer.
         */
        private static final Map<String, Integer> MODE_MAP = new HashMap<>();

        static {
            MODE_MAP.put("goldenwash", 0);
            MODE_MAP.put("dry", 1);
            MODE_MAP.put("wash_dry", 2);
            MODE_MAP.put("super_quick", 3);
            MODE_MAP.put("spin", 4);
            MODE_MAP.put("refresh", 5);
            MODE_MAP.put("weak_dry", 6);
            MODE_MAP.put("warm", 7);
            MODE_MAP.put("quick_wash_dry", 8);
            MODE_MAP.put("cottons", 9);
            MODE_MAP.put("quick", 10);
            MODE_MAP.put("shirts", 11);
            MODE_MAP.put("jeans", 12);
            MODE_MAP.put("underwears", 13);
            MODE_MAP.put("wool", 14);
            MODE_MAP.put("down", 15);
            MODE_MAP.put("antibacterial", 16);
            MODE_MAP.put("child_cloth", 17);
            MODE_MAP.put("delicates", 18);
            MODE_MAP.put("outdoor", 19);
            MODE_MAP.put("chiffon", 20);
            MODE_MAP.put("cotton_eco", 21);
            MODE_MAP.put("rinse_spin", 22);
            MODE_MAP.put("drumclean", 23);
        }

        /**
         * Looks up by value with a linear scan over the 24 entries. entry.getValue() is unboxed
         * before being compared with spec, so numbers are compared rather than Integer identities;
         * for example, 23 returns "drumclean".
         */
        public static String toDevice(int spec) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                if (entry.getValue() == spec) {
                    return entry.getKey();
                }
            }
            // Reached only when no entry holds spec, for example -1 or 24.
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + spec);
        }

        public static Integer toSpec(String device) throws IotException {
            // Checked first so that an unknown name, including null, throws instead of letting get
            // return null.
            if (!MODE_MAP.containsKey(device)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + device);
            }
            return MODE_MAP.get(device);
        }
    }
}
