/*
 * Maps a single spec property, siid 2 piid 1, to the key "4100" for requests and change reports,
 * decoding its value with getBleTempOrHumi. Everything else is left to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class MiaomiaoceThermoT10 extends DefaultTranslatedDevice {
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "4100";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // The cast means the reply for this pair must be a String.
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.getBleTempOrHumi((String) value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // There is one key only, and any other key drops out of the switch to super.
        switch (key) {
            case "4100":
                return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(key);
    }

}
