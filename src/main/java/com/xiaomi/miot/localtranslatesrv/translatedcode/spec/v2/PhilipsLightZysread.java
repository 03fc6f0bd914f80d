/*
 * Maps power and brightness of service 2 for a reading lamp onto the device's keys and its
 * set_power and set_bright commands, and hands all other services and properties to
 * DefaultTranslatedDevice. encodeGetPropertyParam and decodePropertyChangedInternal use the same
 * two keys, power and bright, so a read and a change notice name a property alike.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsLightZysread extends DefaultTranslatedDevice {
    private static final String TAG = "PhilipsLightZysread";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return ValueFormat.toBoolean(value);
                case 2:
                    return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject params) throws IotException {
        // Any throwable from the body, such as a ClassCastException when power is not a Boolean,
        // is rethrown unchanged through rethrow.
        try {
            // Unknown piids of service 2 go to the superclass, like other services.
            if (siid == 2) {
                switch (piid) {
                    case 1:
                        params.put("method", "set_power").put("params",
                                new JSONArray().put(((Boolean) value) ? "on" : "off"));
                        return;
                    case 2:
                        // The brightness value goes into the array as given, with no integer
                        // conversion.
                        params.put("method", "set_bright").put("params",
                                new JSONArray().put(value));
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
     * Int arithmetic truncates toward zero with no clamp; 4350 K gives 1350*99/2700 = 49, plus 1,
     * giving 50.
     */
    private int kelvin2Percent(int kelvin) {
        //maps 3000..5700K onto 1..100
        return (kelvin - 3000)  * 99/ 2700 + 1;
    }

    /**
     * A percent of 1 or less gives 3000 K; 50 gives 49*2700/99 = 1336, plus 3000, giving 4336 K.
     */
    private int percent2Kelvin(int percent) {
        //maps 1..100 onto 3000..5700K
        return Math.max(0, percent - 1) * 2700/ 99 + 3000;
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
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    //rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The erased cast lets the caught throwable propagate as it is, and the RuntimeException
        // return type lets callers write throw rethrow(...).
        throw (T) throwable;
    }
}
