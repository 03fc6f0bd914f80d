/*
 * Maps an oven's WorkState, LeftTime and FilterLife names to the pairs (2,1), (2,2) and (3,1) for
 * reads and change reports, and decodes every read value as an integer. Each string appears in
 * both encodeGetPropertyParam and decodePropertyChangedInternal, so renaming it in one place and
 * not the other breaks the round trip. Only action (2,2) is handled locally, and it is sent as
 * SetPauseCooking. Every other action or pair is passed to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiOvenSteam30lv1 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "WorkState";
            } else if (piid == 2) {
                return "LeftTime";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "FilterLife";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        switch (method) {
            case "WorkState":
                return createSpecProperty(2, 1);

            case "LeftTime":
                return createSpecProperty(2, 2);

            case "FilterLife":
                return createSpecProperty(3, 1);

            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int aiid, List<Object> params, JSONObject json) throws IotException {
        // For aiid 2 the incoming params list is not read; the command always goes out with an
        // empty params array.
        if (siid == 2) {
            if (aiid == 2) {
                json.put("method", "SetPauseCooking").put("params", new JSONArray());
                return;
            }
        }
        super.fillExecuteActionData(siid, aiid, params, json);
    }
}
