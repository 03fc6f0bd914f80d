/*
 * Maps one readable property and one action of a device onto its local method names, and passes
 * every other siid/piid/aiid to DefaultTranslatedDevice. Reading siid 2 piid 1 queries
 * "switchstatus" and turns the reply into a boolean, and a pushed "switchstatus" change is routed
 * back to the same pair. Action siid 2 aiid 1 becomes a "set_motor" call.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MmggFeederSnack extends DefaultTranslatedDevice {

    /**
     * The same name is used for querying siid 2 piid 1 and for matching pushed changes, which
     * keeps both paths in step.
     */
    public static final String STATUS = "switchstatus";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return STATUS;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // Only the exact string "on" gives true; "off", "ON" or any other text gives false
            // rather than an error.
            return ValueFormat.toString(value).equals("on");
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        if (STATUS.equals(prop)) {
            return super.createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(prop);
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject data) throws IotException {
        try {
            if (siid == 2 && aiid == 1) {
                // The action's input list is not used; the command always carries an empty params
                // array.
                data.put("method", "set_motor").put("params", new JSONArray());
            } else {
                super.fillExecuteActionData(siid, aiid, in, data);
            }
        } catch (JSONException ex) {
            // Lets the JSONException reach the caller even though only IotException is declared.
            throw sneakyThrow(ex);
        }
    }

    // Rethrows the exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
