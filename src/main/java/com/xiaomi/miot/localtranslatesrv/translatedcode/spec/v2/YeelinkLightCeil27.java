/*
 * Maps spec addresses to this ceiling light's property names and JSON commands, and back. Service
 * 2 uses piids 1, 2, 3 and 5 for power, active_mode, active_bright and ct. Piid 4 is not handled
 * here and, like every other unmatched address, goes to DefaultTranslatedDevice.
 * fillSetPropertyData builds write requests, including the service 3 adjustment commands.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightCeil27 extends DefaultTranslatedDevice{

    private static final String POWER = "power";
    private static final String COLOR_TEMPERATURE = "ct";
    /**
     * Device names do not follow spec order: active_mode is piid 2 and ct is piid 5, and the
     * switch tables in decodePropertyChangedInternal and encodeGetPropertyParam must agree.
     */
    private static final String MODE = "active_mode";
    private static final String BRIGHT = "active_bright";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object originValue) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return ValueFormat.toBoolean(originValue);
                case 2:
                case 3:
                // Mode, brightness and ct all decode as plain integers; mode is not remapped here.
                case 5:
                    return ValueFormat.toInteger(originValue);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, originValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String device_prop_name) throws IotException {
        switch (device_prop_name) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case BRIGHT:
                return createSpecProperty(2, 3);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 5);
        }
        return super.decodePropertyChangedInternal(device_prop_name);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return POWER;
                case 2:
                    return MODE;
                case 3:
                    return BRIGHT;
                case 5:
                    return COLOR_TEMPERATURE;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Handled cases fill json and return; checked exceptions from the JSON calls are caught and
     * rethrown without wrapping.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    json.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off").put("smooth").put(500));
                    return;
                } else if (piid == 2) {
                    // Mode is written as the nightlight setting through set_ps: a value of 1 sends
                    // on, and any other value sends off.
                    json.put("method", "set_ps").put("params", new JSONArray().put("nightlight").put(ValueFormat.toInteger(value) == 1 ? "on" : "off"));
                    return;
                } else if (piid == 3) {
                    // Brightness is written with the literal bright scene name, even though it is
                    // read from active_bright.
                    json.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                    return;
                } else if (piid == 5) {
                    json.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    json.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                    return;
                } else if (piid == 2) {
                    json.put("method", "adjust_ct").put("params", new JSONArray().put(value).put(500));
                    return;
                } else if (piid == 3) {
                    // A value of 1 increases ct; any other value decreases it.
                    if (ValueFormat.toInteger(value) == 1)
                        json.put("method", "set_adjust").put("params", new JSONArray().put("increase").put("ct").put(1));
                    else
                        json.put("method", "set_adjust").put("params", new JSONArray().put("decrease").put("ct").put(1));
                    return;
                }
            }
            // This includes service 2 piid 4, which has no case above.
            super.fillSetPropertyData(siid, piid, value, json);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, which lets a checked exception
        // escape undeclared; the erased cast never fails.
        throw (T) thrown;
    }
}
