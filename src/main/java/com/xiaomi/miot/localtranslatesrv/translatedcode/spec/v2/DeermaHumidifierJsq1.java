package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translator for the Deerma humidifier (jsq1)
 */
public class DeermaHumidifierJsq1 extends DefaultTranslatedDevice {

    /**
     * These are the same device names as the jsq translator plus the gear level. Here tip sound is
     * siid 4 and the indicator is siid 5, the reverse of the jsq translator.
     */
    private static final String POWER = "OnOff_State";
    private static final String FAN_LEVEL = "Humidifier_Gear";
    private static final String HUMIDITY = "Humidity_Value";
    private static final String TEMPERATURE = "TemperatureValue";
    private static final String ALARM = "TipSound_State";
    private static final String INDICATOR = "Led_State";

    /**
     * decode property value
     * @param siid service instance ID
     * @param piid property instance ID
     * @param value value
     * @return translated value
     * @throws IotException translate exception error code
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Service 2 also carries the gear level at piid 2, passed on as an integer.
        if (2 == siid) {
            if (1 == piid) {
                return (ValueFormat.toInteger(value) == 1);
            } else if (2 == piid) {
                return ValueFormat.toInteger(value);
            }
        } else if (3 == siid) {
            if (1 == piid) {
                return ValueFormat.toInteger(value);
            } else if (2 == piid) {
                return ValueFormat.toFloat(value);
            }
        } else if ((4 == siid) && (1 == piid)) {
            // Siid 4 is tip sound and siid 5 is the indicator. Both decode with 1 meaning true.
            return (ValueFormat.toInteger(value) == 1);
        } else if ((5 == siid) && (1 == piid)) {
            return (ValueFormat.toInteger(value) == 1);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * json event parameter to spec property
     * @param method event param
     * @return spec property
     * @throws IotException translate exception error code
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        // Keep this mapping in step with encodeGetPropertyParam and fillSetPropertyData. The
        // swapped siids 4 and 5 must match in all three.
        switch (method) {
            case POWER:
                return createSpecProperty(2, 1);
            case HUMIDITY:
                return createSpecProperty(3, 1);
            case TEMPERATURE:
                return createSpecProperty(3, 2);
            case FAN_LEVEL:
                return createSpecProperty(2, 2);
            case ALARM:
                return createSpecProperty(4, 1);
            case INDICATOR:
                return createSpecProperty(5, 1);
            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    /**
     * spec get property's property parameter to json(get)
     * @param siid service instance ID
     * @param piid property instance ID
     * @return json parameter
     * @throws IotException translate exception error code
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (2 == siid) {
            if (1 == piid) {
                return POWER;
            } else if (2 == piid) {
                return FAN_LEVEL;
            }
        } else if (3 == siid) {
            if (1 == piid) {
                return HUMIDITY;
            } else if (2 == piid) {
                return TEMPERATURE;
            }
        } else if ((4 == siid) && (1 == piid)) {
            return ALARM;
        } else if ((5 == siid) && (1 == piid)) {
            return INDICATOR;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * set property json data
     * @param siid service instance ID
     * @param piid property instance ID
     * @param value property value
     * @param json fill in json data
     * @throws IotException translate exception error code
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        // Each handled branch returns, so only unmatched ids reach the base call at the end, which
        // throws NOT_IMPLEMENTED.
        if (2 == siid) {
            if (1 == piid) {
                // A null or non-Boolean value fails the cast, and encodeRpcJson reports that as
                // PROPERTY_INVALID_VALUE.
                json.put("method", "Set_OnOff")
                        .put("params", new JSONArray().put((boolean)value ? 1 : 0));
                return;
            } else if (2 == piid) {
                // The gear value is sent as given, with no conversion or range check.
                json.put("method", "Set_HumidifierGears")
                        .put("params", new JSONArray().put(value));
                return;
            }
        } else if ((4 == siid) && (1 == piid)) {
            json.put("method", "SetTipSound_Status")
                    .put("params", new JSONArray().put((boolean)value ? 1 : 0));
            return;
        } else if ((5 == siid) && (1 == piid)) {
            json.put("method", "SetLedState")
                    .put("params", new JSONArray().put((boolean)value ? 1 : 0));
            return;
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }

}
