/*
 * Maps property 2.1 of a plug to the device key "neutral_0" rather than a channel key. Reads
 * return a boolean, change reports on "neutral_0" resolve to 2.1, and writes become toggle_plug
 * naming "neutral_0" with "on" or "off". Other pairs go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class LumiPlugV1 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiPlugV1";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // The same "neutral_0" string is used in the decoder and the write command, so it must
        // change everywhere at once.
        if (siid == 2 && piid == 1) {
            return "neutral_0";
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object pic) throws IotException {
        if (siid == 2 && piid == 1) {
            return ValueFormat.toBoolean(pic);
        }

        return super.decodeGetPropertyValue(siid, piid, pic);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String iotKey) throws IotException {
        switch (iotKey) {
            case "neutral_0":
                return createSpecProperty(2, 1);
        }

        return super.decodePropertyChangedInternal(iotKey);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        try {
            if (siid == 2 && piid == 1) {
                JSONArray ja = new JSONArray();
                ja.put("neutral_0");
                // A Boolean is required: true gives ["neutral_0", "on"], and another type raises
                // ClassCastException, which is rethrown.
                ja.put(((Boolean)value).booleanValue() ? "on" : "off");
                json.put("method", "toggle_plug");
                json.put("params", ja);
                return;
            }
            super.fillSetPropertyData(siid, piid, value, json);
        } catch (Throwable e) {
            // JSONException from put and superclass errors are rethrown as the same object without
            // wrapping.
            throw rethrow(e);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
