/*
 * Two-channel switch translator in which property 1 of services 2 and 3 maps to "channel_0" and
 * "channel_1". That mapping serves reads and "toggle_ctrl_neutral" writes, and read values become
 * Boolean. Change-report decoding is left to DefaultTranslatedDevice, as are all other pairs.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiSwitchLn2 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiSwitchLn2";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Property 1 of services 2 and 3 is read as a Boolean.
        return (piid == 1 && (siid == 2 || siid == 3)) ? ValueFormat.toBoolean(value) : super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Nested ternary: (2,1) gives "channel_0", (3,1) gives "channel_1", and anything else goes
        // to the superclass.
        return (siid == 2 && piid == 1) ? "channel_0" : (siid == 3 && piid == 1) ? "channel_1" : super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        try {
            if (piid == 1 && (siid == 2 || siid == 3)) {
                // siid is 2 or 3 here, so siid 3 selects "channel_1" and a false value yields
                // params ["channel_1","off"].
                String mac = siid == 2 ? "channel_0" : "channel_1";
                json.put("method", "toggle_ctrl_neutral").put("params", new JSONArray().put(mac).put(((Boolean) value).booleanValue() ? "on" : "off"));
                return;
            }
            super.fillSetPropertyData(siid, piid, value, json);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
