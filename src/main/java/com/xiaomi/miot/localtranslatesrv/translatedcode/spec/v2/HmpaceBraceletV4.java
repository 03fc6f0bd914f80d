/*
 * Reads heart rate directly, and reads step count and distance from one JSON string property. Both
 * step ids request the same steps_data key, and decodeGetPropertyValue parses the JSON and picks
 * the field for the requested piid. JSON errors are rethrown unchecked through sneakyThrow.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import org.json.JSONException;
import org.json.JSONObject;

public class HmpaceBraceletV4 extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        try {
            if (siid == Siid.HEART_RATE && piid == Piid.HEART_RATE) {
                return ValueFormat.toInteger(value);

            } else if (siid == Siid.STEPS_DATA) {
                // value must be a String holding a JSON object; otherwise parsing throws
                // JSONException.
                JSONObject json = new JSONObject((String) value);

                if (piid == Piid.STEPS) {
                    // JSONObject.get throws JSONException when the field is absent.
                    return ValueFormat.toInteger(json.get("steps"));
                } else if (piid == Piid.STEP_DISTANCE) {
                    // Distance is truncated, not rounded, e.g. 12.9 becomes 12.
                    return ValueFormat.toFloat(json.get("step_distance")).intValue();
                }
            }
            return super.decodeGetPropertyValue(siid, piid, value);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == Siid.HEART_RATE && piid == Piid.HEART_RATE) {
            return "heart_rate";
        } else if (siid == Siid.STEPS_DATA && (piid == Piid.STEPS || piid == Piid.STEP_DISTANCE)) {
            // One device read serves both step ids; only the decoding differs.
            return "steps_data";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // JSONException escapes even though only IotException is declared.
        throw (T) thrown;
    }

    private interface Siid {
        int HEART_RATE = 2;
        int STEPS_DATA = 3;
    }

    /**
     * HEART_RATE and STEPS are both 1, so each check tests the siid along with the piid.
     */
    private interface Piid {
        int HEART_RATE = 1;
        int STEPS = 1;
        int STEP_DISTANCE = 2;
    }
}
