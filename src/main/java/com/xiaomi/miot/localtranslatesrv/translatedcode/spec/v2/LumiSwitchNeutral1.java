package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-channel switch whose device key is "neutral_0". It still writes through
 * toggle_ctrl_neutral. Service 2 property 1 is the on/off state.
 */
public class LumiSwitchNeutral1 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiSwitchNeutral1";

    @Override
    public SpecProperty decodePropertyChangedInternal(String str) throws IotException {
        // Only the exact key "neutral_0" maps to (2,1). str must be non-null because equals is
        // called on it.
        return !str.equals("neutral_0") ? super.decodePropertyChangedInternal(str) : createSpecProperty(2, 1);
    }

    @Override
    public Object decodeGetPropertyValue(int i, int i2, Object obj) throws IotException {
        return (i == 2 && i2 == 1) ? ValueFormat.toBoolean(obj) : super.decodeGetPropertyValue(i, i2, obj);
    }

    @Override
    public String encodeGetPropertyParam(int i, int i2) throws IotException {
        return (i == 2 && i2 == 1) ? "neutral_0" : super.encodeGetPropertyParam(i, i2);
    }

    @Override
    public void fillSetPropertyData(int i, int i2, Object obj, JSONObject jSONObject) throws IotException {
        try {
            if (i == 2 && i2 == 1) {
                // No return is needed after this line, because the else branch is the only path to
                // the base class.
                jSONObject.put("method", "toggle_ctrl_neutral").put("params", new JSONArray().put("neutral_0").put(((Boolean) obj).booleanValue() ? "on" : "off"));
            } else {
                super.fillSetPropertyData(i, i2, obj, jSONObject);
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
