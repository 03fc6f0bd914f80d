/*
 * Translates a plug's service 2 to the key held in CHANNEL_0. That one constant is shared by read
 * encoding, write building and change decoding, so all three stay in step. Reads of service 2
 * become booleans, and writes of 2.1 become a toggle_plug command with "on" or "off". Everything
 * else is handled by DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiPlugMmeu01 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiPlugMmeu01";
    private static final String CHANNEL_0 = "channel_0";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {

        if (siid == 2) {
            // Only piid 1 has a key; other service-2 properties break out and use the superclass
            // encoding.
            switch (piid) {
                case 1:
                    return CHANNEL_0;
                default:
                    break;
            }

        }

        return super.encodeGetPropertyParam(siid, piid);
    }



    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                // Every piid of service 2 is converted to a boolean here, not just piid 1, so the
                // superclass never sees service 2 reads.
                return ValueFormat.toBoolean(value);
            default:
                break;
        }


        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    JSONArray ja = new JSONArray();
                    ja.put(CHANNEL_0);
                    // ValueFormat.toBoolean is used instead of a Boolean cast, so the value need
                    // not already be a Boolean.
                    ja.put(ValueFormat.toBoolean(value) ? "on" : "off");
                    json.put("method", "toggle_plug");
                    json.put("params", ja);
                    return;
                default:
                    // Service-2 properties other than 1 are written by the superclass; the return
                    // keeps them from reaching the second superclass call below.
                    super.fillSetPropertyData(siid, piid, value, json);
                    return;
            }

        }

        super.fillSetPropertyData(siid, piid, value, json);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String iotKey) throws IotException {
        switch (iotKey) {
            case CHANNEL_0:
                return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(iotKey);
    }


}
