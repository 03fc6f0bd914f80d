/*
 * Converts between spec addresses (siid, piid) and this lamp's property names and JSON commands.
 * encodeGetPropertyParam and decodePropertyChangedInternal share one table for service 2, in which
 * piid 4 is color_mode and piid 5 is rgb. decodeGetPropertyValue turns raw replies into spec
 * values, and fillSetPropertyData writes a method and params into the caller's request. Addresses
 * outside the handled ones are passed to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightBslamp3 extends DefaultTranslatedDevice{
    private static final String TAG = "YeelinkLightBslamp3";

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
                    return ValueFormat.toInteger(originValue);
                case 4:
                    // A raw color mode of 1 stays 1; any other value, e.g. 2, becomes 0.
                    return ValueFormat.toInteger(originValue) == 1 ? 1 : 0;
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
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
            case COLOR:
                // rgb goes to piid 5 and color_mode to piid 4, matching encodeGetPropertyParam
                // below.
                return createSpecProperty(2, 5);
            case MODE:
                return createSpecProperty(2, 4);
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
                    return MODE;
                case 5:
                    return COLOR;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Each handled case fills json and returns; checked JSON exceptions are caught and rethrown
     * unwrapped.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException{
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // A non-Boolean value fails the cast; the smooth keyword and 500 follow on or
                    // off.
                    json.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off").put("smooth").put(500));
                    return;
                } else if (piid == 2) {
                    json.put("method", "set_scene").put("params", new JSONArray().put(BRIGHT).put(value).put(500));
                    return;
                } else if (piid == 3) {
                    json.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                    return;
                } else if (piid == 4) {
                    // Setting color mode goes through set_power with a trailing argument: a spec
                    // value of 1 sends 2, and any other value sends 1.
                    json.put("method", "set_power").put("params", new JSONArray().put("on")
                            .put("smooth").put(500).put(ValueFormat.toInteger(value) == 1 ? 2 : 1));
                    return;
                } else if (piid == 5) {
                    // rgb writes use the color scene with -1 as the third param, the same as ct
                    // above.
                    json.put("method", "set_scene").put("params", new JSONArray().put("color").put(value).put(-1));
                    return;
                }
                super.fillSetPropertyData(siid, piid, value, json);
            } else if (siid == 3) {
                if (piid == 1) {
                    json.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                    return;
                } else if (piid == 2) {
                    json.put("method", "adjust_ct").put("params", new JSONArray().put(value).put(500));
                    return;
                } else if (piid == 3) {
                    // A value of 1 increases ct and any other value decreases it; both send a
                    // final argument of 1.
                    if (ValueFormat.toInteger(value) == 1)
                        json.put("method", "set_adjust").put("params", new JSONArray().put("increase").put("ct").put(1));
                    else
                        json.put("method", "set_adjust").put("params", new JSONArray().put("decrease").put("ct").put(1));
                    return;
                }
            }
            // Other services, and service 3 piids beyond 3, reach the superclass here inside the
            // try.
            super.fillSetPropertyData(siid, piid, value, json);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions need no throws
        // clause; the erased cast never fails at run time.
        throw (T) thrown;
    }
}
