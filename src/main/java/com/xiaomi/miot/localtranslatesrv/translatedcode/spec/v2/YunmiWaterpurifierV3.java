/*
 * Maps a purifier's mode, its TDS readings and one filter's counters between (siid, piid) pairs
 * and device property names for reads: (2,1) "mode", (3,1)/(3,2) "tds_in"/"tds_out", and
 * (4,1)/(4,2) "f1_usedtime"/"f1_usedflow". decodeGetPropertyValue decodes the same pairs, mode
 * through MODES_CODE and the rest as integers. Pushed names are not overridden here and go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.HashMap;
import java.util.Map;

public class YunmiWaterpurifierV3 extends DefaultTranslatedDevice {

    private static final String TAG = "YunmiWaterpurifierV3";

    /**
     * Static and filled once, and used only to decode (2,1); "idle" gives 1 and "purifying" gives
     * 2.
     */
    private static final Map<String, Integer> MODES_CODE = new HashMap<>();

    static {
        MODES_CODE.put("idle", 1);
        MODES_CODE.put("purifying", 2);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rpcResponseValue) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                if (MODES_CODE.containsKey(rpcResponseValue)) {
                    return MODES_CODE.get(rpcResponseValue);
                } else {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, rpcResponseValue);
                }
            }
        } else if (siid == 3 || siid == 4) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, rpcResponseValue);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // An inner branch that does not match leaves the chain without returning and reaches the
        // single super call at the end.
        if (siid == 2) {
            if (piid == 1) {
                return "mode";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "tds_in";
            } else if (piid == 2) {
                return "tds_out";
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return "f1_usedtime";
            } else if (piid == 2) {
                return "f1_usedflow";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
