/*
 * Exposes one spec property, power at (2, 1), which the device names switchgear_state. Reads and
 * change reports map only that pair, and everything else, including any write, is handled by
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class AspTreadmillPbj extends DefaultTranslatedDevice {

    private static final String POWER = "switchgear_state";

    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        switch (name) {
            case POWER:
                return createSpecProperty(2, 1);
            default:
                return super.decodePropertyChangedInternal(name);
        }
    }

    /**
     * The device state is an integer, and only 1 decodes to true, so 0 or any other number gives
     * false.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object result) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                int value = ValueFormat.toInteger(result);
                return value == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, result);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
