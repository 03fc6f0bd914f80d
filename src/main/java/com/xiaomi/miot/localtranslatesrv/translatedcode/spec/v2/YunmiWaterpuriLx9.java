/*
 * Maps this model's two TDS readings, "tds_in" and "tds_out", to siid 2 piids 1 and 2 and back,
 * and decodes their values as integers. encodeGetPropertyParam names the property to request,
 * decodeGetPropertyValue converts the reply, and decodePropertyChangedInternal turns a pushed name
 * into its pair; every other pair or name goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class YunmiWaterpuriLx9 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rpcResponseValue) throws IotException {
        if (siid == 2) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, rpcResponseValue);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "tds_in";
            } else if (piid == 2) {
                return "tds_out";
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        // Must stay the mirror of encodeGetPropertyParam, so that a name requested for (2,1)
        // resolves back to (2,1) when the device pushes it.
        switch (name) {
            case "tds_in":
                return createSpecProperty(2, 1);
            case "tds_out":
                return createSpecProperty(2, 2);
        }
        return super.decodePropertyChangedInternal(name);
    }
}
