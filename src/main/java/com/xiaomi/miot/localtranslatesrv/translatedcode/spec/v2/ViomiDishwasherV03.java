/*
 * Handles a dishwasher that exposes only program, remaining time and child lock, mapping each to
 * its spec address and converting values on reads and writes. Piid 1 of service 2 has no case
 * here, so every method passes it to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiDishwasherV03 extends DefaultTranslatedDevice {
    private static final String POWER = "power";
    private static final String PROGRAM = "program";
    private static final String CHILD_LOCK = "child_lock";
    private static final String LEFT_TIME = "left_time";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Only piids 2 and 3 are matched in service 2; anything else leaves the switch and reaches
        // the superclass call.
        if (siid == 2) {
            switch (piid) {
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
        // Inverse of encodeGetPropertyParam over the same three names.
        switch (miotProperty) {
            case PROGRAM:
                return createSpecProperty(2, 2);
            case LEFT_TIME:
                return createSpecProperty(2, 3);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(miotProperty);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 2:
                    return ValueFormat.toInteger(value);
                case 3:
                    // Remaining time is returned unscaled here, unlike the division by 60 in
                    // ViomiDishwasherV01.
                    return ValueFormat.toInteger(value);
            }
        } else if (siid == 3 && piid == 1) {
            // Child lock reads true only for exactly 1.
            return ValueFormat.toInteger(value) == 1;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jsonObject) throws IotException, JSONException {
        // Program (2.2) is the only writable property in service 2; remaining time goes to the
        // superclass.
        if (siid == 2) {
            switch (piid) {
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
        super.fillSetPropertyData(siid, piid, value, jsonObject);
    }
}
