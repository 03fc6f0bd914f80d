/*
 * Translates (siid, piid) pairs into device property names for reads and decodes the replies for a
 * purifier with a mode, filter counters and TDS readings. decodeGetPropertyValue turns (2,1) into
 * a mode code through MODES_CODE, and turns piids 1 and 2 of siids 2, 3 and 4 into integers.
 * encodeGetPropertyParam checks three blocks in order and returns from the first that matches. For
 * example, (2,2) returns "f1_usedflow" from the second block, (3,1) returns "f1_usedtime", and
 * (4,1) reaches the third block and returns "tds_in". decodePropertyChangedInternal is not
 * overridden, so pushed names go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.HashMap;
import java.util.Map;

public class YunmiWaterpurifierV2 extends DefaultTranslatedDevice {

    private static final String TAG = "YunmiWaterpurifierV2";

    /**
     * Read only by encodeGetPropertyParam as the property names returned for a pair.
     */
    private final String MODE = "mode";
    private final String F1_USE_TIME = "f1_usedtime";
    private final String F1_USE_FLOW = "f1_usedflow";
    private final String TDS_IN = "tds_in";
    private final String TDS_OUT = "tds_out";


    private static final Map<String, Integer> MODES_CODE = new HashMap<>();

    static {
        MODES_CODE.put("idle", 1);
        MODES_CODE.put("purifying", 2);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rpcResponseValue) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // A mode outside the table throws, so for (2,1) the integer conversion further
                // down is never attempted.
                if (MODES_CODE.containsKey(rpcResponseValue)) {
                    return MODES_CODE.get(rpcResponseValue);
                } else {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, rpcResponseValue);
                }
            }
        }
        // siid 2 with any other piid is decoded like siid 3 and 4
        if (siid == 2 || siid == 3 || siid == 4) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        }
        // Reached for piids other than 1 or 2, and for any siid outside 2 to 4.
        return super.decodeGetPropertyValue(siid, piid, rpcResponseValue);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return MODE;
            }
        }
        // siid 2 falls through to the filter mapping, siid 2 and 3 to the TDS mapping
        if (siid == 2 || siid == 3) {
            if (piid == 1) {
                return F1_USE_TIME;
            } else if (piid == 2) {
                return F1_USE_FLOW;
            }
        }
        // Only siid 4 gets here with piid 1 or 2, because the earlier blocks have already returned
        // for siids 2 and 3.
        if (siid == 2 || siid == 3 || siid == 4) {
            if (piid == 1) {
                return TDS_IN;
            } else if (piid == 2) {
                return TDS_OUT;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
