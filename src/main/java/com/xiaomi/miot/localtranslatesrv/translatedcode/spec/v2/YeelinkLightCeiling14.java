/*
 * Maps spec (siid, piid) reads and writes onto this ceiling light's named properties and methods.
 * Service 2 covers power, active_bright, ct and active_mode. encodeGetPropertyParam and
 * decodePropertyChangedInternal hold the same key-to-pair table, and decodeGetPropertyValue
 * converts replies for those pairs. Service 3 piids 1 and 2 exist only as brightness and ct adjust
 * requests. fillSetPropertyData fills the caller's JSONObject with "method" and "params", and
 * everything unmatched goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeelinkLightCeiling14 extends DefaultTranslatedDevice {
    private static final String POWER = "power";
    private static final String BRIGHT = "active_bright";
    private static final String COLOR_TEMPERATURE = "ct";
    private static final String ACTIVE_MODE = "active_mode";

    /**
     * Matched cases return directly. An unmatched piid under siid 2 leaves the inner switch and,
     * since there is no break, drops out to the superclass call just as other siids do.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // power
                        return ValueFormat.toBoolean(value);
                    case 2:
                    case 3:
                        // active_bright/ct
                        return ValueFormat.toInteger(value);
                    // For example, raw 0 reads as 1 and raw 1 as 2; 1 is the value
                    // fillSetPropertyData writes as nightlight "off".
                    case 4:
                        // active_mode, shifted up by one
                        return ValueFormat.toInteger(value) + 1;
                }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
            case ACTIVE_MODE:
                return createSpecProperty(2, 4);
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return POWER;
                    case 2:
                        return BRIGHT;
                    case 3:
                        return COLOR_TEMPERATURE;
                    case 4:
                        return ACTIVE_MODE;
                }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            if (siid == 2) {
                switch (piid) {
                    case 1:
                        // Power carries a smooth transition here, so true gives ["on", "smooth",
                        // 500]. value must be a non-null Boolean for the cast.
                        data.put("method", "set_power").put("params", new JSONArray().put((Boolean) value ? "on" : "off").put("smooth").put(500));
                        return;
                    case 2:
                        data.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                        return;
                    case 3:
                        data.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                        return;
                    case 4:
                        // Mode is written as the nightlight switch: a value of 1 sends "off" and
                        // any other number sends "on". value is converted with
                        // ValueFormat.toInteger before the comparison.
                        data.put("method", "set_ps").put("params", new JSONArray().put("nightlight").put(ValueFormat.toInteger(value) == 1 ? "off" : "on"));
                        return;
                }
            } else if (siid == 3) {
                switch (piid) {
                    case 1:
                        data.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                        return;
                    case 2:
                        data.put("method", "adjust_ct").put("params", new JSONArray().put(value).put(500));
                        return;
                }
            }

            // Every unmatched pair reaches this call. A JSONException from any put above is
            // rethrown unchanged by sneakyThrow in the catch.
            super.fillSetPropertyData(siid, piid, value, data);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
