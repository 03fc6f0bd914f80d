/*
 * Maps spec addresses (siid, piid) to this lamp's property names and JSON commands, and back. A
 * read pairs encodeGetPropertyParam, which names the device property, with decodeGetPropertyValue,
 * which converts the raw reply. Change reports are mapped to addresses by
 * decodePropertyChangedInternal. fillSetPropertyData builds write requests for service 2
 * properties and service 3 adjustments, and anything not matched is handed to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightBslamp2 extends DefaultTranslatedDevice {

    /**
     * Service 2 piids 1 to 5 are, in order, power, bright, ct, rgb and color_mode; both mapping
     * methods must keep this order.
     */
    private static final String POWER = "power";
    private static final String BRIGHT = "bright";
    private static final String COLOR_TEMPERATURE = "ct";
    private static final String COLOR = "rgb";
    private static final String MODE = "color_mode";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object originValue) throws IotException {
        if(siid == 2){
            switch (piid){
                case 1:
                    return ValueFormat.toBoolean(originValue);
                case 2:
                case 3:
                case 4:
                    return ValueFormat.toInteger(originValue);
                case 5:
                    // A raw 2 stays 2, and every other raw value becomes 1, so the result is
                    // always 1 or 2.
                    int colorMode = ValueFormat.toInteger(originValue);
                    if(colorMode == 2){
                        return 2;
                    }else{
                        return 1;
                    }
            }
        }
        return super.decodeGetPropertyValue(siid, piid, originValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String device_prop_name) throws IotException {
        switch (device_prop_name) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
            case COLOR:
                return createSpecProperty(2, 4);
            case MODE:
                return createSpecProperty(2, 5);
        }
        return super.decodePropertyChangedInternal(device_prop_name);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if(siid == 2){
            switch (piid) {
                case 1:
                    return POWER;
                case 2:
                    return BRIGHT;
                case 3:
                    return COLOR_TEMPERATURE;
                case 4:
                    return COLOR;
                case 5:
                    return MODE;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Each matched case fills json and returns at once; checked exceptions from the JSON calls are
     * caught below and rethrown unwrapped.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException{
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // On or off is followed by the smooth keyword and 500 as extra params; a
                    // non-Boolean value fails the cast.
                    json.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off").put("smooth").put(500));
                    return;
                } else if (piid == 2) {
                    json.put("method", "set_scene").put("params", new JSONArray().put(BRIGHT).put(value).put(500));
                    return;
                } else if (piid == 3) {
                    // The third set_scene param is -1 for ct and color, but 500 for brightness
                    // above.
                    json.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                    return;
                } else if (piid == 4) {
                    json.put("method", "set_scene").put("params", new JSONArray().put("color").put(value).put(-1));
                    return;
                } else if (piid == 5) {
                    // A spec mode of 1 is sent as trailing argument 2, and any other value as 1;
                    // for example, 2 sends 1.
                    json.put("method", "set_power").put("params", new JSONArray().put("on")
                            .put("smooth").put(500).put(ValueFormat.toInteger(value) == 1 ? 2 : 1));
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
                    // Only a value of 1 increases ct; anything else decreases it, and both send a
                    // final argument of 1.
                    if (ValueFormat.toInteger(value) == 1)
                        json.put("method", "set_adjust").put("params", new JSONArray().put("increase").put("ct").put(1));
                    else
                        json.put("method", "set_adjust").put("params", new JSONArray().put("decrease").put("ct").put(1));
                    return;
                }
            }
            // Unmatched addresses reach the superclass inside the try, so its exceptions are
            // rethrown unchanged by sneakyThrow.
            super.fillSetPropertyData(siid, piid, value, json);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // This works because T is inferred as RuntimeException at the call site. The erased cast
        // cannot fail, and the return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
