/*
 * Converts between spec (siid, piid) properties and the named properties and methods of this
 * ceiling light. For service 2, encodeGetPropertyParam names the keys power, active_bright, ct and
 * active_mode, and decodePropertyChangedInternal maps change reports back to the same pairs.
 * decodeGetPropertyValue converts their replies on read. fillSetPropertyData builds the matching
 * "method"/"params" write into a supplied JSONObject. Service 3 piids 1 and 2 are handled only as
 * brightness and ct adjustments. Anything else is handed to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeelinkLightCeiling15 extends DefaultTranslatedDevice {
    private static final String POWER = "power";
    private static final String BRIGHT = "active_bright";
    private static final String COLOR_TEMPERATURE = "ct";
    private static final String MODE = "active_mode";

    /**
     * Both the unmatched-piid default and the unmatched-siid default overwrite value with the
     * superclass result, so every path returns what one branch assigned.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        value = ValueFormat.toBoolean(value);
                        break;
                    case 2:
                    case 3:
                        value = ValueFormat.toInteger(value);
                        break;
                    case 4:
                        // active_mode 0 maps to 1, anything else to 2
                        value = ValueFormat.toInteger(value) == 0 ? 1 : 2;
                        break;
                    default:
                        value = super.decodeGetPropertyValue(siid, piid, value);
                        break;

                }
                break;
            default:
                value = super.decodeGetPropertyValue(siid, piid, value);
                break;

        }
        return value;
    }


    /**
     * Keys must match encodeGetPropertyParam exactly, so that a changed "active_mode" lands on the
     * same (2, 4) pair it is read from. A null key throws NullPointerException in the switch.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
            case MODE:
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
                        return MODE;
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
                        // Power is written without transition arguments, so false gives ["off"].
                        // value has to be a Boolean, and null fails on unboxing.
                        data.put("method", "set_power").put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                        return;
                    case 2:
                        data.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                        return;
                    case 3:
                        data.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                        return;
                    case 4:
                        // Value 1 gives ["on", "smooth", 500, 1]; any other Integer puts 5 in the
                        // last slot. The cast fails for a null or a non-Integer value.
                        data.put("method", "set_power").put("params", new JSONArray().put("on").put("smooth").put(500).put((Integer) value == 1 ? 1 : 5));
                        return;
                }
            }

            // This is a separate if rather than an else-if. An unmatched piid under siid 2 also
            // passes through here, fails this test and ends at the superclass call.
            if (siid == 3) {
                switch (piid) {
                    case 1: {
                        // value is not converted first; for example, -20 gives adjust_bright with
                        // [-20, 500].
                        data.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                        return;
                    }
                    case 2: {
                        data.put("method", "adjust_ct").put("params", new JSONArray().put(value).put(500));
                        return;
                    }
                }
            }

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
