/*
 * Translates a panel light's power, bright and ct attributes to and from siid 2, piids 1 to 3.
 * decodePropertyChangedInternal and encodeGetPropertyParam are inverse mappings over the three
 * constants. decodeGetPropertyValue types the raw read result. fillSetPropertyData builds the
 * method/params command in a JSONObject the caller provides. No siid 3 case exists here, so other
 * addresses and names go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightPanel3 extends DefaultTranslatedDevice {
    private final static String TAG = "YeelinkLightPanel3";

    /**
     * POWER, BRIGHT and COLOR_TEMPERATURE are piids 1, 2 and 3 of siid 2, in the same order in
     * both name switches.
     */
    private final static String POWER = "power";
    private final static String BRIGHT = "bright";
    private final static String COLOR_TEMPERATURE = "ct";

    /**
     * For example, "ct" gives (2, 3). A null attr throws NullPointerException in the string
     * switch, and unknown names go to the superclass.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String attr) throws IotException {
        switch (attr) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(attr);
        }
    }

    /**
     * piid 1 becomes a Boolean. Brightness and colour temperature both become Integers through
     * ValueFormat.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object o) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(o);
                    case 2:
                    case 3:
                        return ValueFormat.toInteger(o);
                    default:
                        return super.decodeGetPropertyValue(siid, piid, o);
                }
            default:
                return super.decodeGetPropertyValue(siid, piid, o);
        }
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
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    /**
     * Puts "method" and "params" into out. Only the power branch casts value, to Boolean, and the
     * others forward it unchanged.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out) throws IotException {
        try {
            switch (siid) {
                case 2:
                    switch (piid) {
                        case 1:
                            // true gives ["on", "smooth", 500] and false gives ["off", "smooth",
                            // 500].
                            out.put("method", "set_power")
                                    .put("params", new JSONArray()
                                            .put(((boolean) value) ? "on" : "off")
                                            .put("smooth")
                                            .put(500));
                            break;
                        case 2:
                            // For example, 50 gives set_scene with ["bright", 50, 500].
                            out.put("method", "set_scene")
                                    .put("params", new JSONArray()
                                            .put("bright")
                                            .put(value)
                                            .put(500));
                            break;
                        case 3:
                            // Colour temperature ends with -1 rather than 500, so 4000 gives
                            // ["ct", 4000, -1].
                            out.put("method", "set_scene")
                                    .put("params", new JSONArray()
                                            .put("ct")
                                            .put(value)
                                            .put(-1));
                            break;
                        default:
                            super.fillSetPropertyData(siid, piid, value, out);
                            break;
                    }
                    break;
                default:
                    super.fillSetPropertyData(siid, piid, value, out);
                    break;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows the throwable unchanged, bypassing checked-exception declarations.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
