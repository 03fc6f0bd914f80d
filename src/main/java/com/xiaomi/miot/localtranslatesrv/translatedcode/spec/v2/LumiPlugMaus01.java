/*
 * Translates an on/off switch, property 2.1, to the device key "channel_0" for reads, change
 * reports and writes. Reads become booleans, and a write becomes a toggle_plug command naming the
 * channel and "on" or "off". Other identifiers are passed to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class LumiPlugMaus01 extends DefaultTranslatedDevice {
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "channel_0";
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
            case "channel_0":
                return createSpecProperty(2, 1);
        }

        return super.decodePropertyChangedInternal(iotKey);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jo) throws IotException {
        try {
            if (siid == 2 && piid == 1) {
                JSONArray ja = new JSONArray();
                ja.put("channel_0");
                // The cast requires a Boolean value: false yields ["channel_0", "off"], and a
                // non-Boolean raises ClassCastException.
                ja.put(((Boolean) value).booleanValue() ? "on" : "off");
                jo.put("method", "toggle_plug");
                jo.put("params", ja);
                return;
            }

            super.fillSetPropertyData(siid, piid, value, jo);
        } catch (Throwable ex) {
            // Superclass exceptions caught here are rethrown unchanged, as is a JSONException from
            // put, which is not declared.
            throw rethrow(ex);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
