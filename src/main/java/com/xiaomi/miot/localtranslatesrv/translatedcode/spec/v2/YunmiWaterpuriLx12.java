/*
 * Translates between siid/piid pairs and the device's filter-usage and TDS property names in both
 * directions. For a read, encodeGetPropertyParam supplies the name to query and
 * decodeGetPropertyValue converts the reply to an integer. For a push,
 * decodePropertyChangedInternal turns the reported name back into its pair. All three methods
 * cover the same eight pairs, and anything else is passed up to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

/**
 * Reads and pushed changes put filters 1 to 3 on siid 2 to 4 and TDS on siid 5.
 */
public class YunmiWaterpuriLx12 extends DefaultTranslatedDevice {

    /**
     * Each name serves as the query string for a read and as the key matched for a push, so one
     * name must map to the same pair in both directions.
     */
    private static final String F1_USEDTIME = "f1_usedtime";
    private static final String F1_USEDFLOW = "f1_usedflow";
    private static final String F2_USEDTIME = "f2_usedtime";
    private static final String F2_USEDFLOW = "f2_usedflow";
    private static final String F3_USEDTIME = "f3_usedtime";
    private static final String F3_USEDFLOW = "f3_usedflow";
    private static final String TDS_IN = "tds_in";
    private static final String TDS_OUT = "tds_out";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Both branches give an integer for siid 2 to 5, piid 1 or 2.
        if ((siid == 2 || siid == 3 || siid == 4) && (piid == 1 || piid == 2)) {
            return ValueFormat.toInteger(value);
        }else  if ((siid == 5 ) && (piid == 1 || piid == 2)) {
            return ValueFormat.toInteger(value);
        }
        // Any other pair, such as siid 6 or siid 2 piid 3, is decoded by the parent.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Example: a pushed "f2_usedtime" returns siid 3 piid 1, the pair whose read queries
        // f2_usedtime; names not listed go to the parent.
        switch (property) {
            case F1_USEDTIME:
                return createSpecProperty(2, 1);
            case F1_USEDFLOW:
                return createSpecProperty(2, 2);
            case F2_USEDTIME:
                return createSpecProperty(3, 1);
            case F2_USEDFLOW:
                return createSpecProperty(3, 2);
            case F3_USEDTIME:
                return createSpecProperty(4, 1);
            case F3_USEDFLOW:
                return createSpecProperty(4, 2);
            case TDS_IN:
                return createSpecProperty(5, 1);
            case TDS_OUT:
                return createSpecProperty(5, 2);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Reverse of the switch above: siid 4 piid 2 yields "f3_usedflow", and siid 5 piid 1
        // yields "tds_in".
        if (siid == 2 && piid == 1) {
            return F1_USEDTIME;
        } else if (siid == 2 && piid == 2) {
            return F1_USEDFLOW;
        }else if (siid == 3 && piid == 1) {
            return F2_USEDTIME;
        } else if (siid == 3 && piid == 2) {
            return F2_USEDFLOW;
        }else if (siid == 4 && piid == 1) {
            return F3_USEDTIME;
        } else if (siid == 4 && piid == 2) {
            return F3_USEDFLOW;
        }else if (siid == 5 && piid == 1) {
            return TDS_IN;
        } else if (siid == 5 && piid == 2) {
            return TDS_OUT;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }


}
