/*
 * Camera that reports "rtsptranscoder" for Alexa and "hlstranscoder" for Google, and maps its
 * power switch to spec service 2 piid 1 through the device property "power". A read names the
 * property and converts the reply to a boolean. A write builds a set_power call, and a pushed
 * "power" change resolves to the same pair. Other pairs go to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChuangmiCameraIpc019 extends CameraDevice {
    private static final String POWER = "power";

    @Override
    public String getAlexaTranscoding() {
        return "rtsptranscoder";
    }

    @Override
    public String getGoogleTranscoding() {
        return "hlstranscoder";
    }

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
            // A Boolean true sends params ["on"] and false sends ["off"]; a value of any other
            // type fails the cast.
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
