/*
 * Translates this air purifier's named properties (power, mode, ptc_on, pm25, co2, filter_rate,
 * filter_day, child_lock, sound) to and from SIID/PIID pairs. The base class's profileToSpec first
 * resolves a name through decodePropertyChangedInternal, then converts the raw value with
 * decodeGetPropertyValue; encodeGetProp and specToProfile go the other way through
 * encodeGetPropertyParam. Writes build a JSON command whose method is "set_" plus the property
 * name and whose params array holds one value. Pairs this class does not handle fall through to
 * DefaultTranslatedDevice, which throws NOT_IMPLEMENTED for names and writes but returns read
 * values unchanged.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translator for the Dmaker air fresh A1
 */
public class DmakerAirFreshA1 extends DefaultTranslatedDevice {

    /**
     * Passed to detail() so that an unknown mode error names this translator as its source.
     */
    private static final String TAG = "DmakerAirFreshA1";

    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String PTC_ON = "ptc_on";
    private static final String PM25 = "pm25";
    private static final String CO2 = "co2";
    private static final String FILTER_RATE = "filter_rate";
    private static final String FILTER_DAY = "filter_day";
    private static final String SOUND = "sound";
    private static final String CHILD_LOCK = "child_lock";

    /**
     * MODES is indexed by the same numbers MODES_CODE assigns, so reading "favourite" gives 1 and
     * writing 1 sends MODES[1] = "favourite"; adding a mode means updating both in the same order.
     */
    private final static String[] MODES = {"auto", "favourite", "sleep"};
    private final static Map<String, Integer> MODES_CODE = new HashMap<>();

    static {
        MODES_CODE.put("auto", 0);
        MODES_CODE.put("favourite", 1);
        MODES_CODE.put("sleep", 2);
    }

    /**
     * decode property value
     * @param siid service instance ID
     * @param piid property instance ID
     * @param value value
     * @return translated value
     * @throws IotException translate exception error code
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (2 == siid) {
            if (1 == piid) {
                return ValueFormat.toBoolean(value);
            } else if (2 == piid) {
                // Only a String equal to a key matches, so "sleep" gives 2, while an Integer 2 or
                // an unlisted string falls to PROPERTY_READ_ERROR.
                if (MODES_CODE.containsKey(value)) {
                    return MODES_CODE.get(value);
                } else {
                    throw IotException.PROPERTY_READ_ERROR
                            .detail(TAG, "read property siid {0} piid {1} return unknown value {2}",
                                    siid, piid, value);
                }
            } else if (3 == piid) {
                return ValueFormat.toBoolean(value);
            }
        } else if (3 == siid || 4 == siid) {
            // PIID is not checked, so any property under SIID 3 or 4 (pm25, co2, filter_rate,
            // filter_day) comes back as an integer, even a PIID that has no name mapping.
            return ValueFormat.toInteger(value);
        } else if (5 == siid || 6 == siid) {
            // Likewise any PIID under SIID 5 (child_lock) or 6 (sound) is read as a boolean.
            return ValueFormat.toBoolean(value);
        }
        // Reached for unknown PIIDs under SIID 2 and for SIIDs outside 2 to 6; the base method
        // returns the value unchanged.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * json event parameter to spec property
     * @param method event param
     * @return spec property
     * @throws IotException translate exception error code
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        // Must mirror encodeGetPropertyParam pair for pair, or a value read by name would map to a
        // different SIID/PIID than the one used to request it.
        switch (method) {
            case POWER: return createSpecProperty(2, 1);
            case MODE: return createSpecProperty(2, 2);
            case PTC_ON: return createSpecProperty(2, 3);
            case PM25: return createSpecProperty(3, 1);
            case CO2: return createSpecProperty(3, 2);
            case FILTER_RATE: return createSpecProperty(4, 1);
            case FILTER_DAY: return createSpecProperty(4, 2);
            case CHILD_LOCK: return createSpecProperty(5, 1);
            case SOUND: return createSpecProperty(6, 1);
            default: return super.decodePropertyChangedInternal(method);
        }
    }

    /**
     * spec get property's property parameter to json(get)
     * @param siid service instance ID
     * @param piid property instance ID
     * @return json parameter
     * @throws IotException translate exception error code
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (2 == siid) {
            switch (piid) {
                case 1: return POWER;
                case 2: return MODE;
                case 3: return PTC_ON;
                default: return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (3 == siid) {
            switch (piid) {
                case 1: return PM25;
                case 2: return CO2;
                default: return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (4 == siid) {
            switch (piid) {
                case 1: return FILTER_RATE;
                case 2: return FILTER_DAY;
                default: return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (5 == siid) {
            switch (piid) {
                case 1: return CHILD_LOCK;
                default: return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (6 == siid) {
            switch (piid) {
                case 1: return SOUND;
                default: return super.encodeGetPropertyParam(siid, piid);
            }
        }
        // SIIDs outside 2 to 6 have no names, so the base throws NOT_IMPLEMENTED.
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * set property json data
     * @param siid service instance ID
     * @param piid property instance ID
     * @param value property value
     * @param json fill in json data
     * @throws IotException translate exception error code
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        // Only SIIDs 2, 5 and 6 are writable; the sensor and filter values under SIIDs 3 and 4
        // reach the base call at the end, whose NOT_IMPLEMENTED encodeRpcJson turns into a status
        // code.
        if (2 == siid) {
            switch (piid) {
                case 1:
                    // For example, true becomes {"method":"set_power","params":[true]}.
                    json.put("method", "set_" + POWER)
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
                    return;
                case 2:
                    json.put("method", "set_" + MODE)
                            .put("params", new JSONArray().put(MODES[ValueFormat.toInteger(value)]));
                    return;
                case 3:
                    json.put("method", "set_" + PTC_ON)
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
                    return;
                default:
                    super.fillSetPropertyData(siid, piid, value, json);
            }
        } else if (5 == siid) {
                switch (piid) {
                    case 1:
                        json.put("method", "set_" + CHILD_LOCK)
                                .put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
                        return;
                    default:
                        super.fillSetPropertyData(siid, piid, value, json);
                }
        } else if (6 == siid) {
            switch (piid) {
                case 1:
                    json.put("method", "set_" + SOUND)
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
                    return;
                default:
                    super.fillSetPropertyData(siid, piid, value, json);
            }
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }
}
