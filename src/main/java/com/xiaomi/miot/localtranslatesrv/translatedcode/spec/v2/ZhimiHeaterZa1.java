/*
 * Translates between the heater's named properties and spec addresses, where siid is the service
 * id and piid the property id. encodeGetPropertyParam turns a pair into the name to read, and
 * decodeGetPropertyValue converts the reply to a Boolean, Float or Integer.
 * decodePropertyChangedInternal maps a reported name back to its pair, and fillSetPropertyData
 * builds a set_<name> request for the writable pairs. The name maps in all these methods must
 * agree pair for pair, and any address not listed goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiHeaterZa1 extends DefaultTranslatedDevice {

    /**
     * Device-side property names. Each serves as the read parameter and the changed-property key,
     * and writable ones become the write method name after a set_ prefix.
     */
    private static final String POWER = "power";
    private static final String TARGET_TEMPERATURE = "target_temperature";
    private static final String TEMPERATURE = "temperature";
    private static final String RELATIVE_HUMIDITY = "relative_humidity";
    private static final String CHILD_LOCK = "child_lock";
    private static final String BUZZER = "buzzer";

    public ZhimiHeaterZa1() {
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        return ValueFormat.toFloat(value);
                    default:
                        return super.decodeGetPropertyValue(siid, piid, value);
                }
            case 3:
                switch (piid) {
                    case 1:
                        return ValueFormat.toFloat(value);
                    case 2:
                        return ValueFormat.toInteger(value);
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
        SpecProperty spec = new SpecProperty();
        switch (method) {
            case POWER:
                return createSpecProperty(2, 1);
            case TARGET_TEMPERATURE:
                return createSpecProperty(2, 2);
            case TEMPERATURE:
                return createSpecProperty(3, 1);
            case RELATIVE_HUMIDITY:
                return createSpecProperty(3, 2);
            case CHILD_LOCK:
                return createSpecProperty(4, 1);
            case BUZZER:
                return createSpecProperty(5, 1);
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
                        return TARGET_TEMPERATURE;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            case 3:
                switch (piid) {
                    case 2:
                        return RELATIVE_HUMIDITY;
                    case 1:
                        return TEMPERATURE;
                    default:
                        // every other property of service 3 goes to the parent
                        return super.encodeGetPropertyParam(siid, piid);
                }
            case 4:
                return piid == 1 ? CHILD_LOCK : super.encodeGetPropertyParam(siid, piid);
            case 5:
                return piid == 1 ? BUZZER : super.encodeGetPropertyParam(siid, piid);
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
                        // Target temperature is read back as a Float but written as the integer
                        // that ValueFormat.toInteger produces.
                        int temperature = ValueFormat.toInteger(value);
                        target.put("method", "set_" + TARGET_TEMPERATURE)
                                .put("params", new JSONArray().put(temperature));
                        return;
                    }
                    // Unmatched piids break out of the switch so the parent call below handles
                    // them, and services other than 2, 4 and 5 reach that call directly.
                    break;
                case 4:
                    if (piid == 1) {
                        target.put("method", "set_" + CHILD_LOCK)
                                .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    }
                    break;
                case 5:
                    if (piid == 1) {
                        target.put("method", "set_" + BUZZER)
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

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
