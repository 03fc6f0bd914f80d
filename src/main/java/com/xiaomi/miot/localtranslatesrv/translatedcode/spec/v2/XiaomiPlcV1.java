/*
 * Adds one readable property to the default device translation. The pair (2, 1) is requested under
 * the name stacount and its reply decoded as an Integer. Every other pair, and every write or
 * action, is left to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

public class XiaomiPlcV1 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "stacount";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
