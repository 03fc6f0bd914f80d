package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translator for the Deerma humidifier (jsq)
 */
public class DeermaHumidifierJsq extends DefaultTranslatedDevice {

    private static final String POWER = "OnOff_State";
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
        // Power is siid 2 piid 1. The device reports 1 for on, and any other number decodes as
        // false.
        if ((2 == siid) && (1 == piid)) {
            return (ValueFormat.toInteger(value) == 1);
        }
        else if (3 == siid) {
            if (1 == piid) {
                return ValueFormat.toInteger(value);
            }
            else if (2 == piid) {
                return ValueFormat.toFloat(value);
            }
        } else if ((4 == siid) && (1 == piid)) {
            return (ValueFormat.toInteger(value) == 1);
        } else if ((5 == siid) && (1 == piid)) {
            return (ValueFormat.toInteger(value) == 1);
        }
        // Ids not matched above return the raw device value unchanged.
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
        // This must stay consistent with encodeGetPropertyParam, so that a get reply and a change
        // event for the same name map to the same siid/piid.
        switch (method) {
            case POWER:
                return createSpecProperty(2, 1);
            case HUMIDITY:
                return createSpecProperty(3, 1);
            case TEMPERATURE:
                return createSpecProperty(3, 2);
            case ALARM:
                return createSpecProperty(5, 1);
            case INDICATOR:
                return createSpecProperty(4, 1);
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
        if ((2 == siid) && (1 == piid)) {
            return POWER;
        } else if (3 == siid) {
            if (1 == piid) {
                return HUMIDITY;
            } else if (2 == piid) {
                return TEMPERATURE;
            }
        } else if ((4 == siid) && (1 == piid)) {
            return INDICATOR;
        } else if ((5 == siid) && (1 == piid)) {
            return ALARM;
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
        // Only power, indicator and tip sound are writable. The Boolean goes out as 1 or 0 in a
        // one-element params array. A null or non-Boolean value fails the cast, and encodeRpcJson
        // reports that as PROPERTY_INVALID_VALUE.
        if ((2 == siid) && (1 == piid)) {
            json.put("method", "Set_OnOff")
                    .put("params", new JSONArray().put((boolean)value ? 1 : 0));
        } else if ((4 == siid) && (1 == piid)) {
            json.put("method", "SetLedState")
                    .put("params", new JSONArray().put((boolean)value ? 1 : 0));
        } else if ((5 == siid) && (1 == piid)) {
            json.put("method", "SetTipSound_Status")
                    .put("params", new JSONArray().put((boolean)value ? 1 : 0));
        } else {
            // Sensor readings and unknown ids reach the base class, which throws NOT_IMPLEMENTED.
            super.fillSetPropertyData(siid, piid, value, json);
        }
    }

}
