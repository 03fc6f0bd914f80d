/*
 * Maps a device with a text mode, two TDS readings and one filter's usage between named properties
 * and siid/piid pairs. encodeGetPropertyParam picks the name to query for a pair, and
 * decodeGetPropertyValue converts the answer. The mode is translated through MODES_CODE, and the
 * other values are converted to integers. decodePropertyChangedInternal maps pushed names back to
 * pairs, and anything unmatched goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

public class YunmiWaterpuriLx10 extends DefaultTranslatedDevice {
    /**
     * Tag attached to the read error thrown when the device reports a mode not in MODES_CODE.
     */
    private static final String TAG = "YunmiWaterpuriLx10";

    private final String MODE = "mode";
    private final String TDS_IN = "tds_in";
    private final String TDS_OUT = "tds_out";
    private static final String F1_USEDTIME = "f1_usedtime";
    private static final String F1_USEDFLOW = "f1_usedflow";


    /**
     * Mode text to numeric code; text outside these two keys makes a mode read fail rather than
     * return null.
     */
    private static final Map<String, Integer> MODES_CODE = new HashMap<>();
    static {
        MODES_CODE.put("idle", 1);
        MODES_CODE.put("purifying", 2);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // siid 2 piid 1 is the mode; siid 2 with any other piid leaves this block and reaches the
        // integer check below, so siid 2 piid 2 is read as an integer.
        if (siid == 2) {
            if (piid == 1) {
                // containsKey is false for null or for a value that is not one of the two strings,
                // so such values also throw here.
                if (!MODES_CODE.containsKey(value)) {
                    throw IotException.PROPERTY_READ_ERROR
                            .detail(TAG, "read property siid {0} piid {1} return unknown value {2}",
                                    siid, piid, value);
                }
                return MODES_CODE.get(value);
            }
        } else if (siid != 3 && siid != 4) {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
        // Reached for siid 3 or 4, or siid 2 with a piid other than 1; for example siid 4 piid 2,
        // the f1_usedflow value, becomes an integer.
        if (piid == 1 || piid == 2 ) {
            return ValueFormat.toInteger(value);
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return MODE;
        }
        // siid 2 with piid 2 also resolves to the TDS outlet property
        if (siid == 2 || siid == 3) {
            if ( piid == 1) {
                return TDS_IN;
            } else if (piid == 2) {
                return TDS_OUT;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return F1_USEDTIME;
            } else if (piid == 2) {
                return F1_USEDFLOW;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Pushed names place the TDS pair on siid 3 and filter usage on siid 4; for example
        // "f1_usedtime" gives siid 4 piid 1, matching the siid 4 branch of encodeGetPropertyParam.
        switch (property) {
            case MODE:
                return createSpecProperty(2, 1);
            case TDS_IN:
                return createSpecProperty(3, 1);
            case TDS_OUT:
                return createSpecProperty(3, 2);
            case F1_USEDTIME:
                return createSpecProperty(4, 1);
            case F1_USEDFLOW:
                return createSpecProperty(4, 2);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }
}
