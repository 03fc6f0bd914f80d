/*
 * Reads two properties of a device that reports them under numeric string keys, mapping 2.1 to
 * "4115" and 3.1 to "4106" in both directions. Both values are decoded through
 * ValueFormat.getBleBattery, and no write handling is defined here.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class ZimiMosqV1 extends DefaultTranslatedDevice {
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // The cast requires a String; any other type raises ClassCastException before decoding
            // starts.
            return ValueFormat.getBleBattery((String) value);
        }
        if (siid == 3 && piid == 1) {
            return ValueFormat.getBleBattery((String) value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }


    public SpecProperty decodePropertyChangedInternal(String deviceProperty) throws IotException {
        switch (deviceProperty) {
            case "4115":
                return createSpecProperty(2, 1);
            case "4106":
                return createSpecProperty(3, 1);
            default:
                return super.decodePropertyChangedInternal(deviceProperty);
        }
    }


    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "4115";
        }
        if (siid == 3 && piid == 1) {
            return "4106";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
