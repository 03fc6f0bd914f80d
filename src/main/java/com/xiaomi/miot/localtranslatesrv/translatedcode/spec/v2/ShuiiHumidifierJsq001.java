/*
 * Translates between spec properties, addressed by service id and property id, and the device's
 * own property names and methods for a humidifier with power, a fan level, humidity and
 * temperature. Reads use encodeGetPropertyParam to pick the device name and decodeGetPropertyValue
 * to convert the reply. Change reports go through decodePropertyChangedInternal, and writes are
 * built by fillSetPropertyData. The fan level is one higher on the device than in the spec, so
 * decoding subtracts one and writing adds one.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShuiiHumidifierJsq001 extends DefaultTranslatedDevice {

    /**
     * Device property names, each mapped both ways to one (siid, piid) pair by the methods below.
     */
    public static final String FAN_LEVEL = "mode";
    public static final String POWER = "bstart";
    public static final String RELATIVE_HUMIDITY = "humidity";
    public static final String TEMPERATURE = "temperature";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Power is on only when the device reports exactly 1; any other number reads as
                // off.
                return ValueFormat.toInteger(value) == 1;
            } else if (piid == 2) {
                // Device mode 2 decodes as spec level 1; fillSetPropertyData adds the one back.
                return ValueFormat.toInteger(value) - 1;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop) {
            case POWER:
                return createSpecProperty(2, 1);
            case FAN_LEVEL:
                return createSpecProperty(2, 2);
            case TEMPERATURE:
                return createSpecProperty(3, 2);
            case RELATIVE_HUMIDITY:
                return createSpecProperty(3, 1);
            default:
                return super.decodePropertyChangedInternal(prop);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return FAN_LEVEL;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return RELATIVE_HUMIDITY;
            } else if (piid == 2) {
                return TEMPERATURE;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject propertyJSON) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                JSONArray params = new JSONArray();
                params.put(ValueFormat.toBoolean(value) ? 1 : 0);
                propertyJSON.put("method", "set_start")
                        .put("params", params);
                return;
            } else if (piid == 2) {
                JSONArray params = new JSONArray();
                // Spec level 1 is sent as mode 2, mirroring the decode.
                params.put(ValueFormat.toInteger(value) + 1);
                propertyJSON.put("method", "set_mode")
                        .put("params", params);
                return;
            }
        }
        // Only power and fan level are written here; humidity and temperature writes go to the
        // inherited handler.
        super.fillSetPropertyData(siid, piid, value, propertyJSON);
    }
}
