/*
 * Reuses LumiSwitchLn2 for the Boolean decoding of (2,1) and (3,1), but swaps the channel keys for
 * reads and writes to "neutral_0" and "neutral_1". These overrides handle those two pairs without
 * calling LumiSwitchLn2, so its "channel_" keys are never sent for them.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiSwitchNeutral2 extends LumiSwitchLn2 {
    private static final String TAG = "LumiSwitchNeutral2";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        return (siid == 2 && piid == 1) ? "neutral_0" : (siid == 3 && piid == 1) ? "neutral_1" : super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jSONObject) throws IotException {
        try {
            if (piid == 1 && (siid == 2 || siid == 3)) {
                String mac = siid == 2 ? "neutral_0" : "neutral_1";
                jSONObject.put("method", "toggle_ctrl_neutral").put("params", new JSONArray().put(mac).put(((Boolean) value).booleanValue() ? "on" : "off"));
                return;
            }
            // Goes to LumiSwitchLn2, which passes pairs other than (2,1) and (3,1) on to
            // DefaultTranslatedDevice.
            super.fillSetPropertyData(siid, piid, value, jSONObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
