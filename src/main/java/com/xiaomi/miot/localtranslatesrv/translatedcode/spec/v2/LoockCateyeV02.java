/*
 * Maps spec service 3 property 1 to the device property named electricity in all three directions:
 * change reports, read requests and read results. Read results are converted to an integer. Any
 * other name or pair falls back to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LoockCateyeV02 extends DefaultTranslatedDevice {
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        if ("electricity".equals(key)) {
            return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 3 && piid == 1) {
            return ValueFormat.toInteger(value);
        } else {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 3 && piid == 1) {
            return "electricity";
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }
}
