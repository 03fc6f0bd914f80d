/*
 * Translates an air purifier's spec properties to its device protocol: power, fan speed and mode
 * under service 2, the pm reading under service 3 and the lock under service 4. A read goes
 * through encodeGetPropertyParam and then decodeGetPropertyValue, change reports go through
 * decodePropertyChangedInternal, and writes go through fillSetPropertyData. Both speed and mode
 * are written through the single set_wind method, told apart by their params. ModeMapper holds the
 * table between mode strings and spec numbers, and unhandled pairs go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AirdogAirpurifierX5 extends DefaultTranslatedDevice {

    /**
     * Two-way table between device mode strings and spec numbers: auto is 0, sleep is 1 and manual
     * is 2.
     */
    public static class ModeMapper {
        /**
         * Tag passed with the IotException raised for an unknown mode.
         */
        private static String TAG = "AirdogAirpurifierX5";
        /**
         * Scans the entries for the number; the numbers are distinct, so iteration order does not
         * matter, and any number outside 0 to 2 throws.
         */
        public static String toDevice(int mode) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                if (entry.getValue() == mode) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid mode value: " + mode);
        }

        /**
         * Rejects unknown strings up front, so an unknown mode raises PROPERTY_INVALID_VALUE
         * instead of returning null.
         */
        public static Integer toSpec(String mode) throws IotException {
            if (!MODE_MAP.containsKey(mode)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid mode value: " + mode);
            }
            return MODE_MAP.get(mode);
        }

        /**
         * Final, so it is assigned exactly once, in the static block that follows.
         */
        private static final Map<String, Integer> MODE_MAP;
        static {
            MODE_MAP = new HashMap<>();
            MODE_MAP.put("auto", 0);
            MODE_MAP.put("sleep", 1);
            MODE_MAP.put("manual", 2);
        }
    }

    private static final String POWER = "power";
    private static final String SPEED = "speed";
    private static final String MODE = "mode";
    private static final String PM = "pm";
    private static final String LOCK = "lock";

    /**
     * The mode reply must be a String because of the cast, e.g. "manual" decodes to 2; pm is read
     * as a float, and the lock is true only when the reply equals the string "lock".
     */
    @Override
    public Object decodeGetPropertyValue(
            int siid, int piid, Object result) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(result);
            } else if (piid == 2) {
                return ValueFormat.toInteger(result);
            } else if (piid == 3) {
                return ModeMapper.toSpec((String)result);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toFloat(result);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return LOCK.equals(result);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, result);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        switch (name) {
            case POWER:
                return createSpecProperty(2, 1);
            case SPEED:
                return createSpecProperty(2, 2);
            case MODE:
                return createSpecProperty(2, 3);
            case PM:
                return createSpecProperty(3, 1);
            case LOCK:
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(name);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return SPEED;
            } else if (piid == 3) {
                return MODE;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return PM;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return LOCK;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Any exception raised while building the request, including JSONException from json.put, is
     * rethrown unchanged through sneakyThrow, so it reaches the caller even though only
     * IotException is declared.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    json.put("method", "set_power");
                    json.put("params", new JSONArray()
                            .put((boolean)value ? 1 : 0));
                    return;
                } else if (piid == 2) {
                    // Speed is written as set_wind with 1 first and the integer speed second, e.g.
                    // speed 3 gives [1, 3].
                    json.put("method", "set_wind");
                    json.put("params", new JSONArray()
                            .put(1)
                            .put(ValueFormat.toInteger(value)));
                    return;
                } else if (piid == 3) {
                    // Mode is written as set_wind with the mode first and 2 second; spec values 1
                    // and 2 are swapped before sending, so 1 sends [2, 2], 2 sends [1, 2] and 0
                    // sends [0, 2].
                    Integer mode = ValueFormat.toInteger(value);
                    if (mode == 1) {
                        mode = 2;
                    } else if (mode == 2) {
                        mode = 1;
                    }
                    json.put("method", "set_wind");
                    json.put("params", new JSONArray()
                            .put(mode)
                            .put(2));
                    return;
                }
            } else if (siid == 4) {
                if (piid == 1) {
                    json.put("method", "set_lock");
                    json.put("params", new JSONArray()
                            .put(
                                    (boolean) value ? 1 : 0));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, json);
        } catch (Exception e) {
            // sneakyThrow always throws, so this throw is never reached with a value; it only lets
            // the catch block end without a return.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the caught exception object itself
        // is thrown.
        throw (T) thrown;
    }
}
