/*
 * Translates three siid 2 properties: piid 1, an on/off flag over the "bh_mode" key, piid 2, a
 * gear level, and piid 3, swing. Reads turn the device's mode and swing strings into booleans and
 * shift the gear index up by one; writes reverse both, so spec gear values stay one above the
 * device's. decodePropertyChangedInternal and encodeGetPropertyParam hold one key table in both
 * directions, and unmatched values or pairs go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeelinkVenFanVf1 extends DefaultTranslatedDevice {
    private static final String MODE = "bh_mode";
    private static final String GEARS = "gears";
    private static final String SWING = "swing_action";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Only these two exact strings map; any other mode string passes the remaining
                // piid checks without a match and reaches the superclass.
                if ("coolwind".equals(value)) {
                    return true;
                }
                if ("bh_off".equals(value)) {
                    return false;
                }
            }
            if (piid == 2) {
                // The device index is one lower than the spec gear, so a read of 0 decodes to 1.
                return ValueFormat.toInteger(value) + 1;
            }
            if (piid == 3) {
                if ("swing".equals(value)) {
                    return true;
                }
                // Both a stopped swing and a fixed angle read as false, so writing false
                // afterwards sends "stop" rather than keeping the angle.
                if ("stop".equals(value) || "angle".equals(value)) {
                    return false;
                }
            }
            if (piid == 4) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop) {
            case MODE:
                return createSpecProperty(2, 1);
            case GEARS:
                return createSpecProperty(2, 2);
            case SWING:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(prop);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2){
            if (piid == 1){
                return MODE;
            }
            if (piid == 2){
                return GEARS;
            }
            if (piid == 3){
                return SWING;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (siid == 2){
            if (piid == 1){
                data.put("method","set_bh_mode").put("params",new JSONArray().put((boolean)value ? "coolwind" : "bh_off"));
                return;
            }
            if (piid == 2){
                // Inverse of the read: spec gear 3 is sent as index 2.
                data.put("method","set_gears_idx").put("params",new JSONArray().put(ValueFormat.toInteger(value) - 1));
                return;
            }
            if (piid == 3){
                // true gives params ["swing", 0], false gives ["stop", 0].
                data.put("method","set_swing").put("params", new JSONArray().put((boolean)value ? "swing" : "stop").put(0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
