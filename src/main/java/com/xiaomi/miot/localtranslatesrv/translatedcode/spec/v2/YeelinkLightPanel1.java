/*
 * Translates a panel light's power, bright and active_mode attributes to and from siid 2, piids 1
 * to 3. Names from change events and names sent for reads come from the same three constants in
 * decodePropertyChangedInternal and encodeGetPropertyParam. decodeGetPropertyValue turns raw
 * replies into spec values, including a remapping of mode. fillSetPropertyData writes
 * method/params commands into the caller's JSONObject, and mode writes go out as set_power calls.
 * Unmatched names and addresses fall through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightPanel1 extends DefaultTranslatedDevice {
    private final static String TAG = "YeelinkLightPanel1";

    /**
     * POWER, BRIGHT and MODE are piids 1, 2 and 3 of siid 2 in every switch below.
     */
    private final static String POWER = "power";
    private final static String BRIGHT = "bright";
    private final static String MODE = "active_mode";

    /**
     * For example, "active_mode" gives (2, 3). A null attr throws NullPointerException in the
     * string switch, and unknown names go to the superclass.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String attr) throws IotException {
        switch (attr) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case MODE:
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(attr);
        }
    }

    /**
     * Power becomes a Boolean and brightness an Integer.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object o) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(o);
                    case 2:
                        return ValueFormat.toInteger(o);
                    case 3:
                        // Mode is remapped rather than passed through: a raw 0 gives 1, and any
                        // other integer, such as 1 or 3, gives 2.
                        return ValueFormat.toInteger(o) == 0 ? 1 : 2;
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
                        return MODE;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    /**
     * Writes the command into out. The power branch casts value to Boolean, and the mode branch
     * converts value with ValueFormat.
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
                            // For example, 80 gives set_scene with ["bright", 80, 500].
                            out.put("method", "set_scene")
                                    .put("params", new JSONArray()
                                            .put("bright")
                                            .put(value)
                                            .put(500));
                            break;
                        case 3:
                            // A mode write always turns the light on and differs only in the
                            // fourth param. Value 1 gives ["on", "smooth", 500, 1], and any other
                            // value gives 5 in that place. So writing back the 2 that
                            // decodeGetPropertyValue returns sends 5.
                            if (ValueFormat.toInteger(value) == 1) {
                                out.put("method", "set_power")
                                        .put("params", new JSONArray()
                                                .put("on")
                                                .put("smooth")
                                                .put(500)
                                                .put(1));
                            } else {
                                out.put("method", "set_power")
                                        .put("params", new JSONArray()
                                                .put("on")
                                                .put("smooth")
                                                .put(500)
                                                .put(5));
                            }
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
