/*
 * Translates a two-attribute light between (siid, piid) addresses and its named attributes. Power
 * and bright sit under siid 2, and a write-only brightness adjust sits under siid 3.
 * decodePropertyChangedInternal and encodeGetPropertyParam are inverses over the two constants.
 * decodeGetPropertyValue types raw read results, and fillSetPropertyData builds the method/params
 * command in a JSONObject the caller owns. Unmatched names and addresses go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightMono1 extends DefaultTranslatedDevice {
    /**
     * Attribute names used in both directions: POWER is (2, 1) and BRIGHT is (2, 2) in every
     * switch below.
     */
    private final static String POWER = "power";
    private final static String BRIGHT = "bright";

    /**
     * Unknown names go to the superclass. A null attr throws NullPointerException in the string
     * switch.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String attr) throws IotException {
        switch (attr) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(attr);
        }
    }

    /**
     * piid 1 comes back as a Boolean and piid 2 as an Integer, both through ValueFormat.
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
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    /**
     * Fills "method" and "params" in out. value must be a Boolean for power, while the brightness
     * cases pass it through untouched.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out) throws IotException {
        try {
            switch (siid) {
                case 2:
                    switch (piid) {
                        case 1:
                            // Power sends only ["on"] or ["off"], with no other params.
                            out.put("method", "set_power")
                                    .put("params", new JSONArray()
                                            .put(((boolean) value) ? "on" : "off"));
                            break;
                        case 2:
                            // For example, value 70 gives set_scene with ["bright", 70, 500].
                            out.put("method", "set_scene")
                                    .put("params", new JSONArray()
                                            .put("bright")
                                            .put(value)
                                            .put(500));
                            break;
                        default:
                            super.fillSetPropertyData(siid, piid, value, out);
                            break;
                    }
                    break;
                // siid 3 has no read mapping in this class, so it is reachable only through this
                // method.
                case 3:
                    switch (piid) {
                        case 1:
                            // The adjust amount is passed as given, followed by 500.
                            out.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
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
            // Rethrows whatever a branch throws, such as a ClassCastException from a non-Boolean
            // power value, unchanged through sneakyThrow.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows the throwable unchanged, bypassing checked-exception declarations.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
