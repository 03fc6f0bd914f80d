/*
 * Translates a light's power and bright attributes to and from siid 2, piids 1 and 2. Change names
 * and read requests go through the two constants in decodePropertyChangedInternal and
 * encodeGetPropertyParam. decodeGetPropertyValue types what comes back, and fillSetPropertyData
 * builds the method/params command in a JSONObject the caller passes in. This class has no siid 3
 * case, so every other address, for reads and writes alike, goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class YeelinkLightMono5 extends DefaultTranslatedDevice {
    private final static String TAG = "YeelinkLightMono5";

    /**
     * Names shared by the change decoder and the read encoder: POWER maps to (2, 1) and BRIGHT to
     * (2, 2).
     */
    private final static String POWER = "power";
    private final static String BRIGHT = "bright";

    /**
     * A null attr throws NullPointerException in the string switch, and unlisted names go to the
     * superclass.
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
     * piid 1 is converted to Boolean and piid 2 to Integer through ValueFormat.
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
     * Writes "method" and "params" into out. The power branch casts value to Boolean, and
     * brightness passes it through.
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
                            // For example, 60 gives set_scene with ["bright", 60, 500].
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
