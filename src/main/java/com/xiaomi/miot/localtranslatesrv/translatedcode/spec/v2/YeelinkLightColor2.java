/*
 * Translates between spec service/property ids and a colour light's named vendor properties and
 * method calls. A read first goes through encodeGetPropertyParam, which turns service 2 properties
 * 1 to 5 into a vendor key. The device's answer then comes back through decodeGetPropertyValue,
 * which converts it to the spec type. Change reports go the other way through
 * decodePropertyChangedInternal. fillSetPropertyData writes a method and params pair into the
 * caller's JSONObject, with service 3 holding relative adjustments, and every id or key not
 * matched here is passed to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class YeelinkLightColor2 extends DefaultTranslatedDevice {
    private final static String TAG = "YeelinkLightColor2";

    /**
     * Vendor property keys, each used both to request a read and to recognise a change report for
     * the same spec property.
     */
    private final static String POWER = "power";
    private final static String BRIGHT = "bright";
    private final static String COLOR = "rgb";
    private final static String MODE = "color_mode";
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

                case 4:
                    return ValueFormat.toInteger(value);  //color

                // Vendor mode 2 stays 2 and every other value, such as 1 or 0, becomes 1, so this
                // case only ever returns 1 or 2.
                case 5:
                    return ValueFormat.toInteger(value) == 2 ? 2 : 1;  //color_mode  1 rgb 2 ct

            }
        }

        // Reached for any service other than 2, or a service 2 property outside 1 to 5, because no
        // case then returns.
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

                case 4:
                    return COLOR;

                case 5:
                    return MODE;
            }
        }

        return super.encodeGetPropertyParam(serviceIid, propertyIid);
    }

    /**
     * SneakyThrows lets checked exceptions from the JSON puts leave the method without being
     * listed in the throws clause.
     */
    @SneakyThrows
    @Override
    public void fillSetPropertyData(int serviceIid, int propertyIid, Object value, JSONObject out) throws IotException {
        if(serviceIid == 2){
            switch (propertyIid) {
                case 1:
                    // The value is cast straight to boolean, so null throws NullPointerException
                    // and a non-Boolean throws ClassCastException; true sends on and false sends
                    // off, both followed by smooth and 500.
                    out.put("method", "set_power")  //用set_power?
                            .put("params", new JSONArray().put((boolean) value ? "on" : "off").put("smooth").put(500));
                    return;

                case 2:
                    out.put("method", "set_scene")
                            .put("params", new JSONArray().put(BRIGHT).put(value).put(500));
                    return;

                case 3:
                    out.put("method", "set_scene")
                            .put("params", new JSONArray().put(COLOR_TEMPERATURE).put(value).put(-1));
                    return;

                case 4:
                    out.put("method", "set_scene")
                            .put("params", new JSONArray().put("color").put(value).put(-1));
                    return;

                case 5:
                    // Mode is set by switching the light on with a fourth parameter: spec value 1
                    // sends 2, and any other value, such as 2, sends 1.
                    out.put("method", "set_power")  //用set_power?
                            .put("params", new JSONArray().put("on").put("smooth").put(500).put(ValueFormat.toInteger(value) == 1 ? 2 : 1));
                    return;
            }
        }else if(serviceIid == 3){
            switch (propertyIid) {
                case 1:
                    // Service 3 sends relative changes: the value is passed as given, followed by
                    // 500.
                    out.put("method", "adjust_bright")
                            .put("params", new JSONArray().put(value).put(500));
                    return;

                case 2:
                    out.put("method", "adjust_ct")
                            .put("params", new JSONArray().put(value).put(500));
                    return;

                case 3:
                    // Only 1 means increase; 0, 2 or any other value sends decrease, and both move
                    // ct by a step of 1.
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
        // Inverse of encodeGetPropertyParam, e.g. ct maps back to (2, 3); both switches must list
        // the same pairs, or a read and a report of one property end up on different ids.
        switch (vendorKey){
            case POWER:
                return createSpecProperty(2, 1);

            case BRIGHT:
                return createSpecProperty(2, 2);

            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);

            case COLOR:
                return createSpecProperty(2, 4);

            case MODE:
                return createSpecProperty(2, 5);

            default:
                break;
        }

        return super.decodePropertyChangedInternal(vendorKey);
    }

}
