/*
 * Translates a range hood's power (siid 2), fan level (siid 3) and light (siid 4) between spec
 * values and the device properties "power", "wind" and "light". Writes use the device methods
 * setPower, setWind and setLight, and anything else goes to DefaultTranslatedDevice. The device's
 * fan value is one less than the spec level. Decoding and encoding apply opposite offsets, so a
 * read after a write returns the same level.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiHoodV1 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object response) throws IotException {
        if (siid == 2) {
            // Decoding matches on siid alone, so any piid of service 2 is read as a power flag;
            // only the code 1 means on.
            return (ValueFormat.toInteger(response)) == 1;
        }
        if (siid == 3) {
            // For example, device wind 0 becomes spec level 1, and 2 becomes 3.
            return (ValueFormat.toInteger(response)) + 1;
        }
        if (siid == 4) {
            return (ValueFormat.toInteger(response)) == 1;
        }
        return super.decodeGetPropertyValue(siid, piid, response);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case "power":
                return createSpecProperty(2, 1);
            case "wind":
                return createSpecProperty(3, 1);
            case "light":
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Only piid 1 of each service has a device key; other piids go to the superclass.
        if (siid == 2 && piid == 1) {
            return "power";
        }
        if (siid == 3 && piid == 1) {
            return "wind";
        }
        if (siid == 4 && piid == 1) {
            return "light";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (siid == 2) {
            try {
                // On is sent as 1 and off as 0, matching the decode rule that only 1 reads as on.
                data.put("method", "setPower").put("params",
                        new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            return;
        }
        if (siid == 3) {
            try {
                // The spec level is lowered by one, the inverse of the decode step; for example,
                // level 3 is sent as 2.
                data.put("method", "setWind").put("params",
                        new JSONArray().put(ValueFormat.toInteger(value) - 1));
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            return;
        }
        if (siid == 4) {
            try {
                data.put("method", "setLight").put("params",
                        new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
            return;
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The call always throws; callers write throw sneakyThrow(e) so the compiler sees the
        // branch end.
        throw (T) thrown;
    }

}
