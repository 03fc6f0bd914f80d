/*
 * Translates a pressure cooker's status and remaining time under siid 2. Device status codes are
 * folded into fewer values on read. Property-change reports and event reports named status or
 * t_left both resolve to the same pairs, so either kind of message updates the same property. The
 * only local action, (2,1), becomes cancel_cooking with no arguments.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiPre_cookerEh1 extends DefaultTranslatedDevice {
    private static final String TAG = "ChunmiPre_cookerEh1";
    private static final String STATUS = "status";
    private static final String LEFT_TIME = "t_left";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Several device codes share one result: 1, 9 and 10 all become 1, and 4, 6 and 8
                // all become 4. Any other code, such as 3, passes through unchanged.
                int val = ValueFormat.toInteger(value);
                if (val == 1 || val == 9 || val == 10) {
                    return 1;
                } else if (val == 4 || val == 6 || val == 8) {
                    return 4;
                }
                return val;
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                // encodeGetPropertyParam handles only piid 1 and 2, so the request name for piid 3
                // comes from the superclass. The value decodes as true only when it equals 1.
                return ValueFormat.toInteger(value) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return STATUS;
            } else if (piid == 2) {
                return LEFT_TIME;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Event reports use the same mapping as the property-change path below, so status and t_left
     * resolve to (2,1) and (2,2) whichever path delivers them.
     */
    @Override
    public SpecProperty decodeEventChangedInternal(String method) throws IotException {
        switch (method) {
            case STATUS:
                return createSpecProperty(2, 1);

            case LEFT_TIME:
                return createSpecProperty(2, 2);

            default:
                return super.decodeEventChangedInternal(method);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        switch (method) {
            case STATUS:
                return createSpecProperty(2, 1);

            case LEFT_TIME:
                return createSpecProperty(2, 2);

            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int aiid, List<Object> params, JSONObject json) throws IotException {
        if (siid == 2) {
            if (aiid == 1) {
                json.put("method", "cancel_cooking").put("params", new JSONArray());
                return;
            }
        }
        super.fillExecuteActionData(siid, aiid, params, json);
    }
}
