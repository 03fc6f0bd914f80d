/*
 * Maps two readable router properties onto the default device translation: (2, 1) is requested as
 * wanRX and decoded as a Float, and (2, 2) is requested as online_device_count and decoded as an
 * Integer. The name lookup and the decoder must cover the same pairs; anything else goes to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

public class XiaomiRouterBase extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // This is kept fractional, so a reply of 1234.5 stays 1234.5 rather than 1234.
            return ValueFormat.toFloat(value);
        }
        if(siid == 2 && piid == 2) {
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "wanRX";
        }
        if(siid == 2 && piid == 2) {
            return "online_device_count";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
