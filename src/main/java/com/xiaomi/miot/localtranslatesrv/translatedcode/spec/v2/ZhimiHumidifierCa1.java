/*
 * Translates spec addresses (siid, piid) for a humidifier into named device properties and back,
 * including a mode-name table and a temperature scaled by ten. A read is named by
 * encodeGetPropertyParam and its reply converted by decodeGetPropertyValue, and reported changes
 * map back through decodePropertyChangedInternal. Writes are built by fillSetPropertyData, which
 * turns a mode number into its name with toDevice. Service 4 is the buzzer and service 5 the child
 * lock, and every method follows that assignment. Unlisted addresses go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiHumidifierCa1 extends DefaultTranslatedDevice {

    /**
     * Tag passed with the error details from the mode read check and the mode write check.
     */
    private static final String TAG = "ZhimiHumidifierCa1";

    private static final String POWER = "power";
    /**
     * The constant names differ from the device strings: the temperature is read from "temp_dec"
     * and the fan level from "mode".
     */
    private static final String TEMPERATURE = "temp_dec";
    private static final String RELATIVE_HUMIDITY = "humidity";
    private static final String FAN_LEVEL = "mode";
    private static final String WATER_LEVEL = "depth";
    private static final String PHYSICAL_CONTROL_LOCKED = "child_lock";
    private static final String ALARM = "buzzer";

    /**
     * Maps mode names as the device reports them to the numbers used on the spec side. The numbers
     * are distinct, so lookup works in both directions. The table is filled once in the static
     * block and only read afterwards.
     */
    private static final Map<String, Integer> MODES = new HashMap<String, Integer>();
    static {
        MODES.put("auto", 0);
        MODES.put("silent", 1);
        MODES.put("medium", 2);
        MODES.put("high", 3);
    }

    public ZhimiHumidifierCa1() {
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        // A name outside the table, or a null reply, is rejected with
                        // PROPERTY_READ_ERROR instead of returning null. For example, "medium"
                        // decodes to 2.
                        if (!MODES.containsKey(value)) {
                            throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}", siid, piid, value);
                        } else {
                            return MODES.get(value);
                        }
                    case 3:
                        return ValueFormat.toInteger(value);
                    default:
                        return super.decodeGetPropertyValue(siid, piid, value);
                }
            case 3:
                switch (piid) {
                    case 1:
                        return ValueFormat.toInteger(value);
                    case 2:
                        // The device value is in tenths, so a raw 253 decodes to 25.3.
                        return ValueFormat.toFloat(value) / 10;
                    default:
                        return super.decodeGetPropertyValue(siid, piid, value);
                }
            case 4:
                return piid == 1 ? ValueFormat.toBoolean(value) : super.decodeGetPropertyValue(siid, piid, value);
            case 5:
                return piid == 1 ? ValueFormat.toBoolean(value) : super.decodeGetPropertyValue(siid, piid, value);
            default:
                return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        switch (method) {
            case POWER:
                return createSpecProperty(2, 1);
            case RELATIVE_HUMIDITY:
                return createSpecProperty(3, 1);
            case TEMPERATURE:
                return createSpecProperty(3, 2);
            case FAN_LEVEL:
                return createSpecProperty(2, 2);
            case WATER_LEVEL:
                return createSpecProperty(2, 3);
            case PHYSICAL_CONTROL_LOCKED:
                return createSpecProperty(5, 1);
            case ALARM:
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(method);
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
                        return FAN_LEVEL;
                    case 3:
                        return WATER_LEVEL;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            case 3:
                switch (piid) {
                    case 1:
                        return RELATIVE_HUMIDITY;
                    case 2:
                        return TEMPERATURE;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            case 4:
                return piid == 1 ? ALARM : super.encodeGetPropertyParam(siid, piid);
            case 5:
                return piid == 1 ? PHYSICAL_CONTROL_LOCKED : super.encodeGetPropertyParam(siid, piid);
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject target) throws IotException {
        try {
            switch (siid) {
                case 2:
                    if (piid == 1) {
                        target.put("method", "set_" + POWER)
                                .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    } else if (piid == 2) {
                        // The value must be an Integer: a null or any other type fails in the cast
                        // before toDevice is reached.
                        int mode = (Integer) value;
                        target.put("method", "set_" + FAN_LEVEL)
                                .put("params", new JSONArray().put(toDevice(mode)));
                        return;
                    }
                    break;
                case 4:
                    if (piid == 1) {
                        target.put("method", "set_" + ALARM)
                                .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    }
                    break;
                case 5:
                    if (piid == 1) {
                        target.put("method", "set_" + PHYSICAL_CONTROL_LOCKED)
                                .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    }
                    break;
            }
            super.fillSetPropertyData(siid, piid, value, target);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Searches MODES linearly for the name with the given number. Because the numbers are
     * distinct, the HashMap's iteration order does not change the answer. A number outside 0 to 3
     * throws PROPERTY_INVALID_VALUE.
     */
    private static String toDevice(int mode) throws IotException {
        for (Map.Entry<String, Integer> entry : MODES.entrySet()) {
            if (entry.getValue() == mode) {
                return entry.getKey();
            }
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the caught throwable leaves exactly as it
        // came in.
        throw (T) thrown;
    }
}
