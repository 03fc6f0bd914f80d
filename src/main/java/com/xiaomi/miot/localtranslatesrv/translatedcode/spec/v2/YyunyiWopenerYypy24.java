/*
 * Translates between spec properties addressed by (siid, piid) and the device's own named
 * properties and set methods. encodeGetPropertyParam and decodePropertyChangedInternal are inverse
 * lookups over the same five names, so a new property needs an entry in both.
 * decodeGetPropertyValue turns a raw reading into the spec value, and fillSetPropertyData builds a
 * request with a "method" name and a one-element "params" array. The status offset and the 0/1
 * flag encodings must stay symmetric between the read and write paths. Any pair not matched here
 * is passed to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YyunyiWopenerYypy24 extends DefaultTranslatedDevice {
    private final static String SPEED = "speed";
    private final static String STATUS = "status";
    private final static String PROGRESS = "progress";
    private final static String CHILD_LOCK = "child_lock";
    private final static String ALARM = "alarm";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Raw status is zero-based while the spec value is one-based, so raw 0 reads as 1;
                // fillSetPropertyData subtracts the same 1 on write.
                return ValueFormat.toInteger(value) + 1;
            }
            if (piid == 2 || piid == 3) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 3 && piid == 1) {
            // Alarm reads true only for raw 1; any other integer, including 2, reads false.
            return ValueFormat.toInteger(value) == 1;
        } else if (siid == 4 && piid == 1) {
            return ValueFormat.toInteger(value) == 1;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case STATUS:
                return createSpecProperty(2, 1);
            case PROGRESS:
                return createSpecProperty(2, 2);
            case SPEED:
                return createSpecProperty(2, 3);
            case CHILD_LOCK:
                return createSpecProperty(4, 1);
            case ALARM:
                return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(param);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return STATUS;
            }
            if (piid == 2) {
                return PROGRESS;
            }
            if (piid == 3) {
                return SPEED;
            }
        } else if (siid == 3 && piid == 1) {
            return ALARM;
        } else if (siid == 4 && piid == 1) {
            return CHILD_LOCK;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 2) {
                // Progress and speed are sent exactly as given, without the integer conversion
                // applied when they are read.
                data.put("method", "setProgress").put("params", new JSONArray().put(value));
                return;
            }
            if (piid == 3) {
                data.put("method", "setSpeed").put("params", new JSONArray().put(value));
                return;
            }
            if (piid == 1) {
                // Reverses the read offset, so spec status 3 is sent as raw 2.
                data.put("method", "setStatus").put("params", new JSONArray().put(ValueFormat.toInteger(value) - 1));
                return;
            }
        } else if (siid == 3 && piid == 1) {
            // Booleans go out as 1 or 0, matching the == 1 test used when reading.
            data.put("method", "setAlarm").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
            return;
        } else if (siid == 4 && piid == 1) {
            data.put("method", "setChildLock").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
            return;
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
