/*
 * Turns actions on siid 2 into a "send_keys" command whose params object holds one key string;
 * other siids and unlisted aiids go to MiirDevice. A JSONException from building the command is
 * rethrown unchanged through sneakyThrow.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiirAirconditionIr01 extends MiirDevice {
    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject data) throws IotException {
        try {
            switch (siid) {
                case 2:
                    // "method" is set before the aiid is checked, so an unmatched aiid reaches the
                    // superclass with "send_keys" already in data.
                    data.put("method", "send_keys");
                    String value;
                    switch (aiid) {
                        // aiid 1 and 2 send the same key "1", aiid 3 sends "4" and aiid 4 sends
                        // "3".
                        case 1:
                        case 2:
                            value = "1";
                            break;
                        case 3:
                            value = "4";
                            break;
                        case 4:
                            value = "3";
                            break;
                        default:
                            super.fillExecuteActionData(siid, aiid, in, data);
                            return;
                    }
                    // For aiid 3, params becomes {"keys":["4"]}.
                    JSONObject params = new JSONObject().put("keys", new JSONArray().put(value));
                    data.put("params", params);
                    return;
                default:
                    super.fillExecuteActionData(siid, aiid, in, data);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
