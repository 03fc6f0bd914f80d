/*
 * Maps (siid, piid) pairs to device property names and back for a purifier that reports a mode, a
 * filter's used time and flow, and inlet and outlet TDS. (2,1) is "mode", siid 3 holds the f1
 * filter counters, and siid 4 holds "tds_in" and "tds_out". decodeGetPropertyValue converts
 * replies for those pairs, the mode through MODES_CODE and the counters to integers.
 * encodeGetPropertyParam and decodePropertyChangedInternal are inverse tables built from the same
 * constants, and whatever they do not list is passed to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

public class YunmiWaterpuriX2 extends DefaultTranslatedDevice {

    private static final String TAG = "YunmiWaterpuriX2";

    private static final String MODE = "mode";
    private static final String F1_USEDTIME = "f1_usedtime";
    private static final String F1_USEDFLOW = "f1_usedflow";

    private static final String TDS_IN = "tds_in";
    private static final String TDS_OUT = "tds_out";

    /**
     * Filled in the static initializer before any instance exists, and read only by
     * decodeGetPropertyValue for (2,1).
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
                // A reply that is not exactly "idle" or "purifying" produces no code and leads to
                // PROPERTY_READ_ERROR with siid, piid and the value in its detail.
                if (MODES_CODE.containsKey(rpcResponseValue)) {
                    return MODES_CODE.get(rpcResponseValue);
                } else {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, rpcResponseValue);
                }
            }
        } else if (siid == 3) {
            // A piid other than 1 or 2 under siid 3 or 4 leaves the branch without returning and
            // reaches the super call below.
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        } else if (siid == 4) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, rpcResponseValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        // Pushed names resolve to the same pairs that encodeGetPropertyParam produces, for example
        // "f1_usedtime" to (3,1); a null name throws NullPointerException at the String switch.
        switch (name) {
            case MODE:
                return createSpecProperty(2, 1);
            case F1_USEDTIME:
                return createSpecProperty(3, 1);
            case F1_USEDFLOW:
                return createSpecProperty(3, 2);
            case TDS_IN:
                return createSpecProperty(4, 1);
            case TDS_OUT:
                return createSpecProperty(4, 2);
        }

        return super.decodePropertyChangedInternal(name);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return MODE;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return F1_USEDTIME;
            } else if (piid == 2) {
                return F1_USEDFLOW;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return TDS_IN;
            } else if (piid == 2) {
                return TDS_OUT;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }
}
