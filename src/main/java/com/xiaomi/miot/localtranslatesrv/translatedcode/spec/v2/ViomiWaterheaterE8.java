/*
 * Maps a water heater's service 2 piids 2, 3, 5, 6 and 7 onto the device's targetTemp, waterTemp,
 * modeType and washStatus properties. piids 6 and 7 both read washStatus. Readings are decoded as
 * floats, integers or a boolean by piid. Sets of piids 2, 5 and 6 become set_temp, set_mode and
 * set_power calls. encodeGetPropertyParam and decodePropertyChangedInternal share the name
 * constants and keep the same pairs in opposite directions. Other ids and names go to the
 * superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiWaterheaterE8 extends DefaultTranslatedDevice {

    private static final String TARGETTEMP = "targetTemp";
    private static final String WATERTEMP = "waterTemp";
    private static final String MODE = "modeType";
    private static final String WASHSTATUS = "washStatus";
    private static final String WATEROUTAGE = "waterOutage";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object val) throws IotException {
        if (siid == 2) {
            if (piid == 2) {
                // Temperatures come back as floats, though set_temp sends its value through
                // toInteger.
                return ValueFormat.toFloat(val);
            } else if (piid == 3) {
                return ValueFormat.toFloat(val);
            } else if (piid == 5) {
                // The mode is read as a plain integer and written back unchanged by set_mode.
                return ValueFormat.toInteger(val);
            } else if (piid == 6) {
                // Only 0 counts as false. Any other value, including 2, gives true.
                return ValueFormat.toInteger(val) != 0;
            } else if (piid == 7) {
                return ValueFormat.toInteger(val);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, val);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 2) {
                return TARGETTEMP;
            } else if (piid == 3) {
                return WATERTEMP;
            } else if (piid == 5) {
                return MODE;
            }else if(piid == 6 || piid == 7) {
                return WASHSTATUS;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String s) throws IotException {
        switch (s) {
            case TARGETTEMP:
                return createSpecProperty(2, 2);
            case WATERTEMP:
                return createSpecProperty(2, 3);
            case MODE:
                return createSpecProperty(2, 5);
            // washStatus changes map only to piid 7. A null name throws NullPointerException in
            // this string switch.
            case WASHSTATUS:
                return createSpecProperty(2, 7);
        }
        return super.decodePropertyChangedInternal(s);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object val, JSONObject json) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 2) {
                // A target of 50 gives {"method":"set_temp","params":[50]}.
                json.put("method", "set_temp").put("params", new JSONArray().put(ValueFormat.toInteger(val)));
                return;
            } else if (piid == 5) {
                json.put("method", "set_mode").put("params", new JSONArray().put(ValueFormat.toInteger(val)));
                return;
            } else if (piid == 6) {
                // true sends [1] and false sends [0], e.g. {"method":"set_power","params":[0]}.
                json.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(val) ? 1 : 0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, val, json);
    }
}
