/*
 * Translates a light's power, brightness and colour temperature (siid 2, piids 1 to 3) to the
 * device's named properties. The device keeps colour temperature in mired, so reads convert to
 * kelvin through toKelvins, and writes divide 1,000,000 by the kelvin value. Power and brightness
 * pass through with at most a type conversion. Unmatched ids go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiLightAqcn02 extends DefaultTranslatedDevice {
    private static final String POWER = "power_status";
    private static final String BRIGHT = "light_level";
    private static final String COLOR_TEMPERATURE = "colour_temperature";

    /**
     * Accepts only mired values from 157 to 370 and converts them with integer division. For
     * example, 250 gives 4000 and 370 gives 2702, while 157 gives 6369 and is capped at 5700.
     * Out-of-range input throws PROPERTY_INVALID_VALUE.
     */
    private int toKelvins(int mired) throws IotException {
        if (mired < 157 || mired > 370) {
            throw IotException.PROPERTY_INVALID_VALUE;
        }
        int kelvins = 1000000 / mired;
        return (kelvins > 5700) ? 5700 : kelvins;
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        return ValueFormat.toInteger(value);
                    case 3:
                        return toKelvins(ValueFormat.toInteger(value));
                }
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String type) throws IotException {
        switch (type) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(type);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return POWER;
                    case 2:
                        return BRIGHT;
                    case 3:
                        return COLOR_TEMPERATURE;
                }
                break;
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject cmd)
            throws IotException, JSONException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // The cast needs value to be a Boolean; the other writers here convert or
                        // pass the value as is.
                        cmd.put("method", "set_power").put("params", new JSONArray().put(((boolean)value) ? "on" : "off"));
                        return;
                    case 2:
                        // Brightness is forwarded unconverted, unlike the integer conversion on
                        // read.
                        cmd.put("method", "set_bright").put("params", new JSONArray().put(value));
                        return;
                    case 3:
                        cmd.put("method", "set_ct").put("params",
                                new JSONArray().put(1000000 / ValueFormat.toInteger(value)));
                        return;
                }
                break;
        }
        super.fillSetPropertyData(siid, piid, value, cmd);
    }

}
