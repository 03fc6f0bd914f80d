/*
 * Maps service 2 properties 1 to 3 to the device names power, bright and cct for reads and change
 * reports. Power decodes as a boolean and the other two as integers, and writes become set_power,
 * set_bright and set_cct commands. The same three string literals appear in encodeGetPropertyParam
 * and decodePropertyChangedInternal, so a rename must be made in both. Unmatched ids fall through
 * to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基类：DefaultTranslatedDevice
 */
public class PhilipsCandle extends DefaultTranslatedDevice {
    private static final String TAG = "PhilipsCandle";

    @Override
    public String encodeGetPropertyParam(int sIId, int pIId) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                return "power";
            } else if (pIId == 2) {
                return "bright";
            } else if (pIId == 3) {
                return "cct";
            }
        }
        return super.encodeGetPropertyParam(sIId, pIId);
    }

    /**
     * Reverses encodeGetPropertyParam. Any other name leaves the switch and is resolved by the
     * base class.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String params) throws IotException {
        switch (params) {
            case "power":
                return createSpecProperty(2, 1);
            case "bright":
                return createSpecProperty(2, 2);
            case "cct":
                return createSpecProperty(2, 3);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(params);
    }

    @Override
    public Object decodeGetPropertyValue(int sIId, int pIId, Object value) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                return ValueFormat.toBoolean(value); // power
            } else if (pIId == 2 || pIId == 3) {
                return ValueFormat.toInteger(value); // bright cct
            }
        }
        return super.decodeGetPropertyValue(sIId, pIId, value);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int sIId, int pIId, Object sValue, JSONObject out) throws IotException {
        switch (sIId) {
            case 2:
                switch (pIId) {
                    case 1:
                        out.put("method", "set_power").put("params", new JSONArray().put(((boolean) sValue) ? "on" : "off"));
                        return;
                    case 2:
                        out.put("method", "set_bright").put("params", new JSONArray().put(sValue));
                        return;
                    case 3:
                        out.put("method", "set_cct").put("params", new JSONArray().put(sValue));
                        return;
                    default:
                        break;
                }
            default:
                break;
        }
        super.fillSetPropertyData(sIId, pIId, sValue, out);
    }

    private int kelvin2Percent(int kelvin) {
        int min = 3000;
        int range = 2700;
        return (kelvin - min) * 99 / range + 1;
    }

    private int percent2Kelvin(int percent) {
        int min = 3000;
        int range = 2700;
        return Math.max(0, percent - 1) * range / 99 + min;
    }
}
