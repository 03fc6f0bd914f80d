/*
 * Translates between this device's named properties and numeric siid/piid pairs. The properties
 * are used time and used flow for three filters, plus two TDS readings. A read calls
 * encodeGetPropertyParam to get the name to query, then decodeGetPropertyValue to turn the answer
 * into an integer. A pushed change goes through decodePropertyChangedInternal, which maps the name
 * back to its pair. The same eight pairs, siid 2 to 5 with piid 1 or 2, appear in all three
 * methods and must stay in step, while any other pair or name is handed to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

public class YunmiWaterPurLx11 extends DefaultTranslatedDevice {

    /**
     * Each name is both the string queried on a read and the key matched on a push, so a rename
     * must be made in both directions.
     */
    private static final String F1_USEDTIME = "f1_usedtime";
    private static final String F1_USEDFLOW = "f1_usedflow";
    private static final String F2_USEDTIME = "f2_usedtime";
    private static final String F2_USEDFLOW = "f2_usedflow";
    private static final String F3_USEDTIME = "f3_usedtime";
    private static final String F3_USEDFLOW = "f3_usedflow";
    private static final String TDS_IN = "tds_in";
    private static final String TDS_OUT = "tds_out";

    /**
     * Static table from mode text to code, filled once when the class loads: idle gives 1 and
     * purifying gives 2.
     */
    private static final Map<String, Integer> MODES_CODE = new HashMap<>();
    static {
        MODES_CODE.put("idle", 1);
        MODES_CODE.put("purifying", 2);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Every value of the eight filter and TDS pairs comes back through ValueFormat.toInteger;
        // for example siid 3 piid 2, read as f2_usedflow, is converted here.
        if ((siid == 2 || siid == 3 || siid == 4 || siid == 5) && (piid == 1 || piid == 2)) {
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Each case mirrors a branch of encodeGetPropertyParam, so a pushed "tds_out" lands on
        // siid 5 piid 2, the same pair a read of tds_out uses.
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
        // Checked in siid order: siid 2 to 4 give used time on piid 1 and used flow on piid 2 for
        // f1 to f3, and siid 5 gives tds_in and tds_out.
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
