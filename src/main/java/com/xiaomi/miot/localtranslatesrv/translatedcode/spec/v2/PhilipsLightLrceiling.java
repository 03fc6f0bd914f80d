/*
 * Maps service 2 of a ceiling lamp (power, brightness and colour temperature) onto the device's
 * keys and set_ methods, and passes everything else to DefaultTranslatedDevice. Colour temperature
 * travels as a plain integer under the key kcct in both directions, with no kelvin-to-percent
 * conversion. The three key constants are shared by encodeGetPropertyParam and
 * decodePropertyChangedInternal, so a property is read and reported under the same name.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhilipsLightLrceiling extends DefaultTranslatedDevice {

    private static final String POWER = "power";
    private static final String BRIGHT = "bright";
    /**
     * This is the read key and the change-notice key for piid 3; writes use the method name
     * set_kcct instead.
     */
    private static final String CT = "kcct";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if(siid == 2){
            switch (piid){
                case 1:
                    return ValueFormat.toBoolean(value);
                case 2:
                // Brightness and colour temperature are both plain integers, so the two piids
                // share one branch.
                case 3:
                    return ValueFormat.toInteger(value);
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject params) throws IotException {
        // Any throwable in the body is rethrown unchanged, including a failed Boolean cast or a
        // null value being unboxed for power.
        try {
            if(siid == 2){
                switch (piid){
                    case 1:
                        params.put("method", "set_power").put("params",
                                new JSONArray().put(((Boolean) value) ? "on" : "off"));
                        return;
                    case 2:
                        params.put("method", "set_bright").put("params",
                                new JSONArray().put(value));
                        return;
                    case 3:
                        // The value is forwarded as given, without the integer conversion that
                        // decodeGetPropertyValue applies on reads.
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
        // Keys are compared against the constants that encodeGetPropertyParam returns; a null key
        // throws NullPointerException from the string switch.
        switch (key) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case CT:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if(siid == 2){
            switch (piid){
                case 1:
                    return POWER;
                case 2:
                    return BRIGHT;
                case 3:
                    return CT;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    //rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The unchecked cast is erased, so the caught throwable propagates as it is. The
        // RuntimeException return type only lets the catch block write throw rethrow(...).
        throw (T) throwable;
    }
}
