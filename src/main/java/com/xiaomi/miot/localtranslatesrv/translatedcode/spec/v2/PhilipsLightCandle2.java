/*
 * Maps service 2 of a light (piid 1 power, 2 brightness, 3 cct) to the device names power, bright
 * and cct for change reports and gets. On writes it maps them to set_power, set_bright and
 * set_cct. Brightness and cct pass through as plain integers in both directions. Power is read
 * through ValueFormat.toBoolean and sent as "on" or "off". Other services and piids go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsLightCandle2 extends DefaultTranslatedDevice {
    private final static String TAG = "PhilipsLightCandle2";
    private int percent2Kelvin(int percent) {
        return Math.max(0, percent - 1) * 2700 / 99 + 3000;
    }

    private int kelvin2Percent(int kelvin) {
        return (kelvin - 3000) * 99 / 2700 + 1;
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String info) throws IotException {
        // Reported names are the same strings that encodeGetPropertyParam queries, so a read and a
        // report of one property land on the same piid.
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
                // piids 2 and 3 share one branch: the reply is only turned into an integer, so cct
                // reaches the spec side with no kelvin conversion.
                case 3:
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
                        // The (boolean) cast needs a Boolean; null or another type throws, and the
                        // catch below rethrows it.
                        pkt.put("method", "set_power")
                                .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                        break;
                    case 2:
                        pkt.put("method", "set_bright").put("params", new JSONArray().put(value));
                        break;
                    case 3:
                        // cct is written as given, the same unconverted integer that
                        // decodeGetPropertyValue returns.
                        pkt.put("method", "set_cct").put("params", new JSONArray().put(value));
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, pkt);
                        break;
                }
            } else {
                super.fillSetPropertyData(siid, piid, value, pkt);
            }
        } catch (Throwable tr) {
            // The throwable is rethrown unchanged through sneakyThrow, so a cast failure or put
            // error keeps its own type. The throw keyword only ends the path for the compiler.
            throw sneakyThrow(tr);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
