/*
 * Exposes the camera's on/off switch as spec service 2 piid 1, backed by the device property
 * "power". A read names that property and decodes the reply as a boolean. A write builds a
 * set_power request, and a pushed "power" change maps back to the same pair. Everything else falls
 * to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChuangmiCameraIpc017 extends DefaultTranslatedDevice {
    private static final String POWER = "power";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return POWER;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            return ValueFormat.toBoolean(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jsonData) throws IotException, JSONException {
        if (siid == 2 && piid == 1) {
            // Builds {"method":"set_power","params":["on"]} for true and "off" for false. The
            // value must be a Boolean, or the cast throws.
            jsonData.put("method", "set_power")
                    .put("params", new JSONArray()
                            .put((boolean) value ? "on" : "off"));
            // Returning here keeps the parent from also filling jsonData.
            return;
        }
        super.fillSetPropertyData(siid, piid, value, jsonData);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propId) throws IotException {
        switch (propId) {
            case POWER:
                return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(propId); // for property propId.
    }

}
