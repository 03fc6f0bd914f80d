/*
 * Translates a gateway's arming (siid 2 piid 0), mute and volume (siid 3, piids 1 and 2) and light
 * (siid 4 piid 0) to the device's names. The public name constants are shared by reads,
 * pushed-change decoding and the naming step. Writes become set_arming, set_mute,
 * set_gateway_volume or toggle_light, with booleans sent as "on"/"off". Anything unmatched goes to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiGatewayAqhm01 extends DefaultTranslatedDevice {
    public static final String ARMING = "arming";
    public static final String MUTE = "mute";
    public static final String LIGHT = "light";
    public static final String GATEWAY_VOLUME = "gateway_volume";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            // Arming reads true for any value except the exact string "off", including null or a
            // number.
            if (piid == 0)
                return !"off".equals(value);
        }else if(siid == 3) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        }else if(siid == 4) {
            // Every piid under siid 4 is decoded as a boolean here, not just piid 0.
            return ValueFormat.toBoolean(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String type) throws IotException {
        switch (type) {
            case ARMING:
                return createSpecProperty(2, 0);
            case MUTE:
                return createSpecProperty(3, 1);
            case GATEWAY_VOLUME:
                return createSpecProperty(3, 2);
            case LIGHT:
                return createSpecProperty(4, 0);
            default:
                return super.decodePropertyChangedInternal(type);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 0) {
                return ARMING;
            }
        }else if(siid == 3) {
            if (piid == 2) {
                return GATEWAY_VOLUME;
            }else if (piid == 1) {
                return MUTE;
            }
        }else if(siid == 4) {
            if (piid == 0) {
                return LIGHT;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject cmd)
            throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 0) {
                cmd.put("method", "set_arming").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            }
        }else if(siid == 3) {
            if (piid == 2) {
                // Volume is sent as an integer after ValueFormat conversion.
                cmd.put("method", "set_gateway_volume").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            }else if (piid == 1) {
                // Mute is written as ["on"] or ["off"] and read back through
                // ValueFormat.toBoolean.
                cmd.put("method", "set_mute").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            }
        }else if(siid == 4) {
            if (piid == 0) {
                cmd.put("method", "toggle_light").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, cmd);
    }

}
