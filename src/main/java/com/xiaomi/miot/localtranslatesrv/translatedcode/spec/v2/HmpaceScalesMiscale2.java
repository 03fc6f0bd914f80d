/*
 * Maps siid 2, piids 1 to 5 of the scale to device property names for reads, and converts the
 * returned values: member id and generated time to strings, weight and bmi to floats, age to an
 * integer. Any other pair goes to the superclass in both methods.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

public class HmpaceScalesMiscale2 extends DefaultTranslatedDevice {
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Both methods must keep the same piid numbering, because the name requested for a piid
        // decides which conversion its reply gets.
        if (siid == 2) {
            if (piid == 1) {
                return "memberId";
            } else if (piid == 2) {
                return "weight";
            } else if (piid == 3) {
                return "age";
            } else if (piid == 4) {
                return "bmi";
            } else if (piid == 5) {
                return "generatedTime";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toString(value);
            } else if (piid == 2 || piid == 4) {
                return ValueFormat.toFloat(value);
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
            } else if (piid == 5) {
                return ValueFormat.toString(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }
}
