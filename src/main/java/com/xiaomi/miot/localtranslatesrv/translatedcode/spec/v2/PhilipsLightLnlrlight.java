/*
 * Translates service 2 of a lamp (power, brightness and colour temperature) to and from the
 * device's own keys and commands, and hands every other service and property to
 * DefaultTranslatedDevice. Reads name a key through encodeGetPropertyParam, and
 * decodeGetPropertyValue turns the raw reply into a typed value. Writes put a method and params
 * pair into the given JSONObject in fillSetPropertyData. Change notices are mapped from key back
 * to siid and piid in decodePropertyChangedInternal. Colour temperature is kelvin on the spec side
 * and a 1..100 percent on the device side, converted by the two private helpers.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsLightLnlrlight extends DefaultTranslatedDevice {
    private static final String TAG = "PhilipsLightLnlrlight";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return ValueFormat.toBoolean(value);
                case 2:
                    return ValueFormat.toInteger(value);
                case 3: //CT
                    // The device reports a percent; for example, 50 becomes 49*2000/99 = 989, plus
                    // 3000, giving 3989 K.
                    return percent2Kelvin(ValueFormat.toInteger(value));
                default:

            }
        }
        // Unknown piids of service 2 fall through the empty default to here, as do all other
        // services.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject params) throws IotException {
        // Anything thrown in the body is caught and rethrown unchanged through rethrow, including
        // a ClassCastException or NullPointerException from the Boolean cast and an IotException
        // from the superclass.
        try {
            if (siid == 2) {
                switch (piid) {
                    case 1: //Power
                        // JSONObject.put returns the same object, so method and params land in one
                        // object; power is sent as ["on"] or ["off"].
                        params.put("method", "set_power").put("params",
                                new JSONArray().put(((Boolean) value) ? "on" : "off"));
                        return;
                    case 2: //Bright
                        params.put("method", "set_bright").put("params",
                                new JSONArray().put(value));
                        return;
                    case 3: //CT
                        // Kelvin is turned back into a percent; 4000 K gives 1000*99/2000 = 49,
                        // plus 1, giving 50.
                        params.put("method", "set_cct").put("params",
                                new JSONArray().put(kelvin2Percent(ValueFormat.toInteger(value))));
                        return;
                    default:
                }
            }

            super.fillSetPropertyData(siid, piid, value, params);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Multiplication comes before division, and int division truncates toward zero. Input is not
     * clamped, so 5000 K gives exactly 100 and 2000 K gives -99000/2000 = -49, plus 1, giving -48.
     */
    private int kelvin2Percent(int kelvin) {
        //maps 3000..5000K onto 1..100
        return (kelvin - 3000) * 99/2000 + 1;
    }

    /**
     * A percent of 1 or less gives 3000 K; 100 gives 99*2000/99 + 3000 = 5000 K.
     */
    private int percent2Kelvin(int percent) {
        //maps 1..100 onto 3000..5000K
        return Math.max(0, percent - 1) * 2000/99 + 3000;
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // A null key makes the string switch throw NullPointerException; keys not listed here go
        // to the superclass.
        switch (key) {
            case "power":
                return createSpecProperty(2, 1);
            case "bright":
                return createSpecProperty(2, 2);
            case "cct":
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(key);
    }


    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // decodePropertyChangedInternal accepts the same three keys, so a property is read and
        // reported under one name.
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

    //rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed, and
        // the erased cast lets the original throwable propagate as it is. The RuntimeException
        // return type lets callers write throw rethrow(...), so the compiler sees the catch block
        // end the method.
        throw (T) throwable;
    }
}
