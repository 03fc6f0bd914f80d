/*
 * Translates a microwave's remaining time and lock state between device-side names and (siid,
 * piid) pairs. A read sends the name from encodeGetPropertyParam, and the reply comes back through
 * decodeGetPropertyValue. A change report is turned back into a pair by
 * decodePropertyChangedInternal. A lock write becomes a command with no arguments, and any pair or
 * name not handled here goes to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiMircrowave20l01 extends DefaultTranslatedDevice {
    /**
     * Each constant serves as both the read request parameter and the change-report method for one
     * pair, so the two directions stay matched.
     */
    private static final String LEFT_TIME = "t_left";
    private static final String CHILD_LOCK = "lock_status";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                // The lock state arrives as a number, and only 1 reads as true, so 0 or any other
                // value decodes as false.
                return ValueFormat.toInteger(value) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return LEFT_TIME;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return CHILD_LOCK;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        switch (method) {
            case LEFT_TIME:
                return createSpecProperty(2, 1);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        if (siid == 3) {
            if (piid == 1) {
                // The value must be a Boolean, or this cast throws. True sends set_lock and false
                // sends set_unlock, each with an empty params array.
                boolean val = (boolean) value;
                if (val) {
                    json.put("method", "set_lock").put("params", new JSONArray());
                } else {
                    json.put("method", "set_unlock").put("params", new JSONArray());
                }
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }
}
