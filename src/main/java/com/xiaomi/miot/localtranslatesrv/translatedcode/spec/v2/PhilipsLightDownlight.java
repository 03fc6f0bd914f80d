/*
 * Translates service 2 of a light (piid 1 power, 2 brightness, 3 cct) to the device names power,
 * bright and cct and to set_power, set_bright and set_cct. cct is the one reshaped value.
 * percent2Kelvin turns the reported 1..100 into 3000..5700 on read, and kelvin2Percent reverses it
 * on write, so both helpers must keep the same range. Other services and piids go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsLightDownlight extends DefaultTranslatedDevice {
    private final static String TAG = "PhilipsLightDownlight";
    /**
     * For example, 1 gives 3000, 100 gives 5700, and 25 gives 24*2700/99 = 654, plus 3000 = 3654.
     * Math.max makes 0 also read as 3000.
     */
    private int percent2Kelvin(int percent) {
        return Math.max(0, percent - 1) * 2700 / 99 + 3000;
    }

    /**
     * Truncates, so 3654 gives 654*99/2700 = 23, plus 1 = 24, one below the 25 that was read.
     * There is no clamping, so inputs under 3000 give results under 1.
     */
    private int kelvin2Percent(int kelvin) {
        return (kelvin - 3000) * 99 / 2700 + 1;
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String info) throws IotException {
        switch (info) {
            case "power":
                return createSpecProperty(2, 1);
            case "bright":
                return createSpecProperty(2, 2);
            case "cct":
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(info);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return "power";
                case 2:
                    return "bright";
                case 3:
                    return "cct";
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
                    return ValueFormat.toBoolean(value);
                case 2:
                    return ValueFormat.toInteger(value);
                case 3:
                    return percent2Kelvin(ValueFormat.toInteger(value));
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
                        pkt.put("method", "set_power")
                                .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                        break;
                    case 2:
                        pkt.put("method", "set_bright").put("params", new JSONArray().put(value));
                        break;
                    case 3:
                        // The value passes through ValueFormat.toInteger before being scaled back;
                        // for example, 5700 sends 100.
                        int temp = kelvin2Percent(ValueFormat.toInteger(value));
                        pkt.put("method", "set_cct").put("params", new JSONArray().put(temp));
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, pkt);
                        break;
                }
            } else {
                super.fillSetPropertyData(siid, piid, value, pkt);
            }
        } catch (Throwable tr) {
            // Any throwable from the conversions, puts or super is rethrown unchanged via
            // sneakyThrow; the throw keyword just marks the path as ended.
            throw sneakyThrow(tr);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
