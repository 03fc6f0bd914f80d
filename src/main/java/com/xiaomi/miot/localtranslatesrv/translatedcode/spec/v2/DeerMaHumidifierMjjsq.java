/*
 * Translates a humidifier's power, gear, humidity, temperature, tip sound and LED properties
 * across siids 2 to 5. Each device name lives in one constant shared by encodeGetPropertyParam and
 * decodePropertyChangedInternal, so reads and change reports agree. On/off values are 0 and 1 on
 * the device and booleans in the spec, with only 1 reading as true. Humidity and temperature under
 * siid 3 have no write mapping here, so their writes go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeerMaHumidifierMjjsq extends DefaultTranslatedDevice {

    /**
     * Each constant is both the read request parameter and the change-report method for one pair;
     * for example, OnOff_State maps to (2,1).
     */
    private static final String POWER = "OnOff_State";
    private static final String FAN_LEVEL = "Humidifier_Gear";
    private static final String HUMIDITY = "Humidity_Value";
    private static final String TEMPERATURE = "TemperatureValue";
    private static final String ALARM = "TipSound_State";
    private static final String INDICATOR = "Led_State";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(value) == 1;
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                // Temperature is the only value decoded as a float, so fractional readings are
                // kept, while humidity is kept as an integer.
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toInteger(value) == 1;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return ValueFormat.toInteger(value) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }


    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return FAN_LEVEL;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return HUMIDITY;
            } else if (piid == 2) {
                return TEMPERATURE;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ALARM;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return INDICATOR;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        switch (method) {
            case POWER:
                return createSpecProperty(2, 1);
            case FAN_LEVEL:
                return createSpecProperty(2, 2);
            case HUMIDITY:
                return createSpecProperty(3, 1);
            case TEMPERATURE:
                return createSpecProperty(3, 2);
            case ALARM:
                return createSpecProperty(4, 1);
            case INDICATOR:
                return createSpecProperty(5, 1);
            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The value must be a Boolean, or this cast throws. True is sent as 1 and false as
                // 0, which matches the read side, where only 1 decodes as true.
                json.put("method", "Set_OnOff").put("params", new JSONArray().put((boolean) value ? 1 : 0));
                return;
            } else if (piid == 2) {
                // The gear value is forwarded without conversion inside a one-element params
                // array.
                json.put("method", "Set_HumidifierGears").put("params", new JSONArray().put(value));
                return;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                // The tip-sound flag goes out as 1 or 0 under its own command name, which differs
                // from the TipSound_State name used for reads.
                json.put("method", "SetTipSound_Status").put("params", new JSONArray().put((boolean) value ? 1 : 0));
                return;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                // The indicator flag is encoded the same way as power, as 1 or 0, using the
                // SetLedState command.
                json.put("method", "SetLedState").put("params", new JSONArray().put((boolean) value ? 1 : 0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }
}
