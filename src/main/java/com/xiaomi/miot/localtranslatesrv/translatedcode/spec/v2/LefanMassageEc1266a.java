/*
 * Maps a massage device's (siid, piid) properties and one action onto its short device property
 * names and set_ methods. encodeGetPropertyParam picks the name to read, decodeGetPropertyValue
 * converts the reply, and fillSetPropertyData and fillExecuteActionData build the method and
 * params for writes and for the action; anything unmatched goes to the parent class. Power and the
 * action share the set_system_status method and differ only in the parameter: 1 or 0 for power, 2
 * for the action.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class LefanMassageEc1266a extends DefaultTranslatedDevice {

    private static final String TAG = LefanMassageEc1266a.class.getSimpleName();

    /**
     * These short device property names are used only by encodeGetPropertyParam; in declaration
     * order their pairs are 3/1, 3/2, 2/2 and 2/1.
     */
    private static final String ANGLE = "spk";
    private static final String BACKMODE = "zeg";
    private static final String AUTOMODE = "auo";
    private static final String POWER = "sys";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Any nonzero raw value reads as on, so a status of 2 also decodes as true, while
                // writes only ever send 1 or 0.
                return ValueFormat.toInteger(rawValue) != 0;
            } else if (piid == 2) {
                return ValueFormat.toInteger(rawValue);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(rawValue);
            } if (piid == 2) {
                return ValueFormat.toInteger(rawValue);
            }
        }

        return super.decodeGetPropertyValue(siid, piid, rawValue);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return AUTOMODE;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ANGLE;
            } else if (piid == 2) {
                return BACKMODE;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @SneakyThrows
    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> ins, JSONObject output) throws IotException {
        // Only aiid is checked, so aiid 1 under any siid sends set_system_status with 2 and
        // ignores the inputs.
        if (aiid == 1) {
            output.put("method", "set_system_status").put("params", new JSONArray().put(2));
        } else {
            super.fillExecuteActionData(siid, aiid, ins, output);
        }
    }

    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object data, JSONObject output) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                if ((boolean) data) {
                    output.put("method", "set_system_status").put("params", new JSONArray().put(1));
                } else {
                    output.put("method", "set_system_status").put("params", new JSONArray().put(0));
                }
                return;
            } else if (piid == 2) {
                output.put("method", "set_auto_fun").put("params", new JSONArray().put(data));
                return;
            }
            // Unmatched piids in services 2 and 3 reach the parent here, because the branches
            // above return only on a match.
            super.fillSetPropertyData(siid, piid, data, output);
        } else if (siid == 3) {
            if (piid == 1) {
                output.put("method", "set_spike_angle").put("params", new JSONArray().put(data));
                return;
            } else if (piid == 2) {
                output.put("method", "set_zero_gravity").put("params", new JSONArray().put(data));
                return;
            }
            super.fillSetPropertyData(siid, piid, data, output);
        } else {
            super.fillSetPropertyData(siid, piid, data, output);
        }
    }
}
