/*
 * Translates a range hood's three spec properties, power at 2/1, fan level at 3/1 and light at
 * 4/1, to and from the device's own property names and set methods, and hands every other
 * siid/piid pair or name to DefaultTranslatedDevice. A read first asks encodeGetPropertyParam for
 * the device key, then passes the raw reply to decodeGetPropertyValue. Pushed changes are matched
 * by name in decodePropertyChangedInternal. Writes are built by fillSetPropertyData into the
 * caller's JSON object. Fan levels in both directions pass through the nested mapper, so its table
 * is the one place the two encodings are tied together.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiHoodH4 extends DefaultTranslatedDevice {

    /**
     * Label passed with the invalid-value errors raised by the fan level mapper.
     */
    private static final String TAG = "ViomiHoodH4";

    /**
     * Each device name here is both the key sent to read a property and the name matched when the
     * device reports a change, which keeps the two directions on the same siid/piid.
     */
    private static final String POWER_STATE = "power_state";
    private static final String FANLEVEL = "wind_state";
    private static final String LIGHT_STATE = "light_state";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object response) throws IotException {
        switch (siid) {
            case 2:
                if (piid == 1) {
                    // Any nonzero power code reads as on. For example, 2, which
                    // fillSetPropertyData sends for on, decodes to true.
                    return (ValueFormat.toInteger(response)) != 0;
                }
                break;
        }
        switch (siid) {
            case 3:
                if (piid == 1) {
                    // A device code outside the mapper table throws an invalid-value error instead
                    // of passing through.
                    return fanLevelMapper.toSpec(ValueFormat.toInteger(response));
                }
                break;
        }
        if (siid == 4 && piid == 1) {
            // Only a light code of exactly 1 reads as on; any other value, such as 2, reads as
            // off.
            return (ValueFormat.toInteger(response)) == 1;
        }
        // Unmatched pairs reach the superclass. This includes siid 2 or 3 with a piid other than
        // 1, because the break only leaves the switch.
        return super.decodeGetPropertyValue(siid, piid, response);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case POWER_STATE:
                return createSpecProperty(2, 1);
            case FANLEVEL:
                return createSpecProperty(3, 1);
            case LIGHT_STATE:
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                if (piid == 1) {
                    return POWER_STATE;
                }
                break;
        }
        switch (siid) {
            case 3:
                if (piid == 1) {
                    return FANLEVEL;
                }
                break;
        }
        if (siid == 4 && piid == 1) {
            return LIGHT_STATE;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        switch (siid) {
            case 2:
                if (piid == 1) {
                    try {
                        // Power on is written as 2 and off as 0. The value must be a Boolean, or
                        // the cast throws ClassCastException.
                        data.put("method", "set_power").put("params",
                                new JSONArray().put((Boolean) value ? 2 : 0));
                        return;
                    } catch (JSONException e) {
                        throw sneakyThrow(e);
                    }
                }
                break;
        }
        switch (siid) {
            case 3:
                if (piid == 1) {
                    try {
                        // The spec level is mapped back to a device code, so level 3 is sent as 4.
                        // An unknown level throws from toDevice.
                        data.put("method", "set_wind").put("params",
                                new JSONArray().put(fanLevelMapper.toDevice((Integer) value)));
                        return;
                    } catch (JSONException e) {
                        throw sneakyThrow(e);
                    }
                }
                break;
        }
        switch (siid) {
            case 4:
                if (piid == 1) {
                    try {
                        data.put("method", "set_light").put("params",
                                new JSONArray().put((Boolean) value ? 1 : 0));
                        return;
                    } catch (JSONException e) {
                        throw sneakyThrow(e);
                    }
                }
                break;
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e) so the branch
        // ends for the compiler.
        throw (T) thrown;
    }

    /**
     * Two-way table between device fan codes (keys) and spec fan levels 1 to 3 (values). Keys and
     * values are each distinct, so both lookups give one answer.
     */
    public static class fanLevelMapper {
        private static final Map<Integer, Integer> FANLEVEL_MAP;

        static {
            FANLEVEL_MAP = new HashMap<>();
            FANLEVEL_MAP.put(1, 1);
            FANLEVEL_MAP.put(16, 2);
            FANLEVEL_MAP.put(4, 3);
        }

        /**
         * Reverse lookup by scanning the three entries. For example, value 2 matches the entry 16
         * to 2 and returns 16, while 0 or 5 matches nothing and throws.
         */
        public static Integer toDevice(int value) throws IotException {
            for (Map.Entry<Integer, Integer> entry : FANLEVEL_MAP.entrySet()) {
                if (entry.getValue().intValue() == value) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
        }

        /**
         * Direct key lookup. For example, device code 4 returns level 3, and an unlisted code
         * throws before get is reached.
         */
        public static Integer toSpec(Integer value) throws IotException {
            if (!FANLEVEL_MAP.containsKey(value)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
            }
            return FANLEVEL_MAP.get(value);
        }
    }
}
