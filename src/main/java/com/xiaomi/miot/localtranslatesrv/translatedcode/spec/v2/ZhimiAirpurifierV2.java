/*
 * Maps spec (siid, piid) properties and one action onto the named properties and set_* /
 * reset_filter1 commands of an air purifier that also has a child lock. Power is not a separate
 * property: it is read from, and written as, the mode string, with "idle" meaning off. Reads and
 * change notices use the constant names, writes build method/params JSON, and anything unmatched
 * goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiAirpurifierV2 extends DefaultTranslatedDevice {
    private static final String TAG = "ZhimiAirpurifierV2";

    private static final String AQI = "aqi";
    private static final String MODE = "mode";
    private static final String F1_HOUR = "f1_hour";
    private static final String FILTER1_LIFE = "filter1_life";
    private static final String LED = "led";
    private static final String BUZZER = "buzzer";
    private static final String CHILD_LOCK = "child_lock";

    /**
     * Writes pick names from MODES, while reads also accept aliases: "idle" and "auto" both read
     * as 0, "low" as 1 and "high" as 3. So reading "low" then writing the result sends "silent".
     */
    private static final String[] MODES = new String[] {"auto", "silent", "medium", "strong"};
    private static final Map<String, Integer> MODES_CODE = new HashMap<String, Integer>();
    static {
        MODES_CODE.put("idle", 0);
        MODES_CODE.put("auto", 0);
        MODES_CODE.put("silent", 1);
        MODES_CODE.put("low", 1);
        MODES_CODE.put("medium", 2);
        MODES_CODE.put("strong", 3);
        MODES_CODE.put("high", 3);
    }

    /**
     * Piid 1 is power, true unless the mode is "idle"; piids 2 and 3 decode the same mode string
     * to a code.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // mode: 'idle' | 其他值
                    return !"idle".equals(value);
                case 2:
                case 3:
                    // mode: 0 auto | 1 silent | 2 medium | 3 strong
                    if (!MODES_CODE.containsKey(value)) {
                        throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, value);
                    }
                    // An "idle" reading yields 0, the same as "auto"; strings outside the map,
                    // such as a numeric mode, throw just above.
                    return MODES_CODE.get(value);
                default:
                    break;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                // aqi
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 4) {
            // filter1_life: %
            return ValueFormat.toInteger(value);
        } else if (siid == 5 || siid == 6 || siid == 7) {
            // led | buzzer | child_lock
            return ValueFormat.toBoolean(value);
        }
        // Reached for siids 2 and 3 with an unmatched piid, and for any siid outside 2 to 7.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * The mode value chooses the pair: "idle" reports as power (2,1), and anything else reports as
     * mode (2,2).
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String prop, Object value) throws IotException {
        switch (prop) {
            case MODE:
                // mode: 'idle' | 其他值
                if ("idle".equals(value)) {
                    return createSpecProperty(2, 1);
                } else {
                    return createSpecProperty(2, 2);
                }
            case AQI:
                return createSpecProperty(3, 1);
            case FILTER1_LIFE:
                return createSpecProperty(4, 1);
            case F1_HOUR:
                return createSpecProperty(4, 2);
            case LED:
                return createSpecProperty(5, 1);
            case BUZZER:
                return createSpecProperty(6, 1);
            case CHILD_LOCK:
                return createSpecProperty(7, 1);
            default:
                break;
        }
        // Unknown names go to the parent together with their value.
        return super.decodePropertyChangedInternal(prop, value);
    }

    /**
     * Siid 2 power and mode all query the mode property, so one reading serves both decodings.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                case 2:
                case 3:
                    return MODE;
                default:
                    break;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return AQI;
            }
        } else if (siid == 4) {
            switch (piid) {
                case 1:
                    return FILTER1_LIFE;
                case 2:
                    return F1_HOUR;
                default:
                    break;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return LED;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return BUZZER;
            }
        } else if (siid == 7) {
            if (piid == 1) {
                return CHILD_LOCK;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // mode: 'idle' | 'auto'
                    data.put("method", "set_mode").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "auto" : "idle"));
                    return;
                case 2:
                case 3:
                    // The code indexes MODES, so 0 to 3 are valid; 2 sends "medium".
                    data.put("method", "set_mode").put("params", new JSONArray().put(MODES[ValueFormat.toInteger(value)]));
                    return;
                default:
                    break;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                // led: true | false
                data.put("method", "set_led").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                // buzzer: true | false
                data.put("method", "set_buzzer").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            }
        } else if (siid == 7) {
            if (piid == 1) {
                // child_lock: true | false
                data.put("method", "set_child_lock").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            }
        }

        super.fillSetPropertyData(siid, piid, value, data);
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int piid, List args, JSONObject data) throws IotException {
        if (siid == 4) {
            switch (piid) {
                case 1:
                    data.put("method", "reset_filter1").put("params", new JSONArray());
                    return;
                default:
                    break;
            }
        }

        super.fillExecuteActionData(siid, piid, args, data);
    }
}
