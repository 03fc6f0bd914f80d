/*
 * Maps a light's power and bright attributes to siid 2, piids 1 and 2, for change events, reads
 * and writes. siid 3, piid 1 is a write-only brightness adjust. decodePropertyChangedInternal and
 * encodeGetPropertyParam mirror each other through the two name constants. decodeGetPropertyValue
 * types the raw reply, and fillSetPropertyData writes a method/params command into the caller's
 * JSONObject. Anything unmatched is passed to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightMono4 extends DefaultTranslatedDevice {
    /**
     * Each name is tied to one address, and both the change decoder and the read encoder use it,
     * so the two switches must stay in step.
     */
    private final static String POWER = "power";
    private final static String BRIGHT = "bright";

    /**
     * For example, "bright" yields (2, 2). A null attr throws NullPointerException in the string
     * switch, and other unknown names reach the superclass.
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
     * Converts the raw value through ValueFormat: a Boolean for power and an Integer for
     * brightness.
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
     * Writes the command into out. The power branch casts value to Boolean, and the other branches
     * forward it unchanged.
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
                            // Brightness uses set_scene, so 25 gives ["bright", 25, 500].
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
                // No read method here handles siid 3; it exists only for writing.
                case 3:
                    switch (piid) {
                        case 1:
                            // value is forwarded as given, followed by 500.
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
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows the throwable unchanged, bypassing checked-exception declarations.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
