/*
 * Translates between spec-style (siid, piid) property addresses and a lamp's named attributes and
 * its method/params commands. decodePropertyChangedInternal turns an incoming attribute name into
 * a (2, n) property. encodeGetPropertyParam gives the attribute name to request for an address,
 * and decodeGetPropertyValue types the raw reply. fillSetPropertyData writes a command into a
 * JSONObject the caller supplies. The four attribute constants tie the name and address mappings
 * together, siid 3 is handled only for writes, and anything not matched falls through to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightLamp9 extends DefaultTranslatedDevice {
    private final static String TAG = "YeelinkLightLamp9";

    /**
     * Attribute names shared by the change decoder and the read encoder. Under siid 2, piids 1 to
     * 4 follow the order POWER, BRIGHT, COLOR_TEMPERATURE, MODE in both switches, so a change to
     * one switch must be made in the other too.
     */
    private final static String POWER = "power";
    private final static String BRIGHT = "active_bright";
    private final static String COLOR_TEMPERATURE = "ct";
    private final static String MODE = "active_mode";

    /**
     * Maps a changed attribute name to its address; for example "ct" becomes (2, 3). Names not
     * listed go to the superclass, while a null attr throws NullPointerException in the string
     * switch before reaching it.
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
            case MODE:
                return createSpecProperty(2, 4);
            default:
                return super.decodePropertyChangedInternal(attr);
        }
    }

    /**
     * Types a raw reply: piid 1 becomes a Boolean and piids 2 to 4 become an Integer through
     * ValueFormat. Other piids and siids are left to the superclass.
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
                    case 4:
                        return ValueFormat.toInteger(o);
                    default:
                        return super.decodeGetPropertyValue(siid, piid, o);
                }
            default:
                return super.decodeGetPropertyValue(siid, piid, o);
        }
    }

    /**
     * Inverse of decodePropertyChangedInternal for siid 2; for example (2, 2) gives
     * "active_bright".
     */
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
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    /**
     * Puts "method" and "params" into out, which the caller reads afterwards. Each branch either
     * casts value or converts it, so value must already fit that branch.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out) throws IotException {
        try {
            switch (siid) {
                case 2:
                    switch (piid) {
                        // The cast needs a Boolean: true gives ["on", "smooth", 500] and false
                        // gives ["off", "smooth", 500].
                        case 1:
                            out.put("method", "set_power")
                                    .put("params", new JSONArray()
                                            .put(((boolean) value) ? "on" : "off")
                                            .put("smooth")
                                            .put(500));
                            break;
                        case 2:
                            // Brightness is sent through set_scene with a "bright" tag and value
                            // passed through unchanged, so 40 gives ["bright", 40, 500].
                            out.put("method", "set_scene")
                                    .put("params", new JSONArray()
                                            .put("bright")
                                            .put(value)
                                            .put(500));
                            break;
                        case 3:
                            // Colour temperature ends with -1 rather than 500; for example 2700
                            // gives ["ct", 2700, -1].
                            out.put("method", "set_scene")
                            .put("params", new JSONArray().put("ct").put(value).put(-1));
                            break;
                        case 4:
                            // Only an Integer equal to 1 sends "on"; 0 or any other Integer sends
                            // "off". A non-Integer value fails the cast, and null fails on
                            // unboxing.
                            Integer i = (Integer) value;
                            out.put("method", "set_ps").put("params", new JSONArray().put("nightlight").put(i == 1? "on" : "off"));
                            break;
                        default:
                            super.fillSetPropertyData(siid, piid, value, out);
                            break;
                    }
                    break;
                // siid 3 has no mapping in the read methods above, so it can only be written.
                case 3:
                    switch (piid) {
                        case 1:
                            // value is forwarded as the first param, followed by 500.
                            out.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                            break;
                        case 2:
                            out.put("method", "adjust_ct").put("params", new JSONArray().put(value).put(500));
                            break;
                        case 3:
                            // Any value that converts to 1 sends "increase"; every other value,
                            // including 0, sends "decrease". Both directions change "ct" with a
                            // step of 1.
                            if (ValueFormat.toInteger(value) == 1) {
                                out.put("method", "set_adjust").put("params", new JSONArray().put("increase").put("ct").put(1));
                            } else {
                                out.put("method", "set_adjust").put("params", new JSONArray().put("decrease").put("ct").put(1));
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
            // Every Throwable from the branches, such as a ClassCastException or an exception from
            // the JSON calls, is rethrown unchanged through sneakyThrow. That call never returns,
            // so the outer throw only gives the catch block an end.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows the throwable unchanged, bypassing checked-exception declarations.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
