/*
 * Maps a water heater's service 2 piids 1 to 4 one to one onto targetTemp, waterTemp, washStatus
 * and isPreHeatNow. Each device property therefore has its own piid for reads and change reports,
 * and piids 1 and 4 can also be set. encodeGetPropertyParam and decodePropertyChangedInternal must
 * keep the same four pairs in opposite directions. Ids and names not handled here go to the
 * superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWaterHeaterU8 extends DefaultTranslatedDevice {

    private static final String TARGETTEMP = "targetTemp";
    private static final String WATERTEMP = "waterTemp";
    private static final String WASHSTATUS = "washStatus";
    private static final String ISPREHEATNOW = "isPreHeatNow";


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object val) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(val);
            } else if (piid == 2) {
                return ValueFormat.toInteger(val);
            } else if (piid == 3) {
                return ValueFormat.toInteger(val);
            } else if (piid == 4) {
                // Only 1 reads as true. 0, 2 or any other integer reads as false, which differs
                // from the heaters that test against 0.
                return ValueFormat.toInteger(val) == 1 ? true : false;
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
            } else if (piid == 3) {
                return WASHSTATUS;
            } else if (piid == 4) {
                return ISPREHEATNOW;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String s) throws IotException {
        switch (s) {
            case TARGETTEMP:
                return createSpecProperty(2, 1);
            case WATERTEMP:
                return createSpecProperty(2, 2);
            case WASHSTATUS:
                return createSpecProperty(2, 3);
            // Each of the four names maps back to its own piid, so a preheat change reports as
            // piid 4. A null name throws NullPointerException.
            case ISPREHEATNOW:
                return createSpecProperty(2, 4);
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
                // Preheat is sent as set_preheat_now with [1] for true and [0] for false, e.g.
                // {"method":"set_preheat_now","params":[1]}.
                json.put("method", "set_preheat_now").put("params", new JSONArray().put(ValueFormat.toBoolean(val) == true ? 1 : 0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, val, json);
    }
}
