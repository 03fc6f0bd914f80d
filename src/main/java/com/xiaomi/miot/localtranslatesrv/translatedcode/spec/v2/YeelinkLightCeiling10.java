/*
 * Maps spec addresses to this ceiling light's property names and JSON commands, and back. Service
 * 2 piids 1 to 4 are power, active_bright, ct and active_mode, a table shared by
 * decodePropertyChangedInternal and encodeGetPropertyParam. decodeGetPropertyValue converts raw
 * replies, and fillSetPropertyData writes request commands, including service 3 adjustments.
 * Unmatched addresses go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeelinkLightCeiling10 extends DefaultTranslatedDevice{

    private static final String POWER = "power";
    /**
     * Brightness is read from active_bright, but writes use the plain bright scene.
     */
    private static final String BRIGHT = "active_bright";
    private static final String COLOR_TEMPERATURE = "ct";
    private static final String MODE = "active_mode";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object originValue) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return ValueFormat.toBoolean(originValue);
                case 3:
                case 2:
                    return ValueFormat.toInteger(originValue);
                case 4:
                    // A raw mode of 0 becomes 1, and any other raw value becomes 2; for example, 1
                    // gives 2.
                    return ValueFormat.toInteger(originValue) == 0 ? 1 : 2;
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
            case MODE:
                return createSpecProperty(2, 4);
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
                    return BRIGHT;
                case 3:
                    return COLOR_TEMPERATURE;
                case 4:
                    return MODE;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * There is no catch here: JSONException is declared and reaches the caller directly, as does
     * anything thrown by the superclass call.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                // A non-Boolean value fails the cast with ClassCastException, which is not caught
                // here.
                json.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off").put("smooth").put(500));
                return;
            } else if (piid == 2) {
                json.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                return;
            } else if (piid == 3) {
                // ct uses set_scene with -1 as the third param, while brightness above uses 500.
                json.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                return;
            } else if (piid == 4) {
                // A spec mode of 1 sends a trailing 1 to set_power; any other value, e.g. 2, sends
                // 5.
                if (ValueFormat.toInteger(value) == 1)
                    json.put("method", "set_power").put("params", new JSONArray().put("on").put("smooth").put(500).put(1));
                else
                    json.put("method", "set_power").put("params", new JSONArray().put("on").put("smooth").put(500).put(5));
                return;
            }
        } else if (siid == 3) {
            // Service 3 adjustments pass the value through unchanged, with 500 as the second
            // param.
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
        // Reached for any other service or piid, including service 3 piids beyond 3.
        super.fillSetPropertyData(siid, piid, value, json);
    }
}
