/*
 * Translates between (siid, piid) addresses and the named properties and methods of a device with
 * power, a single mode property, sensor readings, filter counters and child lock.
 * encodeGetPropertyParam chooses which property name to request, and decodeGetPropertyValue
 * converts the reply for the same pair. decodePropertyChangedInternal maps notified names back to
 * ids, and the fill methods build JSON method calls for writes and the filter reset action. The
 * static MODES array and MODES_CODE map hold the mode names with matching indexes. Everything not
 * listed here is delegated to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ZhimiAirpurifierV7 extends DefaultTranslatedDevice {
    private static final String TAG = "ZhimiAirpurifierV7";

    /**
     * Device property names, each tied to one id pair in both decodePropertyChangedInternal and
     * encodeGetPropertyParam. Child lock sits at (5, 1) and the filter hours at (4, 2).
     */
    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String TEMP_DEC = "temp_dec";
    private static final String HUMIDITY = "humidity";
    private static final String AQI = "aqi";
    private static final String FILTER1_LIFE = "filter1_life";
    private static final String CHILD_LOCK = "child_lock";
    private static final String F1_HOUR_USED = "f1_hour_used";

    /**
     * Position is the mode code used when writing, so code 0 sends "auto". It must stay aligned
     * with MODES_CODE.
     */
    private static final String[] MODES = {
            "auto",
            "silent",
            "favorite"
    };

    /**
     * Name-to-code table for reading the mode, for example "silent" to 1. It is written only in
     * the static block.
     */
    private static final Map<String, Integer> MODES_CODE = new HashMap<>();
    static {
        MODES_CODE.put("auto", 0);
        MODES_CODE.put("silent", 1);
        MODES_CODE.put("favorite", 2);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Unlike the related devices, mode is only at piid 2 here. A read of (2, 3) therefore is
        // not converted and goes to the superclass.
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                // Non-string replies are rejected before the lookup, because the map keys are mode
                // names.
                if (!(value instanceof String)) {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                            "read property siid {0} piid {1} return unknown value {2}",
                            siid, piid, value);
                }
                // -1 marks a string that is not a known mode, and it raises the same read error as
                // a non-string.
                Integer code = MODES_CODE.getOrDefault(value, -1);
                if (code < 0) {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                            "read property siid {0} piid {1} return unknown value {2}",
                            siid, piid, value);
                }
                return code;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            } else if (piid == 3) {
                // The raw value is divided by ten, so 187 reads as 18.7.
                return ValueFormat.toFloat(value) / 10f;
            }
        } else if (siid == 4) {
            // Every piid under siid 4, including the filter life at 1 and the hours used at 2, is
            // read as an integer.
            return ValueFormat.toInteger(value);
        } else if (siid == 6) {
            return ValueFormat.toInteger(value) > 10;
        } else if (siid == 5 || siid == 7) {
            // Siid 5 holds the child lock, and it is read as a boolean for any piid.
            return ValueFormat.toBoolean(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Names not in the switch, for example "led", fall through to the superclass.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        switch (propertyName) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case TEMP_DEC:
                return createSpecProperty(3, 3);
            case HUMIDITY:
                return createSpecProperty(3, 1);
            case AQI:
                return createSpecProperty(3, 2);
            case FILTER1_LIFE:
                return createSpecProperty(4, 1);
            case CHILD_LOCK:
                return createSpecProperty(5, 1);
            case F1_HOUR_USED:
                return createSpecProperty(4, 2);
        }
        return super.decodePropertyChangedInternal(propertyName);
    }

    /**
     * Both filter properties live under siid 4: piid 1 for life and piid 2 for hours used.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            }
            if (piid == 2) {
                return MODE;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return HUMIDITY;
            } else if (piid == 2) {
                return AQI;
            } else if (piid == 3) {
                return TEMP_DEC;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return FILTER1_LIFE;
            } else if (piid == 2) {
                return F1_HOUR_USED;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return CHILD_LOCK;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Only the filter reset action (siid 4, aiid 1) is built here, with an empty params array;
     * other actions go to the superclass.
     */
    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> args, JSONObject result) throws IotException {
        try {
            if (siid == 4 && aiid == 1) {
                result.put("method", "reset_filter1")
                        .put("params", new JSONArray());
                return;
            }
            super.fillExecuteActionData(siid, aiid, args, result);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject result) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    result.put("method", "set_power")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    // The integer code picks the mode name from MODES, so it must be between 0 and
                    // 2. For example, 1 sends "silent", and other numbers throw
                    // ArrayIndexOutOfBoundsException.
                    int code = ValueFormat.toInteger(value);
                    result.put("method", "set_mode")
                            .put("params", new JSONArray().put(MODES[code]));
                    return;
                }
            } else if (siid == 5) {
                if (piid == 1) {
                    // A true value sends "on" and a false value sends "off", as with set_power
                    // above.
                    result.put("method", "set_child_lock")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, result);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the checked JSONException unchanged without a throws clause.
        // The return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
