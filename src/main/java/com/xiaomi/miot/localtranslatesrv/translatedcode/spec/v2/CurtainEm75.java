/*
 * Translates a curtain's work state, target position, current position and direction under siid 2.
 * The work state is swapped between 1 and 2 on both read and write, so the two directions mirror
 * each other. Positions pass as integers, and direction is a boolean that is true only for 1.
 * Current position (piid 3) can be read and reported but has no write mapping here, so writes to
 * it go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurtainEm75 extends DefaultTranslatedDevice {

    private static final String WORK = "work";
    private static final String TARGET_POSITION = "targetPosition";
    private static final String CURRENT_POSITION = "currentPosition";
    private static final String DIRECTION = "direction";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // For example, a device value of 1 returns 2 and a device value of 2 returns 1,
                // while other values such as 0 or 3 come back unchanged.
                int status = ValueFormat.toInteger(value);
                // the device uses the values 1 and 2 the other way round
                if (status == 1) {
                    status = 2;
                } else if (status == 2) {
                    status = 1;
                }
                return status;
            } else if (piid == 2 || piid == 3) {
                return ValueFormat.toInteger(value);
            } else if (piid == 4) {
                // Direction reads as true only for 1; 0 or any other number gives false.
                return ValueFormat.toInteger(value) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return WORK;
            } else if (piid == 2) {
                return TARGET_POSITION;
            } else if (piid == 3) {
                return CURRENT_POSITION;
            } else if (piid == 4) {
                return DIRECTION;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        // A switch on a String throws NullPointerException for a null method before any case is
        // tried.
        switch (method) {
            case WORK:
                return createSpecProperty(2, 1);

            case TARGET_POSITION:
                return createSpecProperty(2, 2);

            case CURRENT_POSITION:
                return createSpecProperty(2, 3);

            case DIRECTION:
                return createSpecProperty(2, 4);

            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The same swap as on the read path means a value that was just read is sent back
                // as the device's own code; for example, a spec value of 2 goes out as 1.
                int status = ValueFormat.toInteger(value);
                // swap 1 and 2 back to the device's values
                if (status == 1) {
                    status = 2;
                } else if (status == 2) {
                    status = 1;
                }
                json.put("method", "set_work");
                json.put("params", (new JSONArray()).put(status));
                return;
            } else if (piid == 2) {
                json.put("method", "set_targetPosition");
                json.put("params", (new JSONArray()).put(ValueFormat.toInteger(value)));
                return;
            } else if (piid == 4) {
                // The boolean goes out as 1 or 0, which is the inverse of the read path, where
                // only 1 counts as true.
                boolean direction = ValueFormat.toBoolean(value);
                json.put("method", "set_direction");
                json.put("params", (new JSONArray()).put(direction ? 1 : 0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }
}
