/*
 * Translates four service 2 properties of a lamp (power, brightness, RGB colour and colour
 * temperature) between spec values and the device's keys and set_ commands, and defers other
 * services to DefaultTranslatedDevice. Colour is a packed 0xRRGGBB integer on the spec side: it is
 * split into three channel values on writes and passed through as one integer on reads. Colour
 * temperature is written with set_kcct but read and reported under the key cct, with no unit
 * conversion in either direction.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsMoonlight extends DefaultTranslatedDevice {
    private static final String TAG = "PhilipsMoonlight";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return ValueFormat.toBoolean(value);
                case 2:
                    return ValueFormat.toInteger(value);
                // RGB and colour temperature come back as plain integers; the packed colour is not
                // split on reads.
                case 3:
                    return ValueFormat.toInteger(value);
                case 4:
                    return ValueFormat.toInteger(value);
                default:

            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject params) throws IotException {
        // Anything thrown in the body, such as a ClassCastException when power is not a Boolean,
        // is rethrown unchanged.
        try {
            if (siid == 2) {
                switch (piid) {
                    case 1:
                        params.put("method", "set_power").put("params",
                                new JSONArray().put(((Boolean) value) ? "on" : "off"));
                        return;
                    case 2:
                        params.put("method", "set_bright").put("params",
                                new JSONArray().put(value));
                        return;
                    case 3:
                        // A colour that is not an Integer, including null, leaves params
                        // untouched, and the method returns without delegating. For example,
                        // 0xFF8000 gives r=255, g=128 and b=0; the masks drop any bits above the
                        // low 24.
                        if (value instanceof Integer) {
                            int color = (Integer) value;
                            int r = (color & 0xff0000) >> 16;
                            int g = (color & 0xff00) >> 8;
                            int b = color & 0xff;
                            params.put("method", "set_rgb").put("params",
                                    new JSONArray().put(r).put(g).put(b));
                        }
                        return;
                    case 4:
                        // Colour temperature is sent as given under set_kcct, while reads and
                        // change notices use the key cct.
                        params.put("method", "set_kcct").put("params",
                                new JSONArray().put(value));
                        return;
                }
            }

            super.fillSetPropertyData(siid, piid, value, params);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // A null key throws NullPointerException from the string switch; unlisted keys go to the
        // superclass.
        switch (key) {
            case "bright":
                return createSpecProperty(2, 2);
            case "power":
                return createSpecProperty(2, 1);
            case "rgb":
                return createSpecProperty(2, 3);
            case "cct":
                return createSpecProperty(2, 4);
        }
        return super.decodePropertyChangedInternal(key);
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
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        // The siid is not checked, so piids 1 to 4 of any service map to these keys. Other piids
        // take the superclass's get-property key, not its subscription key.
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

    //rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The erased cast lets any throwable propagate as it is, and the RuntimeException return
        // type lets callers write throw rethrow(...).
        throw (T) throwable;
    }
}
