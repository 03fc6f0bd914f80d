/*
 * Translates between spec ids and the light's named properties: service 2 property 1 is
 * "power_status" and property 2 is "light_level". Change reports turn names into (siid, piid),
 * reads turn ids back into names and convert raw values to boolean or integer, and writes fill a
 * request with a method name and a params array. Any id or name not matched here is passed to
 * DefaultTranslatedDevice, so the parent still handles every other property.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class IkeaLightTdrbri extends DefaultTranslatedDevice {
    private static final String TAG = "IkeaLightTdrbri";
    private static final String POWER = "power_status";
    private static final String BRIGHT = "light_level";

    /**
     * This is the inverse of encodeGetPropertyParam, using the same constants, so a property that
     * is read and a property that is reported share one name.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String property)
            throws IotException {
        switch (property){
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    /**
     * A piid not matched inside siid 2 still goes to the parent, the same as an unknown siid does.
     */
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
                    // The raw power value becomes a Boolean, and the raw brightness value becomes
                    // an Integer with no range check.
                    case 1: //on
                        return ValueFormat.toBoolean(rawValue);
                    case 2: //brightness
                        return ValueFormat.toInteger(rawValue);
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
                        // The value must be a Boolean, because the cast throws on any other type.
                        // true gives params ["on"] and false gives ["off"].
                        request.put("method", "set_power")
                                .put("params", new JSONArray()
                                        .put(((Boolean)value)?"on":"off"));
                        break;
                    case 2: //brightness
                        // The brightness is sent as given, followed by the constant 500. For
                        // example, 40 gives params [40, 500].
                        request.put("method", "set_bright")
                                .put("params", new JSONArray().put(value).put(500));
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, request);
                }
                // Without this break, siid 2 would fall into the default branch and the parent
                // would also write into the request.
                break;
            default:
                super.fillSetPropertyData(siid, piid, value, request);
        }
    }
}
