/*
 * Maps another water heater's service 2 to device property names using piids 2, 3 and 5. Target
 * temperature (piid 2) can be written through "set_temp" and read, while water temperature (3) and
 * wash status (5) are only read here. All values are plain integers, and other piids (including 1
 * and 4) and other services go to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWaterHeaterE4 extends DefaultTranslatedDevice {
    private static final String TARGETTEMP = "targetTemp";
    private static final String WATERTEMP = "waterTemp";
    private static final String WASHSTATUS = "washStatus";

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        if (siid == 2) {
            // targetTemp
            if (piid == 2) {
                // The value is converted to an integer and sent as the only params element; no
                // range check is done here.
                json.put("method", "set_temp").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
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
            // targetTemp
            if (piid == 2) {
                // All three properties come back as integers with no scaling, so only the
                // piid-to-name mapping matters.
                return ValueFormat.toInteger(value);
                // waterTemp
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
                // washStatus
            } else if (piid == 5) {
                return ValueFormat.toInteger(value);
            }
        }
        // Reached for other services and for piids in service 2 other than 2, 3 and 5.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            // targetTemp
            if (piid == 2) {
                // The piids here differ from ViomiWaterHeaterE1 even though the names are the
                // same, so the tables of the two classes are not interchangeable.
                return TARGETTEMP;
                // waterTemp
            } else if (piid == 3) {
                return WATERTEMP;
                // washStatus
            } else if (piid == 5) {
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
        // Must pair each name with the same piid as encodeGetPropertyParam; a null param throws
        // NullPointerException from the String switch.
        switch (param) {
            case TARGETTEMP:
                return createSpecProperty(2, 2);
            case WATERTEMP:
                return createSpecProperty(2, 3);
            case WASHSTATUS:
                return createSpecProperty(2, 5);
        }
        return super.decodePropertyChangedInternal(param);
    }
}
