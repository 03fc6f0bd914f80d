/*
 * Translates an oven's service 2. Status (2/1), remaining time (2/3), work time (2/4) and
 * temperature (2/5) are read and reported under device names. 2/2 is write-only and becomes a
 * setBootUp or setTurnOff call with no parameters. Other ids go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiOvenSo1 extends DefaultTranslatedDevice {

    public static final String STATUS = "status";
    public static final String LEFTTIME = "leftTime";
    public static final String WORKTIME = "workTime";
    public static final String TEMP = "temp";


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object response) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Status is shifted up by one; for example, 0 becomes 1.
                return ValueFormat.toInteger(response) + 1;
            } else if ((piid == 3) || (piid == 4) || (piid == 5)) {
                // Times and temperature pass through as integers.
                return ValueFormat.toInteger(response);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, response);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // Each name resolves to the same siid/piid that encodeGetPropertyParam returns it for.
        switch (param) {
            case STATUS:
                return createSpecProperty(2, 1);
            case TEMP:
                return createSpecProperty(2, 5);
            case WORKTIME:
                return createSpecProperty(2, 4);
            case LEFTTIME:
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return STATUS;
            } else if (piid == 3) {
                return LEFTTIME;
            } else if (piid == 4) {
                return WORKTIME;
            } else if (piid == 5){
                return TEMP;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject payload) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 2) {
                // The chosen method carries the on or off state, so params is an empty array
                // either way.
                if (ValueFormat.toBoolean(value)) {
                    payload.put("method", "setBootUp")
                            .put("params", new JSONArray());
                } else {
                    payload.put("method", "setTurnOff")
                            .put("params", new JSONArray());
                }
            } else {
                // Other piids of service 2, and other services below, fall to the superclass.
                super.fillSetPropertyData(siid, piid, value, payload);
            }
        } else {
            super.fillSetPropertyData(siid, piid, value, payload);
        }
    }
}
