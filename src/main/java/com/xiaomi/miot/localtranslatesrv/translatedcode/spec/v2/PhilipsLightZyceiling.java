/*
 * Translates service 2 of a ceiling lamp (power, brightness and colour temperature) between spec
 * values and the device's keys and methods, and defers everything else to DefaultTranslatedDevice.
 * Colour temperature is kelvin (3000..5700) on the spec side and a 1..100 percent on the device
 * side, converted by the two private helpers. Reads and subscriptions use different brightness
 * keys: encodeGetPropertyParam asks for bright, while encodeSubscribePropertyParam uses bri.
 * decodePropertyChangedInternal accepts bri, so change notices are matched by the subscription
 * keys.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsLightZyceiling extends DefaultTranslatedDevice {
    private static final String TAG = "PhilipsLightZyceiling";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 2:
                    return ValueFormat.toInteger(value);
                case 1:
                    return ValueFormat.toBoolean(value);
                case 3:
                    // For example, 50 percent becomes 49*2700/99 = 1336, plus 3000, giving 4336 K.
                    return percent2Kelvin(ValueFormat.toInteger(value));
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
                    case 2://Bright
                        params.put("method", "set_bright").put("params",
                                new JSONArray().put(value));
                        return;
                    case 1:
                        params.put("method", "set_power").put("params",
                                new JSONArray().put(((Boolean) value) ? "on" : "off"));
                        return;
                    case 3:
                        params.put("method", "set_cct").put("params",
                                new JSONArray().put(kelvin2Percent(ValueFormat.toInteger(value))));
                        return;
                    default:
                        //other properties of service 2 go to the superclass
                        break;
                }

            }

            super.fillSetPropertyData(siid, piid, value, params);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Int arithmetic truncates toward zero and nothing is clamped. 3000 K gives 1 and 5700 K gives
     * 100; kelvin outside that span gives a percent outside 1..100.
     */
    private int kelvin2Percent(int kelvin) {
        //maps 3000..5700K onto 1..100
        return (kelvin - 3000)  * 99/ 2700 + 1;
    }

    /**
     * A percent of 1 or less gives 3000 K; 100 gives 99*2700/99 + 3000 = 5700 K.
     */
    private int percent2Kelvin(int percent) {
        //maps 1..100 onto 3000..5700K
        return Math.max(0, percent - 1) * 2700/ 99 + 3000;
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            // Brightness is matched only by the subscription key bri; a notice keyed bright goes
            // to the superclass. A null key throws NullPointerException.
            case "bri":
                return createSpecProperty(2, 2);
            case "power":
                return createSpecProperty(2, 1);
            case "cct":
                return createSpecProperty(2, 3);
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
                    return "cct";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        // Brightness subscribes under bri, not the bright key used for reads; the other two keys
        // are the same as for reads.
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return "power";
                case 2:
                    return "bri";
                case 3:
                    return "cct";
            }
        }

        return super.encodeSubscribePropertyParam(siid, piid);
    }

    //rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The erased cast passes the throwable through unchanged, and the RuntimeException return
        // type lets the catch block write throw rethrow(...).
        throw (T) throwable;
    }
}
