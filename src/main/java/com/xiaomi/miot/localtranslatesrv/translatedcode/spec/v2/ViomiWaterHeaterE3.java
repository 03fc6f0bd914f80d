/*
 * Maps a water heater's service 2 to device property names: piid 1 reads "waterTemp", piid 2 reads
 * "washStatus" and piid 3 reads "hotWater". Piid 2 is the only property writable here. It is a
 * boolean on the spec side and an integer on the device side, written through "set_power" as 1 or
 * 0 and decoded as true for any non-zero value. Other ids go to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWaterHeaterE3 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiWaterHeaterE3";

    private static final String WATERTEMP = "waterTemp";
    private static final String HOTWATER = "hotWater";
    private static final String WASHSTATUS = "washStatus";

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        if (siid == 2) {
            // washStatus
            if (piid == 2) {
                // Writes for this piid use the device method "set_power", while reads use the
                // "washStatus" name; true is sent as 1 and false as 0.
                json.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
            } else {
                super.fillSetPropertyData(siid, piid, value, json);
            }
        } else {
            super.fillSetPropertyData(siid, piid, value, json);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            // waterTemp
            if (piid == 1) {
                return ValueFormat.toInteger(value);
                // washStatus
            } else if (piid == 2) {
                // Any non-zero integer decodes as true, so a raw 2 also reads as true; only 0
                // gives false.
                return ValueFormat.toInteger(value) != 0;
                // hotWater
            } else if (piid == 3) {
                // Passed through as an integer with no conversion.
                return ValueFormat.toInteger(value);
            }
        }
        // Reached for other services and for piids in service 2 outside 1–3.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            // waterTemp
            if (piid == 1) {
                // These names, with the same piids, appear again in decodePropertyChangedInternal;
                // keep the two tables in step.
                return WATERTEMP;
                // washStatus
            } else if (piid == 2) {
                return WASHSTATUS;
                // hotWater
            } else if (piid == 3) {
                return HOTWATER;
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
            case WATERTEMP:
                return createSpecProperty(2, 1);
            case WASHSTATUS:
                return createSpecProperty(2, 2);
            case HOTWATER:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(param);
    }
}
