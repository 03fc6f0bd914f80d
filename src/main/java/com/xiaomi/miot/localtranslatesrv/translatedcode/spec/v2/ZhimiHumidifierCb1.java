/*
 * Maps a humidifier's spec addresses (siid, piid) to named device properties and back. Service 2
 * holds power, mode and water level, service 3 humidity and temperature, service 4 the buzzer and
 * service 5 the child lock. encodeGetPropertyParam names the property to read,
 * decodeGetPropertyValue converts the reply, decodePropertyChangedInternal turns a reported name
 * into its pair, and fillSetPropertyData writes set_<name> requests. The mode is a name on the
 * device and a number on the spec side, converted through one shared table in both directions.
 * Unlisted addresses fall through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiHumidifierCb1 extends DefaultTranslatedDevice {

    private static final String TAG = "ZhimiHumidifierCb1";

    private static final String POWER = "power";
    private static final String TEMPERATURE = "temperature";
    private static final String RELATIVE_HUMIDITY = "humidity";
    private static final String MODE = "mode";
    private static final String WATER_LEVEL = "depth";
    private static final String PHYSICAL_CONTROL_LOCKED = "child_lock";
    private static final String ALARM = "buzzer";

    /**
     * One table serves both directions: decodeGetPropertyValue looks a name up by key, and
     * toDevice scans the values for a number. Adding a mode here enables it for reads and writes
     * at once, and the numbers must stay distinct.
     */
    private static final Map<String, Integer> MODES = new HashMap<String, Integer>();
    static {
        MODES.put("auto", 0);
        MODES.put("silent", 1);
        MODES.put("medium", 2);
        MODES.put("high", 3);
    }

    public ZhimiHumidifierCb1() {
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        // Unknown names, including a null reply, fail with PROPERTY_READ_ERROR,
                        // which carries the pair and the raw value.
                        if (!MODES.containsKey(value)) {
                            throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}", siid, piid, value);
                        } else {
                            return MODES.get(value);
                        }
                    case 3:
                        // Water level is returned as an Integer.
                        return ValueFormat.toInteger(value);
                    default:
                        return super.decodeGetPropertyValue(siid, piid, value);
                }
            case 3:
                switch (piid) {
                    case 1:
                        return ValueFormat.toInteger(value);
                    case 2:
                        // The temperature is passed through as a Float with no scaling.
                        return ValueFormat.toFloat(value);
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
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case POWER:
                return createSpecProperty(2, 1);
            case RELATIVE_HUMIDITY:
                return createSpecProperty(3, 1);
            case TEMPERATURE:
                return createSpecProperty(3, 2);
            case MODE:
                return createSpecProperty(2, 2);
            case WATER_LEVEL:
                return createSpecProperty(2, 3);
            case PHYSICAL_CONTROL_LOCKED:
                return createSpecProperty(5, 1);
            case ALARM:
                return createSpecProperty(4, 1);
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
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject payload) throws IotException {
        try {
            switch (siid) {
                case 2:
                    if (piid == 1) {
                        payload.put("method", "set_" + POWER)
                                .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    } else if (piid == 2) {
                        // The value is cast straight to Integer, so a Long, Double or null value
                        // fails here.
                        int v = (Integer) value;
                        payload.put("method", "set_" + MODE)
                                .put("params", new JSONArray().put(toDevice(v)));
                        return;
                    }
                    // Other piids in service 2 leave the switch and reach the parent call.
                    break;
                case 4:
                    if (piid == 1) {
                        payload.put("method", "set_" + ALARM)
                                .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    }
                    break;
                case 5:
                    if (piid == 1) {
                        payload.put("method", "set_" + PHYSICAL_CONTROL_LOCKED)
                                .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    }
                    break;
            }
            super.fillSetPropertyData(siid, piid, value, payload);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the mode name whose number equals speed. Only 0 to 3 are mapped, so 4 or -1 throws
     * PROPERTY_INVALID_VALUE.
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
