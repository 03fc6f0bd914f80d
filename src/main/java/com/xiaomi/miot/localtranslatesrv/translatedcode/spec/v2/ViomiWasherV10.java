/*
 * Translates between spec service and property ids and one washer's named device properties and
 * methods, in both directions. For a read, encodeGetPropertyParam gives the device name for a
 * siid/piid pair, and decodeGetPropertyValue turns the device's reply into the spec value. Writes
 * and actions fill the given JSONObject with a "method" name and a one-element "params" array.
 * Pushed property reports and the wash_end event are mapped back to id pairs. Any id or name not
 * matched here falls through to the DefaultTranslatedDevice base, and ModeMapper converts program
 * names both ways.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWasherV10 extends DefaultTranslatedDevice {

    /**
     * Device-side names. The same strings are returned by encodeGetPropertyParam and matched in
     * decodePropertyChangedInternal, so renaming one changes both directions.
     */
    public static final String POWER = "power";
    public static final String CHILD_LOCK = "child_lock";

    private static final String PROGRAM = "program";
    private static final String REMAIN_TIME = "remain_time";
    private static final String WASH_PROCESS = "wash_process";
    /**
     * Passed with the PROPERTY_INVALID_VALUE errors that ModeMapper throws.
     */
    private static final String TAG = "ViomiWasherV10";


    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        // Only siid 2 / eiid 1 has a device event name here; every other pair goes to the base
        // class.
        if (siid == 2) {
            if (eiid == 1) {
                // wash_end,
                return "wash_end";
            }
        }
        return super.fillSubscriptionEventParam(siid, eiid);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Service 2 answers piids 1, 2, 3 and 5, with no piid 4. Service 3 answers only piid 1.
        if (siid == 2) {
            if (piid == 1) {
                //power
                return POWER;
            } else if (piid == 2) {
                //wash_process
                return WASH_PROCESS;
            } else if (piid == 3) {
                //program
                return PROGRAM;
            } else if (piid == 5) {
                //remain_time
                return REMAIN_TIME;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                // child_lock
                return CHILD_LOCK;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object raw) throws IotException {
        if (siid == 2) {
            // Power and child lock arrive as integers and only 1 decodes to true, so 0 or any
            // other number gives false.
            if (piid == 1) {
                //power
                return ValueFormat.toInteger(raw) == 1;
            } else if (piid == 2) {
                //wash_process
                int rawValue = ValueFormat.toInteger(raw);
                // Stages up to 14 shift up by one and higher ones shift down by one: raw 3 gives
                // 4, raw 14 gives 15, raw 20 gives 19.
                if (rawValue <= 14) {
                    return rawValue + 1;
                } else {
                    return rawValue - 1;
                }

            } else if (piid == 3) {
                //program
                return ModeMapper.toSpec((String) raw);
            } else if (piid == 5) {
                //remain_time
                return ValueFormat.toInteger(raw);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                //child_lock
                return ValueFormat.toInteger(raw) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, raw);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object specValue, JSONObject out) throws IotException, JSONException {
        // Only power, program and child_lock are written here. wash_process, remain_time and every
        // other pair go to the base class.
        if (siid == 2) {
            // A boolean becomes 1 or 0 in params: true gives {"method":"set_power","params":[1]}.
            if (piid == 1) {
                //power
                out.put("method", "set_power")
                        .put("params", new JSONArray()
                                .put(ValueFormat.toBoolean(specValue) ? 1 : 0));
                // Returning here keeps the super call at the end from also handling the pair.
                return;
            } else if (piid == 3) {
                //program
                out.put("method", "set_wash_program")
                        .put("params", new JSONArray()
                                .put(ModeMapper.toDevice(ValueFormat.toInteger(specValue))));
                return;
            }

        } else if (siid == 3) {
            if (piid == 1) {
                //child_lock
                out.put("method", "set_child_lock")
                        .put("params", new JSONArray()
                                .put(ValueFormat.toBoolean(specValue) ? 1 : 0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, specValue, out);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String deviceProperty) throws IotException {
        // Power, program, remain_time, wash_process and child_lock are matched here. Other
        // reports go to the default handling.
        switch (deviceProperty) {
            // Each name maps to the same pair encodeGetPropertyParam uses for it; for example, a
            // remain_time report becomes 2/5.
            case POWER:
                return createSpecProperty(2, 1);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
            case PROGRAM:
                return createSpecProperty(2, 3);
            case REMAIN_TIME:
                return createSpecProperty(2, 5);
            case WASH_PROCESS:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(deviceProperty);
        }
    }

    @Override
    public SpecProperty decodeEventChangedInternal(String deviceEvent) throws IotException {
        switch (deviceEvent) {
            // wash_end is turned back into siid 2 / id 1, the pair fillSubscriptionEventParam
            // answers with that name.
            case "wash_end":
                return createSpecProperty(2, 1);
            default:
                return super.decodeEventChangedInternal(deviceEvent);
        }
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> params, JSONObject out) throws IotException {
        // JSONObject.put declares the checked JSONException, which this method's signature does
        // not list, so the catch below rethrows it without declaring it.
        try {
            if (siid == 2) {
                // Action 1 sends set_wash_action with 1 and action 2 sends it with 0. Any other
                // action or service goes to the base class.
                if (aiid == 1) {
                    out.put("method", "set_wash_action")
                            .put("params", new JSONArray()
                                    .put(1));
                    return;
                } else if (aiid == 2) {
                    out.put("method", "set_wash_action")
                            .put("params", new JSONArray()
                                    .put(0));
                    return;
                }
            }
            super.fillExecuteActionData(siid, aiid, params, out);
        } catch (JSONException e) {
            // sneakyThrow never returns, and the throw keyword tells the compiler this path ends.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so the same JSONException object propagates unwrapped.
        throw (T) thrown;
    }

    /**
     * Spec values 0 to 20, each used once. Keys are case-sensitive, so "BigWash" maps to 6 but
     * "bigwash" is unknown.
     */
    public static class ModeMapper {
        private static final Map<String, Integer> MODE_MAP = new HashMap<>();

        static {
            MODE_MAP.put("goldenwash", 0);
            MODE_MAP.put("dry", 1);
            MODE_MAP.put("wash_dry", 2);
            MODE_MAP.put("super_quick", 3);
            MODE_MAP.put("spin", 4);
            MODE_MAP.put("refresh", 5);
            MODE_MAP.put("BigWash", 6);
            MODE_MAP.put("silk", 7);
            MODE_MAP.put("quick_wash_dry", 8);
            MODE_MAP.put("cottons", 9);
            MODE_MAP.put("quick", 10);
            MODE_MAP.put("shirts", 11);
            MODE_MAP.put("jeans", 12);
            MODE_MAP.put("CoPro", 13);
            MODE_MAP.put("wool", 14);
            MODE_MAP.put("down", 15);
            MODE_MAP.put("antibacterial", 16);
            MODE_MAP.put("SoWash", 17);
            MODE_MAP.put("BoWash", 18);
            MODE_MAP.put("rinse_spin", 19);
            MODE_MAP.put("drumclean", 20);
        }

        /**
         * Scans every entry for a value equal to mode; getValue() is unboxed for ==, so numbers
         * compare by value. Since values are distinct, the result does not depend on HashMap
         * order: 9 gives "cottons", and 21 or -1 reaches the throw.
         */
        public static String toDevice(int mode) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                if (entry.getValue() == mode) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
        }

        /**
         * The caller casts the raw reply to String, so a non-String reply fails there with
         * ClassCastException. A null or unlisted name is not a key and throws
         * PROPERTY_INVALID_VALUE.
         */
        public static Integer toSpec(String mode) throws IotException {
            if (MODE_MAP.containsKey(mode)) {
                return MODE_MAP.get(mode);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
        }


    }
}
