/*
 * Translates a colour light's service 2 (piid 1 power, 2 brightness, 3 rgb, 4 cct) to the device
 * names power, bright, rgb and cct. Writes use the methods set_power, set_bright, set_rgb and
 * set_cct. Reads return integers as reported. On write, only rgb is reshaped: one packed integer
 * is split into three channel params. Other services and piids go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsLightCbulb extends DefaultTranslatedDevice {
    private final static String TAG = "PhilipsLightCbulb";

    @Override
    public SpecProperty decodePropertyChangedInternal(String info) throws IotException {
        // Report names match the strings that encodeGetPropertyParam queries, keeping reads and
        // reports on the same piids.
        switch (info) {
            case "power":
                return createSpecProperty(2, 1);
            case "bright":
                return createSpecProperty(2, 2);
            case "rgb":
                return createSpecProperty(2, 3);
            case "cct":
                return createSpecProperty(2, 4);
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
                    return "rgb";
                case 4:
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
                // rgb comes back as one packed integer and cct without kelvin conversion, so both
                // share the brightness branch.
                case 3:
                case 4:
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
                        pkt.put("method", "set_power")
                                .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                        break;
                    case 2:
                        pkt.put("method", "set_bright").put("params", new JSONArray().put(value));
                        break;
                    case 3:
                        // Going through ValueFormat.toInteger lets the value arrive in any form
                        // that helper accepts, not only as an Integer.
                        int _value = ValueFormat.toInteger(value);
                        // Bits 16-23 are red, 8-15 green and 0-7 blue; for example, 0x123456 sends
                        // [18, 52, 86]. The masks drop any bits above 23.
                        int red     = (_value & 0x00ff0000) >>> 16;
                        int green   = (_value & 0x0000ff00) >>>  8;
                        int blue    = (_value & 0x000000ff);
                        pkt.put("method", "set_rgb")
                                .put("params", new JSONArray().put(red).put(green).put(blue));
                        break;
                    case 4:
                        // cct goes out unconverted, matching how decodeGetPropertyValue reads it.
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
            // Rethrows whatever failed as the same object via sneakyThrow, so callers see the
            // original exception type rather than a wrapper.
            throw sneakyThrow(tr);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
