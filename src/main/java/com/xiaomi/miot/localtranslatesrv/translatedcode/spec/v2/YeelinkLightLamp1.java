/*
 * Translates a white-light lamp's spec ids to vendor keys and commands, covering power, brightness
 * and ct as service 2 properties 1 to 3. encodeGetPropertyParam names the key to read,
 * decodeGetPropertyValue converts the reply, and decodePropertyChangedInternal maps reported keys
 * back. fillSetPropertyData writes absolute settings for service 2 and relative adjustments for
 * service 3 into the caller's JSONObject. Unmatched ids and keys fall back to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class YeelinkLightLamp1 extends DefaultTranslatedDevice {
    private final static String TAG = "YeelinkLightLamp1";

    /**
     * Vendor keys, each serving both a read request and change-report recognition for the same
     * spec property.
     */
    private final static String POWER = "power";
    private final static String BRIGHT = "bright";
    private final static String COLOR_TEMPERATURE = "ct";


    @Override
    public Object decodeGetPropertyValue(int serviceIid, int propertyIid, Object value) throws IotException {
        if(serviceIid == 2){
            switch (propertyIid) {
                case 1:
                    return ValueFormat.toBoolean(value);  //on

                case 2:
                    return ValueFormat.toInteger(value);  //brightness

                case 3:
                    return ValueFormat.toInteger(value);  //color­_temperature

            }
        }

        // Service 2 properties beyond 3 have no case here and go to the parent.
        return super.decodeGetPropertyValue(serviceIid, propertyIid, value);
    }

    @Override
    public String encodeGetPropertyParam(int serviceIid, int propertyIid) throws IotException {
        if(serviceIid == 2){
            switch (propertyIid) {
                case 1:
                    return POWER;

                case 2:
                    return BRIGHT;

                case 3:
                    return COLOR_TEMPERATURE;
            }
        }

        return super.encodeGetPropertyParam(serviceIid, propertyIid);
    }

    /**
     * SneakyThrows lets checked JSON exceptions escape without a throws declaration.
     */
    @SneakyThrows
    @Override
    public void fillSetPropertyData(int serviceIid, int propertyIid, Object value, JSONObject out) throws IotException {
        if(serviceIid == 2){
            switch (propertyIid) {
                case 1:
                    // Only on or off is sent, with no transition parameters; a null or non-Boolean
                    // value fails at the cast.
                    out.put("method", "set_power")
                            .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;

                case 2:
                    // Brightness passes 500 as the third scene parameter, while ct passes -1.
                    out.put("method", "set_scene")
                            .put("params", new JSONArray().put(BRIGHT).put(value).put(500));
                    return;

                case 3:
                    out.put("method", "set_scene")
                            .put("params", new JSONArray().put(COLOR_TEMPERATURE).put(value).put(-1));
                    return;
            }
        }else if(serviceIid == 3){
            switch (propertyIid) {
                case 1:
                    // Relative changes send the value as given, then 500.
                    out.put("method", "adjust_bright")
                            .put("params", new JSONArray().put(value).put(500));
                    return;

                case 2:
                    out.put("method", "adjust_ct")
                            .put("params", new JSONArray().put(value).put(500));
                    return;

                case 3:
                    // Only 1 increases ct by 1; 0, 2 or any other value decreases it by 1.
                    if (ValueFormat.toInteger(value) == 1){
                        // increase
                        out.put("method", "set_adjust")
                                .put("params", new JSONArray().put("increase").put(COLOR_TEMPERATURE).put(1));
                    }else{
                        // decease
                        out.put("method", "set_adjust")
                                .put("params", new JSONArray().put("decrease").put(COLOR_TEMPERATURE).put(1));
                    }
                    return;
            }

        }

        super.fillSetPropertyData(serviceIid, propertyIid, value, out);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String vendorKey) throws IotException {
        // Inverse of encodeGetPropertyParam, e.g. ct to (2, 3); both switches must list the same
        // three keys.
        switch (vendorKey){
            case POWER:
                return createSpecProperty(2, 1);

            case BRIGHT:
                return createSpecProperty(2, 2);

            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);

            default:
                break;
        }

        return super.decodePropertyChangedInternal(vendorKey);
    }

}
