/*
 * Translates two read-only values of a cooker between spec ids and device property names, in both
 * directions: service 2 property 1 is work_status and service 2 property 2 is left_time. Any other
 * id or name is handed to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class ViomiHealth_potV1 extends DefaultTranslatedDevice {

    private static final String WORK_STATUS = "work_status";
    private static final String LEFT_TIME = "left_time";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // The device's work status is shifted up by one for the spec, so a device value of 0
            // is reported as 1.
            return ValueFormat.toInteger(value) + 1;
        } else if (siid == 2 && piid == 2) {
            return ValueFormat.toInteger(value);
        } else {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return WORK_STATUS;
        } else if (siid == 2 && piid == 2) {
            return LEFT_TIME;
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case WORK_STATUS:
                return createSpecProperty(2, 1);
            case LEFT_TIME:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }
}
