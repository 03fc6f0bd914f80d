/*
 * Translates between numbered (siid, piid) pairs and the device's named properties and method
 * calls. encodeGetPropertyParam gives the property name to request for a pair.
 * decodeGetPropertyValue turns the raw reply for that pair into the reported value.
 * fillSetPropertyData and fillExecuteActionData write a method name and params array into the
 * given JSONObject. Any pair not matched here is handed to the DefaultTranslatedDevice parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokitOvenTk32pro1 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                int status = ValueFormat.toInteger(value);

                // Several raw status codes collapse into one reported value. For example, raw 12
                // matches the second group and is returned as 3, and raw 10 becomes 5. Codes
                // listed in no group, such as 0 or 1, fall through and are returned unchanged.
                if (status == 2 ||
                    status == 3 ||
                    status == 4 ||
                    status == 8 ||
                    status == 9 ||
                    status == 14 ||
                    status == 15 || status == 16 || status == 18) {
                    return 2;
                }

                if (status == 5 || status == 12 || status == 17 || status == 19) {
                    return 3;
                }

                if (status == 13 || status == 6 || status == 7) {
                    return 4;
                }

                if (status == 10) {
                    return 5;
                }

                if (status == 11) {
                    return 6;
                }

                return status;
            } else if (piid == 3 || piid == 4) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                // The flag is inverted: a raw 0 reads as true and any other integer reads as
                // false.
                return ValueFormat.toInteger(value) == 0;
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "status";
            } else if (piid == 3) {
                return "phase_time";
            } else if (piid == 4) {
                return "t_cook";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "bell";
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int piid, List<Object> in, JSONObject data) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The action arguments in are ignored. set_start is sent with an empty params
                // array, while cancel_cooking carries a single 1.
                data.put("method", "set_start")
                        .put("params", new JSONArray());
                return;
            } else if (piid == 2) {
                data.put("method", "cancel_cooking")
                        .put("params", new JSONArray().put(1));
                return;
            }
        }

        super.fillExecuteActionData(siid, piid, in, data);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (siid == 3) {
            if (piid == 1) {
                data.put("method", "set_interaction")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "0" : "1"));
                return;
            }
        }

        super.fillSetPropertyData(siid, piid, value, data);
    }
}
