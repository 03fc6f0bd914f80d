/*
 * Translates between spec addresses (siid with piid or aiid) and this dishwasher's named
 * properties and method calls. encodeGetPropertyParam and decodePropertyChangedInternal are
 * inverse maps over the same five names. decodeGetPropertyValue turns raw readings into booleans
 * or integers. fillSetPropertyData and fillExecuteActionData write a "method" and a "params" array
 * into the JSONObject the caller supplies. Any address or name not handled here is passed on to
 * the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiDishwasherM02 extends DefaultTranslatedDevice {
    /**
     * Each name is used both when encoding a read and when decoding a change report, so the two
     * maps stay in step only while both use these constants.
     */
    private static final String POWER = "power";
    private static final String PROGRAM = "program";
    private static final String CHILD_LOCK = "child_lock";
    private static final String LEFT_TIME = "left_time";
    private static final String WASH_STATUS = "wash_status";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Piid 3 of service 2 and any other unlisted piid leave the switch without returning,
        // because it has no default, and so reach the superclass call.
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return POWER;
                case 2:
                    return WASH_STATUS;
                case 4:
                    return PROGRAM;
                case 5:
                    return LEFT_TIME;
            }
        } else if (siid == 3 && piid == 1) {
            return CHILD_LOCK;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String miotProperty) throws IotException {
        switch (miotProperty) {
            case POWER:
                return createSpecProperty(2, 1);
            case WASH_STATUS:
                return createSpecProperty(2, 2);
            case PROGRAM:
                return createSpecProperty(2, 4);
            case LEFT_TIME:
                return createSpecProperty(2, 5);
            case CHILD_LOCK:
                return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(miotProperty);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // Only exactly 1 reads as true; 0 and any other integer read as false.
                    return ValueFormat.toInteger(value) == 1;
                case 2:
                    // Wash status, program and remaining time (2.2, 2.4, 2.5) are returned as
                    // plain integers with no scaling.
                    return ValueFormat.toInteger(value);
                case 4:
                    return ValueFormat.toInteger(value);
                case 5:
                    return ValueFormat.toInteger(value);
            }
        } else if (siid == 3 && piid == 1) {
            return ValueFormat.toInteger(value) == 1;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jsonObject) throws IotException, JSONException {
        // Only power (2.1), program (2.4) and child lock (3.1) are writable here; wash status and
        // remaining time go to the superclass.
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // The Boolean cast throws ClassCastException for a non-Boolean value; true is
                    // sent as 1 and false as 0.
                    jsonObject.put("method", "set_power")
                            .put("params", new JSONArray().put((Boolean) value ? 1 : 0));
                    return;
                case 4:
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

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> inputs, JSONObject jsonObject) throws IotException {
        // The catch rethrows any error unchanged through sneakyThrow, including the JSONException
        // that put can raise, so the signature only has to declare IotException.
        try {
            if (siid == 2 && aiid == 1) {
                // Action 2.1 sends wash status 2 and action 2.2 sends 3; both ignore the inputs
                // list.
                jsonObject.put("method", "set_wash_status")
                        .put("params", new JSONArray().put(2));
                return;
            } else if (siid == 2 && aiid == 2) {
                jsonObject.put("method", "set_wash_status")
                        .put("params", new JSONArray().put(3));
                return;
            }
            super.fillExecuteActionData(siid, aiid, inputs, jsonObject);
        } catch (Throwable error) {
            // sneakyThrow never returns normally; the throw statement only lets the block end
            // without a value.
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
