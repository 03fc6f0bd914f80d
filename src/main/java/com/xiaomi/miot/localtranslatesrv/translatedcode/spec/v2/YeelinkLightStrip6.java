/*
 * Translates power, brightness and RGB color (siid 2, piids 1 to 3) between spec pairs and the
 * device's named keys, converts read values, and builds method calls for writes. Change events
 * keyed by name resolve to the same pairs encodeGetPropertyParam maps from, so reads and
 * notifications agree. siid 3 piid 1 adds a write-only relative brightness step; every other pair
 * or key is left to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightStrip6 extends DefaultTranslatedDevice {
    private static final String POWER = "power";
    private static final String BRIGHT = "bright";
    /**
     * The key read and reported is "rgb", while a write of the same property names it "color"
     * inside set_scene.
     */
    private static final String COLOR = "rgb";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                    // Brightness and color share the integer conversion, so color is handled as
                    // one integer value.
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
            case COLOR:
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
                        return COLOR;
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
                        // The cast requires value to be a Boolean; true gives params ["on"].
                        data.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                        return;
                    case 2:
                        // Brightness 60 gives ["bright", 60, 500]; the color write below ends in
                        // -1 instead of 500.
                        data.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                        return;
                    case 3:
                        // A color value of 255 gives params ["color", 255, -1].
                        data.put("method", "set_scene").put("params", new JSONArray().put("color").put(value).put(-1));
                        return;
                }
            // An unmatched piid under siid 2 falls through to here, but only piid 1 matches and
            // siid 2 piid 1 already returned, so it reaches the superclass.
            case 3:
                switch (piid) {
                    case 1:
                        // Relative brightness step: value goes out unchanged before 500, so 15
                        // gives [15, 500].
                        data.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                        return;
                }
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
