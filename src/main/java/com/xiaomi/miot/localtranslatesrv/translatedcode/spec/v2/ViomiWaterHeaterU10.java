/*
 * Translates a water heater's service 2 properties to and from the device's named properties.
 * Reads of piids 1 to 3 come back as integers and piid 4 as a boolean. Sets of piids 1 and 4
 * become set_temp and set_power calls. encodeGetPropertyParam maps ids to names and
 * decodePropertyChangedInternal maps names back, using the same constants, so any pair changed in
 * one must change in the other. Ids and names not handled here go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWaterHeaterU10 extends DefaultTranslatedDevice {

    private static final String TARGETTEMP = "targetTemp";
    private static final String WATERTEMP = "waterTemp";
    private static final String WASHSTATUS = "washStatus";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object val) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(val);
            }
            if (piid == 2) {
                return ValueFormat.toInteger(val);
            }
            if (piid == 3) {
                return ValueFormat.toInteger(val);
            }
            if (piid == 4) {
                // 0 reads as false and any other integer as true, so 2 also gives true.
                return ValueFormat.toInteger(val) == 0 ? false : true;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, val);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return TARGETTEMP;
            } else if (piid == 2) {
                return WATERTEMP;
            } else if (piid == 3 || piid == 4) {
                return WASHSTATUS;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String s) throws IotException {
        // A null name makes this string switch throw NullPointerException. A washStatus change
        // reports only as piid 3.
        switch (s) {
            case TARGETTEMP:
                return createSpecProperty(2, 1);
            case WATERTEMP:
                return createSpecProperty(2, 2);
            case WASHSTATUS:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(s);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object val, JSONObject json) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                json.put("method", "set_temp").put("params", new JSONArray().put(ValueFormat.toInteger(val)));
                return;
            } else if (piid == 4) {
                // true sends params [1] and false sends [0], e.g.
                // {"method":"set_power","params":[1]}.
                json.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(val) ? 1 : 0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, val, json);
    }
}
