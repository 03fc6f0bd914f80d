/*
 * Exposes two read-only properties of service 2, queried as "status" and "level" and mapped back
 * to the same pairs when the device pushes changes. The level is shifted by one on the way in,
 * while the status is passed through as an integer. Writes and every unlisted pair go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

@SuppressWarnings("unused")
public class MsjFWasherM1 extends DefaultTranslatedDevice {

    /**
     * Lower-case constants, used as switch labels when matching pushed property names.
     */
    public static final String status = "status";
    public static final String level = "level";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) return status;
            else if (piid == 2) return level;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                // The device level counts from zero: a reply of 0 becomes 1 and 2 becomes 3. The
                // status above is not shifted.
                return ValueFormat.toInteger(value) + 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        // Switching on a String throws NullPointerException for a null name.
        switch (prop) {
            case status:
                return super.createSpecProperty(2, 1);
            case level:
                return super.createSpecProperty(2, 2);
        }
        return super.decodePropertyChangedInternal(prop);
    }
}
