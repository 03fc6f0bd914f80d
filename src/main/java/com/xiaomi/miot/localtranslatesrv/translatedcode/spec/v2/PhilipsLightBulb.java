/*
 * Translates a light's service 2 between spec-style (siid, piid) properties and the device's own
 * property names and set methods. Service 2 covers power, brightness, scene and colour
 * temperature. Change reports, get requests and subscriptions each map names to and from piids.
 * decodeGetPropertyValue converts raw replies, and fillSetPropertyData writes a method and params
 * into the outgoing JSON packet. Scene ids go through the read-only MODE table on read and
 * MODE_MAP on write. cct is converted between 1..100 and 3000..5700 kelvin. Any other service or
 * piid goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service 2 piids are 1 power, 2 brightness, 3 scene and 4 cct, and every method below keys on
 * this numbering, so a piid change must be made in all of them.
 */
public class PhilipsLightBulb extends DefaultTranslatedDevice {
    private final static String TAG = "PhilipsLightBulb";
    /**
     * Indexed by the scene id the device reports (0 to 4), giving the spec scene: device 0 reads
     * as 5, device 2 as 3 and device 4 as 2.
     */
    private final static Integer[] MODE = {0x05, 0x01, 0x03, 0x04, 0x02};
    /** Maps the spec scene value to the device's fixed scene id. */
    private final static Map<Integer, Integer> MODE_MAP = new HashMap<>();

    static {
        // Inverse of MODE for spec values 1 to 5.
        MODE_MAP.put(0x01, 0x01);
        MODE_MAP.put(0x02, 0x04);
        MODE_MAP.put(0x03, 0x02);
        MODE_MAP.put(0x04, 0x03);
        MODE_MAP.put(0x05, 0x00);
    }

    /**
     * Linear map of 1..100 onto 3000..5700: 1 gives 3000, 100 gives 99*2700/99 + 3000 = 5700, and
     * 50 gives 49*2700/99 = 1336, plus 3000 = 4336. Math.max makes 0 also give 3000.
     */
    private int percent2Kelvin(int percent) {
        return Math.max(0, percent - 1) * 2700 / 99 + 3000;
    }

    /**
     * Integer division truncates, so a round trip can lose a step: 4336 gives 1336*99/2700 = 48,
     * plus 1 = 49, not 50. Nothing is clamped, so 2700 gives -11 + 1 = -10.
     */
    private int kelvin2Percent(int kelvin) {
        return (kelvin - 3000) * 99 / 2700 + 1;
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String info) throws IotException {
        // Reported names use the subscription spelling (bri, scene_id) returned by
        // encodeSubscribePropertyParam. Queries in encodeGetPropertyParam ask for bright and snm
        // instead.
        switch (info) {
            case "power":
                return createSpecProperty(2, 1);
            case "bri":
                return createSpecProperty(2, 2);
            case "scene_id":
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
                    return "snm";
                case 4:
                    return "cct";
                default:
                    return super.encodeGetPropertyParam(siid, piid);
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return "power";
                case 2:
                    return "bri";
                case 3:
                    return "scene_id";
                case 4:
                    return "cct";
                default:
                    return super.encodeSubscribePropertyParam(siid, piid);
            }
        }

        return super.encodeSubscribePropertyParam(siid, piid);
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
                        // A reported scene id outside 0 to 4 throws
                        // ArrayIndexOutOfBoundsException.
                        return MODE[ValueFormat.toInteger(value)];
                case 4:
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
                        // Only an Integer is translated; for example, spec 3 sends [2]. Other
                        // types go to the superclass, and values outside 1 to 5 get null from
                        // MODE_MAP.
                        if (value instanceof Integer) {
                            pkt.put("method", "apply_fixed_scene")
                                    .put("params", new JSONArray().put(MODE_MAP.get((int) value)));
                        } else {
                            super.fillSetPropertyData(siid, piid, value, pkt);
                        }
                        break;
                    case 4:
                        // The direct cast needs an Integer; for example, 5700 sends 100.
                        int temp = kelvin2Percent((int) value);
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
            // Any Throwable from the casts, the puts or super is rethrown as the same object, so
            // the caller sees its original type. The leading throw only tells the compiler that
            // this path ends.
            throw sneakyThrow(tr);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
