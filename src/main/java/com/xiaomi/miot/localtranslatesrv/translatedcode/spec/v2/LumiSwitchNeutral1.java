/*
 * Single-channel translator whose channel key is "neutral_0" rather than "channel_0". The pair
 * (2,1) decodes from "neutral_0" change reports and is read through "neutral_0" with a Boolean
 * result. It is written as a "toggle_ctrl_neutral" command. Other keys and pairs go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiSwitchNeutral1 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiSwitchNeutral1";

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // Only the exact key "neutral_0" maps to (2,1). key must be non-null because equals is
        // called on it.
        return !key.equals("neutral_0") ? super.decodePropertyChangedInternal(key) : createSpecProperty(2, 1);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        return (siid == 2 && piid == 1) ? ValueFormat.toBoolean(value) : super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        return (siid == 2 && piid == 1) ? "neutral_0" : super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        try {
            if (siid == 2 && piid == 1) {
                // Produces params ["neutral_0","on"] or ["neutral_0","off"]. value must be a
                // non-null Boolean for the cast and unboxing to succeed. No return is needed,
                // because the superclass call sits in the else branch.
                json.put("method", "toggle_ctrl_neutral").put("params", new JSONArray().put("neutral_0").put(((Boolean) value).booleanValue() ? "on" : "off"));
            } else {
                super.fillSetPropertyData(siid, piid, value, json);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
