/*
 * Maps a water heater's service 2 to device property names. Target temperature (piid 1) can be
 * written through "set_temp" and read, while water temperature (piid 2) and wash status (piid 3)
 * are only read here. Reads, writes and pushed changes all carry plain integers, and any other id
 * goes to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWaterHeaterE1 extends DefaultTranslatedDevice {
    private static final String TARGETTEMP = "targetTemp";
    private static final String WATERTEMP = "waterTemp";
    private static final String WASHSTATUS = "washStatus";

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        if (siid == 2) {
            // targetTemp
            if (piid == 1) {
                // The value is converted to an integer and sent as the only element of params; no
                // range check is done here.
                json.put("method", "set_temp").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
            } else {
                // Piids other than 1 in service 2 are not writable here and go to the parent.
                super.fillSetPropertyData(siid, piid, value, json);
            }
        } else {
            super.fillSetPropertyData(siid, piid, value, json);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            // targetTemp
            if (piid == 1) {
                // All three properties come back as integers with no scaling or offset, so only
                // the name mapping matters.
                return ValueFormat.toInteger(value);
                // waterTemp
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
                // washStatus
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
            }
        }
        // Reached for other services and for piids in service 2 outside 1–3.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            // targetTemp
            if (piid == 1) {
                // These names, with the same piids, appear again in decodePropertyChangedInternal;
                // the two tables must be edited together.
                return TARGETTEMP;
                // waterTemp
            } else if (piid == 2) {
                return WATERTEMP;
                // washStatus
            } else if (piid == 3) {
                return WASHSTATUS;
            } else {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // A null param makes the String switch throw NullPointerException; unknown names go to the
        // parent.
        switch (param) {
            case TARGETTEMP:
                return createSpecProperty(2, 1);
            case WATERTEMP:
                return createSpecProperty(2, 2);
            case WASHSTATUS:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(param);
    }
}
