/*
 * Maps a water heater's service 2 onto its device properties in its own order: piid 1 is
 * washStatus, 2 is targetTemp and 3 is waterTemp, all read as integers. encodeGetPropertyParam and
 * decodePropertyChangedInternal must keep this same order, since one maps ids to names and the
 * other maps names back. Only piid 2 can be set. Everything else goes to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWaterHeaterU2 extends DefaultTranslatedDevice {

    private static final String TARGETTEMP = "targetTemp";
    private static final String WATERTEMP = "waterTemp";
    private static final String WASHSTATUS = "washStatus";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object val) throws IotException {
        if (siid == 2) {
            if(piid == 1 || piid == 2 || piid == 3) {
                return ValueFormat.toInteger(val);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, val);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return WASHSTATUS;
            } else if (piid == 2) {
                return TARGETTEMP;
            } else if (piid == 3) {
                return WATERTEMP;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String s) throws IotException {
        // A null name throws NullPointerException here before any case is tried.
        switch (s) {
            case WASHSTATUS:
                return createSpecProperty(2, 1);
            case TARGETTEMP:
                return createSpecProperty(2, 2);
            case WATERTEMP:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(s);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object val, JSONObject json) throws IotException, JSONException {
        if(siid == 2) {
            // Target temperature is piid 2 in this class, not 1. A value of 50 gives
            // {"method":"set_temp","params":[50]}.
            if (piid == 2) {
                json.put("method", "set_temp").put("params", new JSONArray().put(ValueFormat.toInteger(val)));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, val, json);
    }
}
