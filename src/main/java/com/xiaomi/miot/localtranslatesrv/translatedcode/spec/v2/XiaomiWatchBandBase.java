/*
 * Translates a band's readings. (2, 1) is requested as heart_rate and decoded as an Integer. (3,
 * 1) and (3, 2) share one request, steps_data, whose reply is JSON text from which each piid pulls
 * its own field. Unlisted pairs go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiWatchBandBase extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        try {
            if (siid == 2 && piid == 1) {
                return ValueFormat.toInteger(value);
            }
            if (siid == 3) {
                // The reply is parsed for any siid 3 before the piid is tested. So a reply that is
                // not a String throws ClassCastException, and malformed JSON throws even for a
                // piid the superclass would handle.
                JSONObject jo = new JSONObject((String) value);
                if (piid == 1) {
                    return ValueFormat.toInteger(jo.get("steps"));
                }
                if (piid == 2) {
                    // The distance is read as a float and truncated toward zero, so 12.9 becomes
                    // 12.
                    return ValueFormat.toFloat(jo.get("step_distance")).intValue();
                }
            }
            return super.decodeGetPropertyValue(siid, piid, value);
        } catch (JSONException e) {
            // org.json also throws JSONException when a key such as steps is absent; it leaves
            // unchecked through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "heart_rate";
        }
        if (siid == 3 && (piid == 1 || piid == 2)) {
            return "steps_data";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
