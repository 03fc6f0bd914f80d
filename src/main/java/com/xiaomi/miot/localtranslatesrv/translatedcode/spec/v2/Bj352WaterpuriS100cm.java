/*
 * Maps a water purifier's named readings to spec properties: raw and finished water TDS on service
 * 2, and the remaining-life percent and days of the first and second filter on services 3 and 4.
 * Reads are converted to integers, and the two lookup methods mirror each other. Writes are left
 * to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class Bj352WaterpuriS100cm extends DefaultTranslatedDevice {

    private static final String TAG = "Bj352WaterpuriS100cm";

    private static final String RAWWATERTDS = "RawWaterTDS";
    private static final String FINISHEDWATERTDS = "FinishedWaterTDS";

    private static final String FILTERLIFETIMEPERCENT1 = "FilterLifeTimePercent_1";
    private static final String FILTERLIFETIMEDAYS1 = "FilterLifeTimeDays_1";
    private static final String FILTERLIFETIMEPERCENT2 = "FilterLifeTimePercent_2";
    private static final String FILTERLIFETIMEDAYS2 = "FilterLifeTimeDays_2";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Any piid under services 2, 3 or 4 is converted to an integer, including piids with no
        // mapped key below, so such values never reach the parent.
        if (siid == 2 || siid == 3 || siid == 4) {
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid ,value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyKey) throws IotException {
        // Each key maps to a (siid, piid) pair that encodeGetPropertyParam returns in reverse, for
        // example "FilterLifeTimeDays_2" gives (4, 2).
        switch (propertyKey) {
            case RAWWATERTDS :          return createSpecProperty(2 , 1);
            case FINISHEDWATERTDS :     return createSpecProperty(2 , 2);
            case FILTERLIFETIMEPERCENT1 :return createSpecProperty(3 , 1);
            case FILTERLIFETIMEDAYS1 :  return createSpecProperty(3 , 2);
            case FILTERLIFETIMEPERCENT2 :return createSpecProperty(4 , 1);
            case FILTERLIFETIMEDAYS2 :  return createSpecProperty(4 , 2);
        }
        return super.decodePropertyChangedInternal(propertyKey);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Within services 2 to 4, an unmapped piid returns from the default branch and never
        // reaches the final super call, which serves other services only.
        if (siid == 2) {
            switch (piid) {
                case 1 :
                    return RAWWATERTDS;
                case 2 :
                    return FINISHEDWATERTDS;
                default:
                    return super.encodeSubscribePropertyParam(siid , piid);
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1 :
                    return FILTERLIFETIMEPERCENT1;
                case 2 :
                    return FILTERLIFETIMEDAYS1;
                default:
                    return super.encodeSubscribePropertyParam(siid , piid);
            }
        } else if (siid == 4) {
            switch (piid) {
                case 1 :
                    return FILTERLIFETIMEPERCENT2;
                case 2 :
                    return FILTERLIFETIMEDAYS2;
                default:
                    return super.encodeSubscribePropertyParam(siid , piid);
            }
        }
        return super.encodeGetPropertyParam(siid , piid);
    }
}
