/*
 * Translates service 2 of a light (piid 1 power, 2 brightness, 3 cct) to the device names power,
 * bright and cct and to set_power, set_bright and set_cct. cct is converted between a 1..100 scale
 * on the device side and 3000..5000 kelvin on the spec side. percent2Kelvin handles reads and
 * kelvin2Percent handles writes. Other services and piids go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsLightLnblight1 extends DefaultTranslatedDevice {
    private final static String TAG = "PhilipsLightLnblight1";

    /** 亮度百分比和温度映射: 亮度0～100, 映射至色温范围3000K～5000K */
    private int percent2Kelvin(int percent) {
        // For example, 1 gives 3000, 100 gives 99*2000/99 + 3000 = 5000, and 50 gives 49*2000/99 =
        // 989, plus 3000 = 3989. Math.max makes 0 also give 3000.
        return Math.max(0, percent - 1) * 2000 / 99 + 3000;
    }

    /**
     * Truncates, so 3989 gives 989*99/2000 = 48, plus 1 = 49 instead of 50. 3000 gives 1 and 5000
     * gives 100, with no clamping outside that range.
     */
    private int kelvin2Percent(int kelvin) {
        return (kelvin - 3000) * 99 / 2000 + 1;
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
                    // The reply is scaled to kelvin, so reported percentages 1..100 land in
                    // 3000..5000.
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
                        // Converted back to the 1..100 scale; for example, 4000 sends 1000*99/2000
                        // + 1 = 50.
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
            // Any throwable from the casts, puts or super is rethrown unchanged via sneakyThrow;
            // the throw keyword only ends the path for the compiler.
            throw sneakyThrow(tr);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
