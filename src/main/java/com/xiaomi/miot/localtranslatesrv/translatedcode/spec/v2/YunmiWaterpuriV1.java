/*
 * Converts (siid, piid) pairs into device property names for reads and converts the returned
 * values: (2,1) is "mode", siid 3 holds "tds_in" and "tds_out", and siid 4 holds "f1_usedtime" and
 * "f1_usedflow". encodeGetPropertyParam picks the name and decodeGetPropertyValue handles the
 * reply for the same pair, mode through a string-to-code table and the rest as integers.
 * decodePropertyChangedInternal is not overridden, so pushed names are resolved only by
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.HashMap;
import java.util.Map;

public class YunmiWaterpuriV1 extends DefaultTranslatedDevice {

    private static final String TAG = "YunmiWaterpuriV1";

    /**
     * Read-only after the static block. Any mode string not in it makes decodeGetPropertyValue
     * throw PROPERTY_READ_ERROR instead of passing the raw value through.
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
                    // The exception detail carries siid, piid and the raw reply, so a mode string
                    // such as "washing" for (2,1) is reported as read, not mapped to any code.
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, rpcResponseValue);
                }
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(rpcResponseValue);
            } else if (piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toInteger(rpcResponseValue);
            } else if (piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        }
        // Also reached for siid 2 with any piid other than 1, because that branch handles only
        // piid 1.
        return super.decodeGetPropertyValue(siid, piid, rpcResponseValue);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "mode";
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "tds_in";
            } else if (piid == 2) {
                return "tds_out";
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return "f1_usedtime";
            } else if (piid == 2) {
                return "f1_usedflow";
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
