/*
 * Maps a water heater's service 2 piids 1 to 4 onto targetTemp, waterTemp and washStatus. piids 3
 * and 4 both query washStatus and decode it as an integer or as a boolean. Change reports map each
 * name back to piids 1 to 3. Sets of piid 1 and piid 4 become set_temp and set_power calls.
 * Unhandled cases go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWaterheaterU3 extends DefaultTranslatedDevice {

    /**
     * These name constants are public, unlike in the other heaters, so code outside this class can
     * read them.
     */
    public static final String targetTemp = "targetTemp";
    public static final String waterTemp = "waterTemp";
    public static final String washStatus = "washStatus";
    public static final String isPreHeatNow = "isPreHeatNow";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object val) throws IotException {
        // Only piids 1 to 4 of service 2 are decoded here.
        if (siid == 2) switch (piid) {
            case 1:
            case 2:
            case 3:
                return ValueFormat.toInteger(val);
            case 4:
                // Only 0 counts as false. Any other value, including 2, gives true.
                return ValueFormat.toInteger(val) != 0;
        }

        return super.decodeGetPropertyValue(siid, piid, val);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return targetTemp;
            } else if (piid == 2) {
                return waterTemp;
            } else if (piid == 3 || piid == 4) {
                return washStatus;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String s) throws IotException {
        switch (s) {
            case targetTemp:
                return createSpecProperty(2, 1);
            case waterTemp:
                return createSpecProperty(2, 2);
            // A washStatus change reports only as piid 3. A null name throws NullPointerException
            // in this string switch.
            case washStatus:
                return createSpecProperty(2, 3);
        }

        return super.decodePropertyChangedInternal(s);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object val, JSONObject json) throws IotException, JSONException {
        // Only piid is checked here, not siid, so piid 1 or 4 of any service produces these calls.
        // Every other piid goes to the superclass.
        switch (piid) {
            case 1:
                json.put("method", "set_temp").put("params", new JSONArray().put(ValueFormat.toInteger(val)));
                break;
            case 4:
                // true sends params [1] and false sends [0].
                json.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(val) ? 1 : 0));
                break;
            default:
                super.fillSetPropertyData(siid, piid, val, json);
                break;
        }
    }
}
