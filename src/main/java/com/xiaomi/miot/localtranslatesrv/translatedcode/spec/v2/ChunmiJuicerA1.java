/*
 * Translates service 2 of a juicer. Property 1 reads "WorkState" and property 3 reads "t_left",
 * both as integers; property 2 is left to the superclass. Action 1 starts a program by sending
 * set_ai_start with a two-digit program code built from its first argument. Action 2 sends
 * cancel_cooking with no parameters. Other actions fall through to DefaultTranslatedDevice, and
 * any throwable is rethrown unchanged.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiJuicerA1 extends DefaultTranslatedDevice {
    /**
     * Read key for property 1; property 3 uses LEFT_TIME below.
     */
    private static final String STATUS = "WorkState";
    private static final String LEFT_TIME = "t_left";

    /**
     * Maps 1 to 6 to the zero-padded strings "01" to "06", e.g. 4 gives "04". Any other integer
     * throws PROPERTY_INVALID_VALUE.
     */
    private String getCook(Object value) throws IotException {
        int n = ValueFormat.toInteger(value);
        switch (n) {
            case 1: {
                return "01";
            }
            case 2: {
                return "02";
            }
            case 3: {
                return "03";
            }
            case 4: {
                return "04";
            }
            case 5: {
                return "05";
            }
            case 6: {
                return "06";
            }
        }
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    @Override
    public Object decodeGetPropertyValue(int siId, int piId, Object value) throws IotException {
        // Only property ids 1 and 3 are decoded here, both as plain integers.
        if (siId == 2) {
            switch (piId) {
                case 1:
                case 3:
                    return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siId, piId, value);
    }

    @Override
    public String encodeGetPropertyParam(int siId, int piId) throws IotException {
        if (siId == 2) {
            switch (piId) {
                case 1:
                    return STATUS;
                case 3:
                    return LEFT_TIME;
            }
        }
        return super.encodeGetPropertyParam(siId, piId);
    }

    @Override
    public void fillExecuteActionData(int siId, int piId, List<Object> params, JSONObject deviceRpcRequest) throws IotException {
        try {
            // Dispatch looks at piId only; siId is used only by the superclass fallback.
            switch (piId) {
                case 1:
                    // An empty params list throws IndexOutOfBoundsException, which leaves through
                    // the catch unchanged.
                    deviceRpcRequest.put("method", "set_ai_start").put("params", new JSONArray().put(this.getCook(params.get(0))));
                    return;
                case 2:
                    // The params array is sent empty, not omitted.
                    deviceRpcRequest.put("method", "cancel_cooking").put("params", new JSONArray());
                    return;
            }
            super.fillExecuteActionData(siId, piId, params, deviceRpcRequest);
        } catch (Throwable throwable) {
            // Checked or unchecked, the throwable is rethrown as it is.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Unchecked cast lets a checked throwable escape undeclared; the return type only lets the
        // caller write "throw rethrow(...)".
        throw (T) thrown;
    }
}
