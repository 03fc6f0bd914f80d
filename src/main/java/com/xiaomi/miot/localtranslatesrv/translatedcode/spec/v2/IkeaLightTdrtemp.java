/*
 * Handles a light with a tunable colour temperature, using the same power and brightness
 * translation as the plain dimmable light plus property 3, "colour_temperature". The device works
 * in mireds and the spec side works in kelvins. Reads check the range and convert with toKelvins,
 * and writes convert back inline. Both directions use integer division of 1000000, so a value does
 * not survive a round trip exactly: 2700 K becomes 370 mireds, which reads back as 2702 K.
 * Unmatched ids and names fall through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class IkeaLightTdrtemp extends DefaultTranslatedDevice {
    private static final String TAG = "IkeaLightTdrtemp";
    private static final String POWER = "power_status";
    private static final String BRIGHT = "light_level";
    private static final String COLOR_TEMPERATURE = "colour_temperature";

    /**
     * Only 250..454 mireds is accepted, and anything else throws PROPERTY_INVALID_VALUE. Integer
     * division truncates, so 250 gives 4000 K and 454 gives 2202 K (1000000/454 is about 2202.6).
     */
    private int toKelvins(int mireds)
            throws IotException {
        if(mireds < 250 || mireds > 454)
            throw IotException.PROPERTY_INVALID_VALUE;
        return 1000000 / mireds;//mireds -> kelvins
    }

    /**
     * Three names map to service 2 properties 1 to 3, and each name matches the constant returned
     * by encodeGetPropertyParam.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String property)
            throws IotException {
        switch (property){
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid)
            throws IotException {
        switch (siid){
            case 2:
                switch (piid){
                    case 1:
                        return POWER;
                    case 2:
                        return BRIGHT;
                    case 3:
                        return COLOR_TEMPERATURE;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue)
            throws IotException {
        switch (siid){
            case 2:
                switch (piid){
                    case 1: //on
                        return ValueFormat.toBoolean(rawValue);
                    case 2: //brightness
                        return ValueFormat.toInteger(rawValue);
                    case 3: //color_temperature
                        // The range check applies on reads, so a reported value outside 250..454
                        // makes the whole read throw instead of returning a number.
                        return toKelvins(ValueFormat.toInteger(rawValue));
                    default:
                        return super.decodeGetPropertyValue(siid, piid, rawValue);
                }
            default:
                return super.decodeGetPropertyValue(siid, piid, rawValue);
        }
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject request)
            throws IotException {
        switch (siid){
            case 2:
                switch (piid){
                    case 1: //on
                        // The value must be a Boolean, because the cast throws otherwise. true
                        // gives ["on"] and false gives ["off"].
                        request.put("method", "set_power")
                                .put("params", new JSONArray()
                                        .put(((Boolean)value)?"on":"off"));
                        break;
                    case 2: //brightness
                        // The brightness is passed unchanged, followed by the constant 500. For
                        // example, 60 gives [60, 500].
                        request.put("method", "set_bright")
                                .put("params", new JSONArray().put(value).put(500));
                        break;
                    case 3: //color_temperature
                        // No range check is made before the kelvin-to-mireds conversion. 4000
                        // gives [250, 500] and 6500 gives [153, 500], which is below the read
                        // range. A value of 0 throws ArithmeticException.
                        request.put("method", "set_ct")
                                .put("params", new JSONArray()
                                        .put(1000000/ValueFormat.toInteger(value)//kelvins -> mireds
                                        ).put(500));
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, request);
                }
                // This break stops siid 2 from also running the parent's fill in the default
                // branch.
                break;
            default:
                super.fillSetPropertyData(siid, piid, value, request);
        }
    }
}
