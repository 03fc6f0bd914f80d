/*
 * Translates the clock's temperature and humidity, which the device reports under the numeric keys
 * "4100" and "4102", to spec service 2 piids 1 and 2. Both readings are decoded from a raw string
 * by ValueFormat.getBleTempOrHumi, and every other pair or key goes to the parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class CgllcClockDove extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && (piid == 1 || piid == 2)) {
            // The value is cast to String, so a raw value of any other type throws
            // ClassCastException here.
            return ValueFormat.getBleTempOrHumi((String) value);
        }
        return super.decodeGetPropertyValue(siid, piid, value); // for property siid and piid.
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propId) throws IotException {
        switch (propId) {
            // Key "4100" maps to piid 1 and "4102" to piid 2, mirroring encodeGetPropertyParam
            // below.
            case "4100":
                return createSpecProperty(2, 1);
            case "4102":
                return createSpecProperty(2, 2);
        }
        return super.decodePropertyChangedInternal(propId); // for property propId.
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "4100";
            }
            if (piid == 2) {
                return "4102";
            }
        }
        return super.encodeGetPropertyParam(siid, piid); // for property siid and piid.
    }
}
