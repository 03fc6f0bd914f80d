/*
 * Translates a ceiling light's power, brightness and color temperature, all under siid 2, to the
 * device fields power, bright and ct and back. Reads return the field name, and replies become a
 * boolean for power and integers for the other two. Change reports map the same names to piids 1
 * to 3. Writes build set_power or set_scene calls, and any id outside siid 2 piids 1 to 3 falls
 * through to the base class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeeLinkLightCeiling24 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkLightCeiling24";

    private static final String POWER = "power";
    private static final String BRIGHT = "bright";
    /**
     * Used both as the field read for piid 3 and as the first set_scene argument.
     */
    private static final String COLOR_TEMPERATURE = "ct";


    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2://light
                switch (piid) {
                    case 1:
                        return POWER;
                    case 2:
                        return BRIGHT;
                    case 3:
                        return COLOR_TEMPERATURE;
                    default:
                        break;
                }
                // The inner break exits only the piid switch, and this break then exits the siid
                // switch, so unknown piids reach the base call.
                break;
            default:
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2://light
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                    case 3:
                        return ValueFormat.toInteger(value);
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        // The try block rethrows a JSONException from put through sneakyThrow, since only
        // IotException is declared.
        try {
            switch (siid) {
                case 2://light
                    switch (piid) {
                        case 1:
                            data.put("method", "set_power")
                                    .put("params", new JSONArray().put(((boolean) value) ? "on" : "off").put("smooth").put(500));
                            return;
                        case 2:
                            data.put("method", "set_scene")
                                    .put("params", new JSONArray().put(BRIGHT).put(value).put(500));
                            return;
                        case 3:
                            data.put("method", "set_scene")
                                    .put("params", new JSONArray().put(COLOR_TEMPERATURE).put(value).put(-1));
                            return;
                        default:
                            break;
                    }
                    break;
                default:
                    // other services are passed to the base handler
                    break;
            }
            super.fillSetPropertyData(siid, piid, value, data);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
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
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    // rethrows checked exceptions (e.g. JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
