/*
 * Maps four named properties of another dishwasher to spec addresses and back, and converts their
 * values in both directions. Reads go through encodeGetPropertyParam and then
 * decodeGetPropertyValue, change reports through decodePropertyChangedInternal, and writes through
 * fillSetPropertyData. Anything not matched here falls through to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiDishwasherV01 extends DefaultTranslatedDevice {
    private static final String POWER = "power";
    private static final String PROGRAM = "program";
    private static final String CHILD_LOCK = "child_lock";
    private static final String LEFT_TIME = "left_time";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // The piid layout differs from ViomiDishwasherM02: program is 2.2 and remaining time is
        // 2.3, and there is no wash status.
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return POWER;
                case 2:
                    return PROGRAM;
                case 3:
                    return LEFT_TIME;
            }
        } else if (siid == 3 && piid == 1) {
            return CHILD_LOCK;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String miotProperty) throws IotException {
        // Inverse of encodeGetPropertyParam, so every name maps back to the address it is encoded
        // from, for example "left_time" to 2.3.
        switch (miotProperty) {
            case POWER:
                return createSpecProperty(2, 1);
            case PROGRAM:
                return createSpecProperty(2, 2);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
            case LEFT_TIME:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(miotProperty);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // Power and child lock read true only for exactly 1.
                    return ValueFormat.toInteger(value) == 1;
                case 2:
                    return ValueFormat.toInteger(value);
                case 3:
                    // Integer division by 60 truncates, so a raw 150 becomes 2 and anything below
                    // 60 becomes 0.
                    return ValueFormat.toInteger(value) / 60;
            }
        } else if (siid == 3 && piid == 1) {
            return ValueFormat.toInteger(value) == 1;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jsonObject) throws IotException, JSONException {
        // Remaining time (2.3) has no setter here, so a write to it goes to the superclass.
        if (siid == 2) {
            switch (piid) {
                case 1:
                    jsonObject.put("method", "set_power")
                            .put("params", new JSONArray().put((Boolean) value ? 1 : 0));
                    return;
                case 2:
                    jsonObject.put("method", "set_program")
                            .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    return;
            }
        } else if (siid == 3 && piid == 1) {
            jsonObject.put("method", "set_child_lock")
                    .put("params", new JSONArray().put((Boolean) value ? 1 : 0));
            return;
        }
        // JSONException from put is declared on this method and passes straight to the caller.
        super.fillSetPropertyData(siid, piid, value, jsonObject);
    }
}
