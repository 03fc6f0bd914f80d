/*
 * Translates between (siid, piid) pairs and this purifier's named RPC properties: (2,1) is "mode",
 * and (3,1) and (3,2) are "tds_in" and "tds_out". encodeGetPropertyParam gives the name to request
 * for a pair. decodeGetPropertyValue converts the device's reply for that same pair.
 * decodePropertyChangedInternal maps a pushed name back to its pair. All three methods must agree
 * on the same table, so a new property needs an entry in each, and any pair or name not listed
 * here is handled by DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

public class YunmiWaterpuriLx8 extends DefaultTranslatedDevice {

    private static final String TAG = "YunmiWaterpuriLx8";

    /**
     * Turns the mode strings the device reports into the integer codes returned for (2,1). It is
     * filled once in the static block and only read after that.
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
                // The lookup uses the raw response object, so only a value equal to the String
                // "idle" or "purifying" matches; for example "purifying" decodes to 2, while a
                // number or another spelling goes to the exception branch.
                if (MODES_CODE.containsKey(rpcResponseValue)) {
                    return MODES_CODE.get(rpcResponseValue);
                } else {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, rpcResponseValue);
                }
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(rpcResponseValue);
            } else if (piid == 2) {
                return ValueFormat.toInteger(rpcResponseValue);
            }
        }
        // Reached for siid 2 with a piid other than 1, for siid 3 with other piids, and for every
        // other siid.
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
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        // Does the reverse of encodeGetPropertyParam, for example "tds_out" gives (3, 2); a null
        // name throws NullPointerException at the String switch.
        switch (name) {
            case "mode":
                return createSpecProperty(2, 1);
            case "tds_in":
                return createSpecProperty(3, 1);
            case "tds_out":
                return createSpecProperty(3, 2);
        }
        return super.decodePropertyChangedInternal(name);
    }
}
