/*
 * Maps spec ids for service 2 to the device's power, mode, heating-temperature and
 * indicated-temperature names, and to its set_* methods. Power is carried as 1/0 on the device and
 * as a boolean in spec. fillSetPropertyData and decodeGetPropertyValue convert it in opposite
 * directions. Property 4 can be read and reported but has no write branch, so a write to it
 * reaches DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类：DefaultTranslatedDevice
 */
public class OwsTowelWMj1x0 extends DefaultTranslatedDevice {

    private static final String POWER = "power_set";
    private static final String MODE = "mode_set";
    private static final String TEMPHEAT_SET = "tempheat_set";
    private static final String TEMPIND_GET = "tempind_get";

    @Override
    public String encodeGetPropertyParam(int sIId, int pIId) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                return POWER;
            } else if (pIId == 2) {
                return MODE;
            } else if (pIId == 3) {
                return TEMPHEAT_SET;
            } else if (pIId == 4) {
                return TEMPIND_GET;
            }
        }
        return super.encodeGetPropertyParam(sIId, pIId);
    }

    @Override
    public void fillSetPropertyData(int sIId, int pIId, Object sValue, JSONObject out) throws IotException, JSONException {
        if (sIId == 2) {
            if (pIId == 1) {
                // true is sent as [1] and false as [0].
                out.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(sValue) ? 1 : 0));
                return;
            } else if (pIId == 2) {
                // The mode is passed through without conversion.
                out.put("method", "set_mode").put("params", new JSONArray().put(sValue));
                return;
            } else if (pIId == 3) {
                // The heating setpoint is sent as set_tempheat after integer conversion.
                out.put("method", "set_tempheat").put("params", new JSONArray().put(ValueFormat.toInteger(sValue)));
                return;
            }
        }
        super.fillSetPropertyData(sIId, pIId, sValue, out);
    }

    @Override
    public Object decodeGetPropertyValue(int sIId, int pIId, Object value) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                // Only a raw value of 1 reads as on; 0 or any other integer reads as off.
                return ValueFormat.toInteger(value) == 1;
            } else if (pIId == 2) {
                return ValueFormat.toInteger(value);
            } else if (pIId == 3 || pIId == 4) {
                // The setpoint and the indicated temperature share float decoding.
                return ValueFormat.toFloat(value);
            }
        }
        return super.decodeGetPropertyValue(sIId, pIId, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String params) throws IotException {
        switch (params) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case TEMPHEAT_SET:
                return createSpecProperty(2, 3);
            case TEMPIND_GET:
                return createSpecProperty(2, 4);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(params);
    }
}
