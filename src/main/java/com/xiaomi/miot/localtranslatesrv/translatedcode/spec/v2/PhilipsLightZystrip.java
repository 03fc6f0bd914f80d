/*
 * Translates power, brightness and colour temperature of service 2 for a light strip between spec
 * values and the device's keys and set_ commands, and defers everything else to
 * DefaultTranslatedDevice. Colour temperature is kelvin on the spec side and a 1..100 percent on
 * the device side, over a 2700..6500 K span, converted by the private helpers. The read keys and
 * the change-notice keys are the same three strings.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsLightZystrip extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return ValueFormat.toBoolean(value);
                case 2:
                    return ValueFormat.toInteger(value);
                case 3: //CT
                    // For example, 50 percent gives 49*3800/99 = 1880, plus 2700, giving 4580 K.
                    return percent2Kelvin(ValueFormat.toInteger(value));
                default:

            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject params) throws IotException {
        // Anything thrown in the body, including a failed Boolean cast or an IotException from the
        // superclass, is rethrown unchanged.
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
                        params.put("method", "set_cct").put("params",
                                new JSONArray().put(kelvin2Percent(ValueFormat.toInteger(value))));
                        return;
                }
            }

            super.fillSetPropertyData(siid, piid, value, params);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Int arithmetic truncates toward zero with no clamp. 2700 K gives 1 and 6500 K gives 100;
     * kelvin outside that span gives a percent outside 1..100.
     */
    private int kelvin2Percent(int kelvin) {
        //maps 2700..6500K onto 1..100
        return (kelvin - 2700)  * 99/ 3800 + 1;
    }

    /**
     * A percent of 1 or less gives 2700 K; 100 gives 99*3800/99 + 2700 = 6500 K.
     */
    private int percent2Kelvin(int percent) {
        //maps 1..100 onto 2700..6500K
        return Math.max(0, percent - 1) * 3800/ 99 + 2700;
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

    //rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The erased cast passes the throwable through unchanged, and the RuntimeException return
        // type lets the catch block end the method with throw.
        throw (T) throwable;
    }
}
