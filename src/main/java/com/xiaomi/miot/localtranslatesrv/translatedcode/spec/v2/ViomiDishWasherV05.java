/*
 * Translates a dishwasher's power (2,1) and left_time (2,3) to and from spec pairs. Only power can
 * be written, as set_power with 1 or 0; all other pairs go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiDishWasherV05 extends DefaultTranslatedDevice {
    private static final String POWER = "power";
    private static final String LEFT_TIME = "left_time";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value)
            throws IotException {
        if (2 == siid) {
            if (piid == 1) {
                // Only a raw 1 means powered on; any other integer gives false.
                return 1 == ValueFormat.toInteger(value);
            } else if (piid == 3) {
                // Integer division by 60 drops the remainder, for example 150 becomes 2 and 59
                // becomes 0.
                return ValueFormat.toInteger(value) / 60;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }


    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case POWER:
                return createSpecProperty(2, 1);
            case LEFT_TIME:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 3) {
                return LEFT_TIME;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value,
                                    JSONObject request) throws IotException, JSONException {
        // Only power (2,1) is writable here; a write to left_time goes to the superclass.
        if (2 == siid && piid == 1) {
            // value must be a Boolean: any other type throws ClassCastException, and null throws
            // NullPointerException on unboxing.
            request.put("method", "set_power").put(
                    "params", new JSONArray().put((Boolean) value ? 1 : 0));
            return;
        }
        super.fillSetPropertyData(siid, piid, value, request);
    }
}
