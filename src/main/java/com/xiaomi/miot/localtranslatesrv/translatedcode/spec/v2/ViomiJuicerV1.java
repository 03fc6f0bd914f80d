/*
 * Read-only translation for two properties in service 2. The device's work_status is read as 2/1
 * and left_time as 2/2, and change reports map the same way. Writes and all other ids use
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class ViomiJuicerV1 extends DefaultTranslatedDevice {
    private static final String WORK_STATUS = "work_status";
    private static final String LEFT_TIME = "left_time";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object response) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Work status is shifted up by one; for example, 0 becomes 1.
                return ValueFormat.toInteger(response) + 1;
            } else if (piid == 2) {
                // Remaining time passes through unchanged, unlike ViomiJuicerV2, which divides it
                // by 60.
                return ValueFormat.toInteger(response);
            }
        }

        return super.decodeGetPropertyValue(siid, piid, response);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case WORK_STATUS:
                return createSpecProperty(2, 1);
            case LEFT_TIME:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return WORK_STATUS;
            } else if (piid == 2) {
                return LEFT_TIME;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }
}
