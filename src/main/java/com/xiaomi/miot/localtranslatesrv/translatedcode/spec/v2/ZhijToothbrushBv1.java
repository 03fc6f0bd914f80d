/*
 * Maps one spec property, pair 2/1, to device key "4106" for reads and change notifications. The
 * raw reply is cast to String and passed to ValueFormat.getBleBattery. Other pairs and keys go to
 * the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class ZhijToothbrushBv1 extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // A value that is not a String fails this cast with ClassCastException.
            return ValueFormat.getBleBattery((String) value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        if ("4106".equals(method)) {
            return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(method);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "4106";
        }

        return super.encodeGetPropertyParam(siid, piid);
    }
}
