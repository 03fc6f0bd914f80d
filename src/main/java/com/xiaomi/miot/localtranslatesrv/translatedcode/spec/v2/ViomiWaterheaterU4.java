/*
 * Maps a water heater's service 2 piids 1 to 3 onto targetTemp, waterTemp and washStatus, all read
 * as integers. Only piid 1 can be set, and it becomes a set_temp call. encodeGetPropertyParam and
 * decodePropertyChangedInternal share the name constants and keep the same three pairs in opposite
 * directions, so they must change together. Ids and names not handled here go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWaterheaterU4 extends DefaultTranslatedDevice {

    private static final String TARGETTEMP = "targetTemp";
    private static final String WATERTEMP = "waterTemp";
    private static final String WASHSTATUS = "washStatus";


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object val) throws IotException {
        // Other piids of service 2, and every other service, are decoded by the superclass.
        if (siid == 2) {
            if(piid == 1) {
                return ValueFormat.toInteger(val);
            } else if (piid == 2) {
                return ValueFormat.toInteger(val);
            } else if (piid == 3) {
                return ValueFormat.toInteger(val);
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
            }else if(piid == 3) {
                return WASHSTATUS;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String s) throws IotException {
        // A null name throws NullPointerException before any case is tried.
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
                // A target of 45 gives {"method":"set_temp","params":[45]}. Other piids, including
                // 2 and 3, are passed to the superclass.
                json.put("method", "set_temp").put("params", new JSONArray().put(ValueFormat.toInteger(val)));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, val, json);
    }
}
