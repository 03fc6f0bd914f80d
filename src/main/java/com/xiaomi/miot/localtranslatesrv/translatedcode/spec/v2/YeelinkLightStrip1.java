/*
 * Translates a strip light's power, bright, rgb, ct and color_mode attributes to and from siid 2,
 * piids 1 to 5. decodePropertyChangedInternal and encodeGetPropertyParam use the same five
 * constants in the same piid order. decodeGetPropertyValue converts raw replies and remaps
 * color_mode. fillSetPropertyData writes method/params commands into the caller's JSONObject, and
 * colour-mode writes go out as set_power calls. Unmatched addresses and names go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightStrip1 extends DefaultTranslatedDevice {
    private final static String TAG = "YeelinkLightStrip1";

    /**
     * Piids 1 to 5 of siid 2 are, in order, POWER, BRIGHT, COLOR, CT and COLOR_MODE. Both name
     * switches depend on that order.
     */
    private final static String POWER = "power";
    private final static String BRIGHT = "bright";
    private final static String COLOR = "rgb";
    private final static String CT = "ct";
    private final static String COLOR_MODE = "color_mode";

    /**
     * For example, "rgb" gives (2, 3) and "color_mode" gives (2, 5). A null attr throws
     * NullPointerException in the string switch.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String attr) throws IotException {
        switch (attr) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR:
                return createSpecProperty(2, 3);
            case CT:
                return createSpecProperty(2, 4);
            case COLOR_MODE:
                return createSpecProperty(2, 5);
            default:
                return super.decodePropertyChangedInternal(attr);
        }
    }

    /**
     * Power becomes a Boolean, and brightness, colour and colour temperature become Integers
     * through ValueFormat.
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
                    case 4:
                        return ValueFormat.toInteger(o);
                    case 5:
                        // A raw 2 stays 2, and every other value, including 1 or 3, becomes 1.
                        return ValueFormat.toInteger(o) == 2 ? 2 : 1;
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
                        return COLOR;
                    case 4:
                        return CT;
                    case 5:
                        return COLOR_MODE;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    /**
     * Writes "method" and "params" into out. Power casts value to Boolean, colour mode converts
     * it, and the remaining cases forward it unchanged.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out) throws IotException {
        try {
            switch (siid) {
                case 2:
                    switch (piid) {
                        case 1:
                            // Power params hold only "on" or "off".
                            out.put("method", "set_power")
                                    .put("params", new JSONArray()
                                            .put(((boolean) value) ? "on" : "off"));
                            break;
                        case 2:
                            // For example, 30 gives set_scene with ["bright", 30, 500].
                            out.put("method", "set_scene")
                                    .put("params", new JSONArray()
                                            .put("bright")
                                            .put(value)
                                            .put(500));
                            break;
                        case 3:
                            // Colour is passed through unchanged with a trailing -1, so 255 gives
                            // ["color", 255, -1].
                            out.put("method", "set_scene")
                                    .put("params", new JSONArray()
                                            .put("color")
                                            .put(value)
                                            .put(-1));
                            break;
                        case 4:
                            // Colour temperature follows the same shape, so 3000 gives ["ct",
                            // 3000, -1].
                            out.put("method", "set_scene")
                                    .put("params", new JSONArray()
                                            .put("ct")
                                            .put(value)
                                            .put(-1));
                            break;
                        case 5:
                            // Always turns the light on, and the fourth param swaps the spec
                            // value. Writing 1 sends 2, and writing 2, or any value other than 1,
                            // sends 1.
                            out.put("method", "set_power")
                                    .put("params", new JSONArray()
                                            .put("on")
                                            .put("smooth")
                                            .put(500)
                                            .put(ValueFormat.toInteger(value) == 1 ? 2 : 1));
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
