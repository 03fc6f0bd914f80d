/*
 * Translates between (siid, piid) property addresses and the named properties and method calls of
 * a device with power, mode, sensor readings, filter counters, LED, volume and child lock. A read
 * first goes through encodeGetPropertyParam to pick the device property name, then through
 * decodeGetPropertyValue to convert the raw reply. Change notifications go the other way in
 * decodePropertyChangedInternal, from a name back to ids. Writes and actions fill a JSON object
 * with a method name and a params array. Any id pair or name not handled here is passed on to the
 * superclass.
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
public class ZhimiAirpurifierV6 extends DefaultTranslatedDevice {
    private static final String TAG = "ZhimiAirpurifierV6";

    /**
     * Property names as the device reports and accepts them. Each name is tied to one (siid, piid)
     * pair in both decodePropertyChangedInternal and encodeGetPropertyParam, and the two methods
     * must keep the same pairing.
     */
    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String TEMP_DEC = "temp_dec";
    private static final String HUMIDITY = "humidity";
    private static final String AQI = "aqi";
    private static final String LED = "led";
    private static final String FILTER1_LIFE = "filter1_life";
    private static final String CHILD_LOCK = "child_lock";
    private static final String F1_HOUR = "f1_hour";
    private static final String VOLUME = "volume";

    /**
     * Indexed by mode code when writing, so code 1 sends "silent". The order must match the
     * numbers stored in MODES_CODE, or a mode read back as a number would be written as a
     * different mode.
     */
    private static final String[] MODES = {
            "auto",
            "silent",
            "favorite"
    };

    /**
     * Reverse lookup used when reading the mode, so "favorite" decodes to 2. It is filled once in
     * the static block and only read afterwards.
     */
    private static final Map<String, Integer> MODES_CODE = new HashMap<>();
    static {
        MODES_CODE.put("auto", 0);
        MODES_CODE.put("silent", 1);
        MODES_CODE.put("favorite", 2);
    }


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Siid is checked first. Under siid 4, 5, 6 and 7 every piid is accepted, so an unknown
        // piid there is still converted rather than passed on.
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2 || piid == 3) {
                // Mode replies must be strings, and anything else is rejected before the map
                // lookup.
                if (!(value instanceof String)) {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                            "read property siid {0} piid {1} return unknown value {2}",
                            siid, piid, value);
                }
                // An unknown mode string gets -1 here, so it is reported with the same error as a
                // non-string value.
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
                // The raw reading is scaled down by ten, so 253 becomes 25.3.
                return ValueFormat.toFloat(value) / 10f;
            }
        } else if (siid == 4) {
            return ValueFormat.toInteger(value);
        } else if (siid == 6) {
            // Volume is read as an on/off flag: only numbers above 10 give true. So 50 reads as
            // true, while 0 and 10 read as false. This pairs with the write path, which sends 50
            // or 0.
            return ValueFormat.toInteger(value) > 10;
        } else if (siid == 5 || siid == 7) {
            return ValueFormat.toBoolean(value);
        }
        // Pairs not handled above, such as (2, 4) or (3, 4), fall through to the superclass.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Mode is reported only under (2, 2), even though (2, 3) reads the same property.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        SpecProperty ret = new SpecProperty();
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
            case LED:
                return createSpecProperty(5, 1);
            case FILTER1_LIFE:
                return createSpecProperty(4, 1);
            case CHILD_LOCK:
                return createSpecProperty(7, 1);
            case VOLUME:
                return createSpecProperty(6, 1);
            case F1_HOUR:
                return createSpecProperty(4, 2);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(propertyName);
    }

    /**
     * Piids 2 and 3 of siid 2 both request the mode property. A pair with no name here goes to the
     * superclass.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            }
            if (piid == 2 || piid == 3) {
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
                return F1_HOUR;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return LED;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return VOLUME;
            }
        } else if (siid == 7) {
            if (piid == 1) {
                return CHILD_LOCK;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Only the filter reset action (siid 4, aiid 1) is handled here; it is sent with an empty
     * params array and args are ignored. JSONException from put is rethrown unchecked through
     * sneakyThrow.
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
                } else if (piid == 2 || piid == 3) {
                    // The code indexes MODES directly, so it must be 0 to 2. For example, 2 sends
                    // "favorite", while 3 or -1 throws ArrayIndexOutOfBoundsException.
                    int code = ValueFormat.toInteger(value);
                    result.put("method", "set_mode")
                            .put("params", new JSONArray().put(MODES[code]));
                    return;
                }
            } else if (siid == 5) {
                if (piid == 1) {
                    result.put("method", "set_led")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                    return;
                }
            } else if (siid == 6) {
                if (piid == 1) {
                    result.put("method", "set_volume")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 50 : 0));
                    return;
                }
            } else if (siid == 7) {
                if (piid == 1) {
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
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e) so the
        // compiler sees the branch end.
        throw (T) thrown;
    }

}
