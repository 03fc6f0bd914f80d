/*
 * Translates power, brightness and color temperature on siid 2 between spec pairs and the device's
 * named keys, and builds write commands, including relative adjustments on siid 3. Reads resolve
 * the pair to a key, fetch it, then convert the raw value in decodeGetPropertyValue; change events
 * map the key back to the same pair. Writes fill the given JSON object with a method and params.
 * Pairs and keys not matched fall to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkMirrorBm1 extends DefaultTranslatedDevice {
    private static final String POWER = "power";
    private static final String BRIGHT = "bright";
    /**
     * Key for color temperature, tied to siid 2 piid 3 in both directions.
     */
    private static final String COLOR_TEMPERATURE = "ct";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // Power becomes a boolean; brightness and color temperature become
                        // integers.
                        return ValueFormat.toBoolean(value);
                    case 2:
                        return ValueFormat.toInteger(value);
                    case 3:
                        return ValueFormat.toInteger(value);
                }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(prop);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return POWER;
                    case 2:
                        return BRIGHT;
                    case 3:
                        return COLOR_TEMPERATURE;
                }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // Power carries a transition after the state: true gives ["on", "smooth",
                        // 500], false gives ["off", "smooth", 500]; value must be a Boolean for
                        // the cast.
                        data.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off").put("smooth").put(500));
                        return;
                    case 2:
                        // Brightness 70 gives ["bright", 70, 500]; the color-temperature write
                        // ends in -1 instead.
                        data.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                        return;
                    case 3:
                        data.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                        return;
                }
            // Reached as a fall-through for an unmatched siid 2 piid, which matches none of the
            // cases below since 1 to 3 returned above, and so goes to the superclass.
            case 3:
                switch (piid) {
                    case 1:
                        // Relative step with value sent unchanged: -20 gives [-20, 500].
                        data.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                        return;
                    case 2:
                        data.put("method", "adjust_ct").put("params", new JSONArray().put(value).put(500));
                        return;
                    case 3:
                        // Only 1 raises color temperature; every other integer lowers it, each by
                        // one set_adjust step on "ct".
                        if (ValueFormat.toInteger(value) == 1) {
                            data.put("method", "set_adjust").put("params", new JSONArray().put("increase").put("ct").put(1));
                        } else {
                            data.put("method", "set_adjust").put("params", new JSONArray().put("decrease").put("ct").put(1));
                        }
                        return;
                }
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
