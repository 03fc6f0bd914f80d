/*
 * Translates between spec pairs of siid and piid and the named properties and set_ commands of a
 * second air conditioner model, using the same four-method scheme as AdenAirConditionerA1. The
 * difference is siid 3, which here holds five properties: fan_level (1), hor_swing (2), ver_swing
 * (3), ver_angle (4) and hor_angle (5). Because the same names sit at other pairs than in
 * AdenAirConditionerA1, where ver_swing is (3, 2) and ver_angle is (3, 3), the two classes keep
 * their own tables and mappers and cannot share them. Pairs and names not matched here fall
 * through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdenAirConditionerA2 extends DefaultTranslatedDevice {
    /**
     * Source tag for exceptions thrown here and by the nested ModeMapper and FanSpeedMapper.
     */
    private static final String TAG = AdenAirConditionerA2.class.getSimpleName();

    /**
     * Converts the raw value read for a pair: flags to boolean, temperatures to float, the two
     * angles to integer, mode and fan level via the mappers; anything unmatched reaches the
     * superclass call at the end.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 5:
                if (piid == 1) {
                    return ValueFormat.toBoolean(value);
                }
                break;

            case 4:
                if (piid == 1) {
                    return ValueFormat.toFloat(value);
                }
                if (piid == 2) {
                    return ValueFormat.toFloat(value);
                }
                break;

            case 3:
                if (piid == 1) {
                    // Uses the string form of the raw value, so "quiet" gives 1; an unknown level
                    // throws instead of falling through.
                    return FanSpeedMapper.toSpec(value.toString());
                }
                if (piid == 2) {
                    return ValueFormat.toBoolean(value);
                }
                if (piid == 3) {
                    return ValueFormat.toBoolean(value);
                }
                // piid 4 and 5 are ver_angle and hor_angle, read as integers to match the
                // set_ver_angle and set_hor_angle writes below.
                if (piid == 4) {
                    return ValueFormat.toInteger(value);
                }
                if (piid == 5) {
                    return ValueFormat.toInteger(value);
                }
                break;

            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        // "dry" gives 2; a word outside the five-entry table throws
                        // PROPERTY_INVALID_VALUE.
                        return ModeMapper.toSpec(value.toString());
                    case 3:
                        return ValueFormat.toFloat(value);
                    case 4:
                        return ValueFormat.toBoolean(value);
                    case 5:
                        return ValueFormat.toBoolean(value);
                    case 6:
                        return ValueFormat.toBoolean(value);
                    case 7:
                        return ValueFormat.toBoolean(value);
                    default:
                        break;
                }
                break;
        }
        // Reached by any siid other than 2 to 5 and by unmatched piids such as (3, 6) or (2, 8).
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Maps each of the fifteen reported names to its pair, for example "hor_angle" to (3, 5) and
     * "ver_swing" to (3, 3); an unlisted name goes to the superclass.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case "ver_angle":
                return createSpecProperty(3, 4);
            case "ver_swing":
                return createSpecProperty(3, 3);
            case "heater":
                return createSpecProperty(2, 6);
            case "fan_level":
                return createSpecProperty(3, 1);
            case "tar_temp":
                return createSpecProperty(2, 3);
            case "eco":
                return createSpecProperty(2, 4);
            case "mode":
                return createSpecProperty(2, 2);
            case "out_temp":
                return createSpecProperty(4, 2);
            case "dryer":
                return createSpecProperty(2, 5);
            case "light":
                return createSpecProperty(5, 1);
            case "power":
                return createSpecProperty(2, 1);
            case "sleep":
                return createSpecProperty(2, 7);
            case "in_temp":
                return createSpecProperty(4, 1);
            case "hor_angle":
                return createSpecProperty(3, 5);
            case "hor_swing":
                return createSpecProperty(3, 2);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    /**
     * Inverse of decodePropertyChangedInternal, so (3, 2) yields "hor_swing"; both methods must be
     * changed together to keep reads and change reports on the same pair.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 5:
                if (piid == 1) {
                    return "light";
                }
                break;

            case 4:
                if (piid == 1) {
                    return "in_temp";
                }
                if (piid == 2) {
                    return "out_temp";
                }
                break;

            case 3:
                if (piid == 1) {
                    return "fan_level";
                }
                if (piid == 2) {
                    return "hor_swing";
                }
                if (piid == 3) {
                    return "ver_swing";
                }
                if (piid == 4) {
                    return "ver_angle";
                }
                if (piid == 5) {
                    return "hor_angle";
                }
                break;

            case 2:
                switch (piid) {
                    case 1:
                        return "power";
                    case 2:
                        return "mode";
                    case 3:
                        return "tar_temp";
                    case 4:
                        return "eco";
                    case 5:
                        return "dryer";
                    case 6:
                        return "heater";
                    case 7:
                        return "sleep";
                    default:
                        break;
                }
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Fills "method" and a one-element "params" array in the caller's request; for example (3, 2)
     * with false gives set_hor_swing with ["off"]. On/off properties need a Boolean and fan level
     * and mode need an Integer, because of the casts below.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object piidValue,
                                    JSONObject setPropertyRequestJSON) throws IotException, JSONException {
        switch (siid) {
            case 5:
                if (piid == 1) {
                    setPropertyRequestJSON.put("method", "set_light")
                            .put("params", new JSONArray().put((boolean) piidValue ? "on" : "off"));
                    return;
                }
                break;

            case 3:
                if (piid == 1) {
                    // The level is translated before any key is written, so an invalid integer
                    // throws and leaves the request as it was.
                    final String deviceValue = FanSpeedMapper.toDevice((int) piidValue);
                    setPropertyRequestJSON.put("method", "set_fan_level").put("params", new JSONArray().put(deviceValue));
                    return;
                }
                if (piid == 2) {
                    setPropertyRequestJSON.put("method", "set_hor_swing")
                            .put("params", new JSONArray().put((boolean) piidValue ? "on" : "off"));
                    return;
                }
                if (piid == 3) {
                    setPropertyRequestJSON.put("method", "set_ver_swing")
                            .put("params", new JSONArray().put((boolean) piidValue ? "on" : "off"));
                    return;
                }
                if (piid == 4) {
                    // Both angles go into params unchanged, as the spec integer received.
                    setPropertyRequestJSON.put("method", "set_ver_angle").put("params", new JSONArray().put(piidValue));
                    return;
                }
                if (piid == 5) {
                    setPropertyRequestJSON.put("method", "set_hor_angle").put("params", new JSONArray().put(piidValue));
                    return;
                }
                break;

            case 2:
                switch (piid) {
                    case 1:
                        setPropertyRequestJSON.put("method", "set_power")
                                .put("params", new JSONArray().put((boolean) piidValue ? "on" : "off"));
                        return;
                    case 2:
                        // Translates first, so 4 becomes "wind" and the request carries set_mode
                        // with ["wind"]; 5 throws.
                        final String deviceValue = ModeMapper.toDevice((int) piidValue);
                        setPropertyRequestJSON.put("method", "set_mode").put("params", new JSONArray().put(deviceValue));
                        return;
                    case 3:
                        // The target temperature is passed through as given.
                        setPropertyRequestJSON.put("method", "set_tar_temp").put("params", new JSONArray().put(piidValue));
                        return;
                    case 4:
                        setPropertyRequestJSON.put("method", "set_eco")
                                .put("params", new JSONArray().put((boolean) piidValue ? "on" : "off"));
                        return;
                    case 5:
                        setPropertyRequestJSON.put("method", "set_dryer")
                                .put("params", new JSONArray().put((boolean) piidValue ? "on" : "off"));
                        return;
                    case 6:
                        setPropertyRequestJSON.put("method", "set_heater")
                                .put("params", new JSONArray().put((boolean) piidValue ? "on" : "off"));
                        return;
                    case 7:
                        setPropertyRequestJSON.put("method", "set_sleep")
                                .put("params", new JSONArray().put((boolean) piidValue ? "on" : "off"));
                        return;
                    default:
                        break;
                }
                break;
        }
        // siid 4 and every unmatched pair end here, so this class adds no write for in_temp or
        // out_temp.
        super.fillSetPropertyData(siid, piid, piidValue, setPropertyRequestJSON);
    }

    /**
     * Holds the same five mode words as AdenAirConditionerA1.ModeMapper but is a separate class,
     * so changing one leaves the other as it is.
     */
    public static class ModeMapper {
        private final static Map<String, Integer> MODE_MAP = new HashMap<>();

        static {
            MODE_MAP.put("auto", 0);
            MODE_MAP.put("cool", 1);
            MODE_MAP.put("dry", 2);
            MODE_MAP.put("heat", 3);
            MODE_MAP.put("wind", 4);
        }

        /**
         * Returns the word whose value equals the argument, for example 0 gives "auto"; since the
         * values are distinct, the HashMap scan order cannot change the result.
         */
        public static String toDevice(int value) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
        }

        /**
         * Checks membership first so an unknown word throws instead of returning null.
         */
        public static Integer toSpec(String value) throws IotException {
            if (!MODE_MAP.containsKey(value)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
            }
            return MODE_MAP.get(value);
        }

    }

    /**
     * Fan levels as spec integers 0 to 7, from "auto_fan" through "fan1" to "fan5" (2 to 6) up to
     * "turbo".
     */
    public static class FanSpeedMapper {
        private final static Map<String, Integer> FAN_SPEED_MAP = new HashMap<>();

        static {
            FAN_SPEED_MAP.put("auto_fan", 0);
            FAN_SPEED_MAP.put("quiet", 1);
            FAN_SPEED_MAP.put("fan1", 2);
            FAN_SPEED_MAP.put("fan2", 3);
            FAN_SPEED_MAP.put("fan3", 4);
            FAN_SPEED_MAP.put("fan4", 5);
            FAN_SPEED_MAP.put("fan5", 6);
            FAN_SPEED_MAP.put("turbo", 7);
        }

        /**
         * 0 gives "auto_fan" and 6 gives "fan5"; an integer with no entry throws
         * PROPERTY_INVALID_VALUE.
         */
        public static String toDevice(int value) throws IotException {
            for (Map.Entry<String, Integer> entry : FAN_SPEED_MAP.entrySet()) {
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
        }

        /**
         * Exact key match, so "turbo" gives 7 and any other spelling is rejected.
         */
        public static Integer toSpec(String value) throws IotException {
            if (!FAN_SPEED_MAP.containsKey(value)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
            }
            return FAN_SPEED_MAP.get(value);
        }

    }
}
