/*
 * Translates service 2 of a light with only power (piid 1) and brightness (piid 2) between spec
 * pairs and the device names power and bright. On writes it puts set_power or set_bright into the
 * outgoing packet. Other services and piids go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsLightHbulb extends DefaultTranslatedDevice {
    private final static String TAG = "PhilipsLightHbulb";

    /**
     * Shared by decodePropertyChangedInternal and encodeGetPropertyParam so that reports and
     * queries use the same names. As compile-time constants they can serve as case labels.
     */
    private static final String POWER = "power";
    private static final String BRIGHT = "bright";


    @Override
    public SpecProperty decodePropertyChangedInternal(String info) throws IotException {
        switch (info) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(info);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return POWER;
                case 2:
                    return BRIGHT;
                default:
                    return super.encodeGetPropertyParam(siid, piid);
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // The power reply is read through ValueFormat.toBoolean, and brightness is
                    // returned as an integer without scaling.
                    return ValueFormat.toBoolean(value);
                case 2:
                    return ValueFormat.toInteger(value);
                default:
                    return super.decodeGetPropertyValue(siid, piid, value);
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject pkt)
            throws IotException {
        try {
            if (siid == 2) {
                switch (piid) {
                    case 1:
                        // The (boolean) cast needs a Boolean: true sends ["on"] and false sends
                        // ["off"], while null or another type throws into the catch below.
                        pkt.put("method", "set_power")
                                .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                        break;
                    case 2:
                        pkt.put("method", "set_bright").put("params", new JSONArray().put(value));
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, pkt);
                        break;
                }
            } else {
                super.fillSetPropertyData(siid, piid, value, pkt);
            }
        } catch (Throwable tr) {
            // Rethrows the caught throwable as the same object through sneakyThrow, so no wrapper
            // hides its type.
            throw sneakyThrow(tr);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
