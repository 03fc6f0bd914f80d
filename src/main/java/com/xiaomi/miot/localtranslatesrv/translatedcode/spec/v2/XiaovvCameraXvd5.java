/*
 * Maps one property, siid 2 piid 1, between the spec form and the device's running_status field,
 * and leaves every other pair to the base class. A read names that field, and the reply is turned
 * into a boolean. A write sends set_running_status, and a pushed running_status report is mapped
 * back to the same pair.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaovvCameraXvd5 extends DefaultTranslatedDevice {
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "running_status";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {//camera
            if (piid == 1) {//status
                return ValueFormat.toBoolean(value);
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject arg) throws IotException, JSONException {
        // Writing true fills arg with {"method": "set_running_status", "params": [true]}. The
        // early return keeps the base class from filling arg a second time.
        if (siid == 2 && piid == 1) {//camera
            arg.put("method", "set_running_status")
                    .put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
            return;
        }
        super.fillSetPropertyData(siid, piid, value, arg);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case "running_status":
                return createSpecProperty(2, 1);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }
}
