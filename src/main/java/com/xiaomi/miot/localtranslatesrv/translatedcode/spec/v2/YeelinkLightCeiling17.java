/*
 * Translates spec (siid, piid) access for this ceiling light, whose service 2 exposes power,
 * bright and ct here. encodeGetPropertyParam and decodePropertyChangedInternal share one
 * key-to-pair table, and decodeGetPropertyValue converts read replies. fillSetPropertyData writes
 * "method"/"params" into a caller-supplied JSONObject. Every switch ends in a default that
 * delegates to DefaultTranslatedDevice, and no service other than 2 is handled in this class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeelinkLightCeiling17 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkLightCeiling17";
    private static final String POWER = "power";
    private static final String BRIGHT = "bright";
    private static final String CT = "ct";

    /**
     * value is replaced either by the converted reply or by the superclass result, then returned.
     * Any piid under siid 2 other than 1 to 3 takes the superclass path.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        value = ValueFormat.toBoolean(value);
                        break;
                    case 2:
                    case 3:
                        value = ValueFormat.toInteger(value);
                        break;
                    default:
                        value = super.decodeGetPropertyValue(siid, piid, value);
                        break;
                }
                break;
            default:
                value = super.decodeGetPropertyValue(siid, piid, value);
                break;
        }
        return value;
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case CT:
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(property);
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
                        return BRIGHT;
                    case 3:
                        return CT;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    /**
     * JSONException from the puts is declared rather than caught, so callers must handle it.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // value must be a non-null Boolean; true gives ["on", "smooth", 500].
                        data.put("method", "set_power").put("params", new JSONArray().put((Boolean) value ? "on" : "off").put("smooth").put(500));
                        break;
                    case 2:
                        // value is passed through unchanged; for example, 80 gives ["bright", 80,
                        // 500].
                        data.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                        break;
                    case 3:
                        // ct uses -1 as the third param; for example, 2700 gives ["ct", 2700, -1].
                        data.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, data);
                        break;
                }
                break;
            // Every siid other than 2 is left to the superclass.
            default:
                super.fillSetPropertyData(siid, piid, value, data);
                break;
        }
    }
}
