/*
 * Converts spec addresses (siid, piid) for a humidifier to named device properties and back, with
 * six readable pairs. These are power and mode in service 2, humidity and a tenths-scaled
 * temperature in service 3, the buzzer in service 4 and the child lock in service 5. A read is
 * named by encodeGetPropertyParam and converted by decodeGetPropertyValue, and a change report is
 * mapped back by decodePropertyChangedInternal. fillSetPropertyData writes power, mode, buzzer and
 * child lock. The mode is a name on the device and a number on the spec side, converted through
 * MODES both ways.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiHumidifierV1 extends DefaultTranslatedDevice {

    private static final String TAG = "ZhimiHumidifierV1";

    private static final String POWER = "power";
    private static final String TEMPERATURE = "temp_dec";
    private static final String RELATIVE_HUMIDITY = "humidity";
    private static final String FAN_LEVEL = "mode";
    private static final String PHYSICAL_CONTROL_LOCKED = "child_lock";
    private static final String ALARM = "buzzer";

    /**
     * Holds only three modes, numbered 1 to 3. There is no entry for 0, so 0 is rejected on write
     * and no name decodes to it on read.
     */
    private static final Map<String, Integer> MODES = new HashMap<>();
    static {
        MODES.put("silent", 1);
        MODES.put("medium", 2);
        MODES.put("high", 3);
    }

    public ZhimiHumidifierV1() {
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        // A name not in the table, such as "auto" or a null reply, fails with
                        // PROPERTY_READ_ERROR.
                        if (!MODES.containsKey(value))
                            throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}", siid, piid, value);
                        return MODES.get(value);
                    default:
                        return super.decodeGetPropertyValue(siid, piid, value);
                }
            case 3:
                switch (piid) {
                    case 1:
                        return ValueFormat.toInteger(value);
                    case 2:
                        // The raw value is in tenths, so 180 reads as 18.0.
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
            case TEMPERATURE:
                return createSpecProperty(3, 2);
            case RELATIVE_HUMIDITY:
                return createSpecProperty(3, 1);
            case FAN_LEVEL:
                return createSpecProperty(2, 2);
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
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject request) throws IotException {
        try {
            switch (siid) {
                case 2:
                    if (piid == 1) {
                        request.put("method", "set_" + POWER)
                                .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    } else if (piid == 2) {
                        int v = (Integer) value;
                        // toDevice runs before anything is put into request, so an invalid number
                        // throws while request is still untouched.
                        String modeStr = toDevice(v);
                        request.put("method", "set_" + FAN_LEVEL)
                                .put("params", new JSONArray().put(modeStr));
                        return;
                    }
                    break;
                case 4:
                    if (piid == 1) {
                        request.put("method", "set_" + ALARM)
                                .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    }
                    break;
                case 5:
                    if (piid == 1) {
                        request.put("method", "set_" + PHYSICAL_CONTROL_LOCKED)
                                .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    }
                    break;
            }
            super.fillSetPropertyData(siid, piid, value, request);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Scans MODES for the name with this number. The numbers are distinct, so the result does not
     * depend on HashMap order, and a number outside 1 to 3 throws PROPERTY_INVALID_VALUE.
     */
    private static String toDevice(int speed) throws IotException {
        for (Map.Entry<String, Integer> entry : MODES.entrySet()) {
            if (entry.getValue() == speed) {
                return entry.getKey();
            }
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + speed);
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the caught throwable leaves exactly as it
        // came in.
        throw (T) thrown;
    }
}
