/*
 * Exposes two readable router properties: (2, 1) is requested as wanRX and (2, 2) as
 * online_device_count, and both replies decode as Integer. Other pairs go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

public class XiaomiRouterV1 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && (piid == 1 || piid == 2)) {
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Service 2 with any other piid drops out of the nested ifs to the superclass.
        if (siid == 2) {
            if (piid == 1) {
                return "wanRX";
            }
            if (piid == 2) {
                return "online_device_count";
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }
}
