/*
 * Translates an air conditioner between spec (siid, piid) pairs and the device properties power,
 * mode, temp, wind_speed and wind_up_down. The nested ModeMapper and FanSpeedMapper convert mode
 * names and fan speeds in both directions, and the four overrides route each pair through them.
 * encodeGetPropertyParam and decodePropertyChangedInternal share the name constants, so a read
 * request and a change notice use the same names. fillSetPropertyData catches every throwable and
 * rethrows it through sneakyThrow, so the checked JSONException from JSONObject.put can leave
 * without its own throws clause.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MideaAirconditionV1 extends DefaultTranslatedDevice {
    /**
     * Passed as the detail source when either mapper rejects a value.
     */
    private static final String TAG = "MideaAirconditionV1";

    public static class ModeMapper {
        /**
         * Mode name to spec mode 0 to 4; each value is distinct, so toDevice can match at most one
         * name.
         */
        private static final Map<String, Integer> MODE_MAP;

        static {
            MODE_MAP = new HashMap<>();
            MODE_MAP.put("auto", 0);
            MODE_MAP.put("cold", 1);
            MODE_MAP.put("dehumidifier", 2);
            MODE_MAP.put("hot", 3);
            MODE_MAP.put("wind", 4);
        }

        /**
         * Scans the entries for a matching value, so 2 gives "dehumidifier"; a value with no entry
         * throws PROPERTY_INVALID_VALUE.
         */
        public static String toDevice(int specMode) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                if (entry.getValue() == specMode) {
                    return entry.getKey();
                }
            }

            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + specMode);
        }

        public static Integer toSpec(String mideaMode) throws IotException {
            // The containsKey check makes an unknown name throw instead of returning null from
            // get.
            if (!MODE_MAP.containsKey(mideaMode)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mideaMode);
            }
            return MODE_MAP.get(mideaMode);
        }
    }

    public static class FanSpeedMapper {
        public static Integer toSpec(int mideaSpeed) throws IotException {
            // Buckets of 25: up to 25 gives 0, 26 to 50 gives 1, 51 to 75 gives 2 and 76 to 100
            // gives 3, so 60 gives 2. Values below 0 also land in 0, and anything above 100
            // throws.
            if (mideaSpeed <= 25) {
                return 0;
            } else if (mideaSpeed <= 50) {
                return 1;
            } else if (mideaSpeed <= 75) {
                return 2;
            } else if (mideaSpeed <= 100) {
                return 3;
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mideaSpeed);
        }

        /**
         * Returns the top of each bucket, so 0 gives 25 and 3 gives 100, and toSpec(toDevice(n))
         * returns n for 0 to 3. There is no range check: 4 gives 125, which toSpec rejects.
         */
        public static Integer toDevice(int specSpeed) throws IotException {
            return (specSpeed + 1) * 25;
        }
    }

    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String TEMPERATURE = "temp";
    private static final String FAN_SPEED = "wind_speed";
    private static final String SWING_VERTICAL = "wind_up_down";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // The piid order is set for this device: under siid 2, piid 1 is power, 2 is mode and 3 is
        // temperature; under siid 3, piid 1 is fan speed and 2 is swing. Unhandled piids fall
        // through to the superclass.
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        // value.toString() is called directly, so value must not be null here.
                        return ModeMapper.toSpec(value.toString());
                    case 3:
                        return ValueFormat.toFloat(value);
                    default:
                }
            case 3:
                switch (piid) {
                    case 1:
                        // Device speed 40 becomes spec level 1.
                        return FanSpeedMapper.toSpec(ValueFormat.toInteger(value));
                    case 2:
                        return ValueFormat.toBoolean(value);
                    default:
                }
            default:
                return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // Uses the same constants that encodeGetPropertyParam returns, so each name maps back to
        // the pair it was read for.
        switch (param) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case TEMPERATURE:
                return createSpecProperty(2, 3);

            case FAN_SPEED:
                return createSpecProperty(3, 1);
            case SWING_VERTICAL:
                return createSpecProperty(3, 2);

            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return POWER;
                    case 2:
                        return MODE;
                    case 3:
                        return TEMPERATURE;
                    default:
                }
            case 3:
                switch (piid) {
                    case 1:
                        return FAN_SPEED;
                    case 2:
                        return SWING_VERTICAL;
                    default:
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object param, JSONObject jsonData)
            throws IotException {
        try {
            switch (siid) {
                case 2:
                    switch (piid) {
                        case 1:
                            boolean powerOn = (boolean) param;
                            jsonData.put("method", "set_power").put("params", new JSONArray().put(powerOn ? "on" : "off"));
                            return;
                        case 2:
                            // param must unbox to an int spec mode; 1 becomes params ["cold"].
                            String mode = ModeMapper.toDevice((int) param);
                            jsonData.put("method", "set_mode").put("params", new JSONArray().put(mode));
                            return;
                        case 3:
                            // The temperature is put into the array exactly as received, with no
                            // conversion.
                            jsonData.put("method", "set_temp").put("params", new JSONArray().put(param));
                            return;
                        default:
                    }
                case 3:
                    switch (piid) {
                        case 1:
                            // Spec level 2 becomes device speed 75.
                            int fanSpeed = FanSpeedMapper.toDevice((int) param);
                            jsonData.put("method", "set_wind_speed").put("params", new JSONArray().put(fanSpeed));
                            return;
                        case 2:
                            boolean swingVertical = (boolean) param;
                            jsonData.put("method", "set_wind_up_down")
                                    .put("params", new JSONArray().put(swingVertical ? "on" : "off"));
                            return;
                        default:
                    }
                default:
                    super.fillSetPropertyData(siid, piid, param, jsonData);
            }
        } catch (Throwable e) {
            // Any throwable, including IotException, is rethrown as the same object.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e) as a
        // terminating statement.
        throw (T) thrown;
    }
}
