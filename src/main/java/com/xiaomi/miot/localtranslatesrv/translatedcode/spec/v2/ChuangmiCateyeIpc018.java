/*
 * Exposes the cat-eye camera's battery level as spec service 2 piid 1, backed by the device
 * property "battery" and parsed as an integer. A pushed "battery" change maps to the same pair,
 * and all other pairs and names go to the parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;


public class ChuangmiCateyeIpc018 extends DefaultTranslatedDevice {

    private static final String TAG = "ChuangmiCateyeIpc018";
    private final String BATTERY  = "battery";
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        //retrun the battery level;
        if (siid == 2 && piid == 1) {
            // The raw battery value is converted by ValueFormat.toInteger and returned as the
            // level.
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propId) throws IotException {
        // Only the exact name "battery" matches; any other name goes to the parent.
        if (propId.equals(BATTERY)) {
            return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(propId);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return BATTERY;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
