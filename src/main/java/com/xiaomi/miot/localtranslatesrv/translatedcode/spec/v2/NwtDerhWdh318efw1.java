/*
 * Translates between spec identifiers (service id, property id) and the device's own property
 * names and set_* commands, for the eight properties named by the constants below.
 * encodeGetPropertyParam and decodePropertyChangedInternal are inverse lookups over the same
 * constants, so a name fetched by id maps back to the same id when the device reports that it
 * changed. decodeGetPropertyValue turns raw readings into spec types, and fillSetPropertyData
 * writes a method/params pair into the caller's JSON object. Any pair not matched here is passed
 * on to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基类：DefaultTranslatedDevice
 */
public class NwtDerhWdh318efw1 extends DefaultTranslatedDevice {

    /**
     * These are device-side property names. Each one is returned for reads and also matched on
     * change reports, so editing a value changes both directions at once.
     */
    private static final String ON_OFF = "on_off";
    private static final String MODE = "mode";
    private static final String FAN_ST = "fan_st";
    private static final String HUMIDITY = "humidity";
    private static final String TEMP = "temp";
    private static final String BUZZER = "buzzer";
    private static final String LED = "led";
    private static final String CHILD_LOCK = "child_lock";

    @Override
    public String encodeGetPropertyParam(int sIId, int pIId) throws IotException {
        // Services 2 to 6 map to names here. Service 3 has no branch in fillSetPropertyData, so
        // its two properties can be read but not written by this class.
        if (sIId == 2) {
            if (pIId == 1) {
                return ON_OFF;
            } else if (pIId == 2) {
                return MODE;
            } else if (pIId == 3) {
                return FAN_ST;
            }
        } else if (sIId == 3) {
            if (pIId == 1) {
                return HUMIDITY;
            } else if (pIId == 2) {
                return TEMP;
            }
        } else if (sIId == 4) {
            if (pIId == 1) {
                return BUZZER;
            }
        } else if (sIId == 5) {
            if (pIId == 1) {
                return LED;
            }
        } else if (sIId == 6) {
            if (pIId == 1) {
                return CHILD_LOCK;
            }
        }
        // Unmatched pairs, such as service 3 property 3 or service 7, go to the base class, which
        // decides the result or error.
        return super.encodeGetPropertyParam(sIId, pIId);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int sIId, int pIId, Object sValue, JSONObject out) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                out.put("method", "set_power");
                // The cast needs a Boolean: true is sent as ["on"] and false as ["off"]. A null
                // value fails on unboxing, and a non-Boolean fails on the cast, both with
                // unchecked exceptions.
                out.put("params", new JSONArray().put(((boolean) sValue) ? "on" : "off"));
                return;
            } else if (pIId == 2) {
                out.put("method", "set_mode");
                out.put("params", new JSONArray().put("on"));
                return;
            } else if (pIId == 3) {
                out.put("method", "set_fan_level");
                // The fan level is placed in params as given, with no conversion or range check.
                out.put("params", new JSONArray().put(sValue));
                return;
            }
        } else if (sIId == 4) {
            if (pIId == 1) {
                out.put("method", "set_buzzer");
                out.put("params", new JSONArray().put(((boolean) sValue) ? "on" : "off"));
                return;
            }
        } else if (sIId == 5) {
            if (pIId == 1) {
                out.put("method", "set_led");
                out.put("params", new JSONArray().put(((boolean) sValue) ? "on" : "off"));
                return;
            }
        } else if (sIId == 6) {
            if (pIId == 1) {
                out.put("method", "set_child_lock");
                out.put("params", new JSONArray().put(((boolean) sValue) ? "on" : "off"));
                return;
            }
        }
        super.fillSetPropertyData(sIId, pIId, sValue, out);
    }

    /**
     * Converts a raw reading to the spec type chosen by the id pair: boolean for the switch-like
     * properties, integer for fan level and humidity, and float for temperature.
     */
    @Override
    public Object decodeGetPropertyValue(int sIId, int pIId, Object value) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                return ValueFormat.toBoolean(value);
            } else if (pIId == 2) {
                return 0;
            } else if (pIId == 3) {
                return ValueFormat.toInteger(value);
            }
        } else if (sIId == 3) {
            if (pIId == 1) {
                return ValueFormat.toInteger(value);
            } else if (pIId == 2) {
                return ValueFormat.toFloat(value);
            }
        } else if (sIId == 4) {
            if (pIId == 1) {
                return ValueFormat.toBoolean(value);
            }
        } else if (sIId == 5) {
            if (pIId == 1) {
                return ValueFormat.toBoolean(value);
            }
        } else if (sIId == 6) {
            if (pIId == 1) {
                return ValueFormat.toBoolean(value);
            }
        }
        return super.decodeGetPropertyValue(sIId, pIId, value);
    }

    /**
     * Reverses encodeGetPropertyParam for change reports. A name not listed leaves the switch
     * through the default break and is resolved by the base class.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case ON_OFF:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case FAN_ST:
                return createSpecProperty(2, 3);
            case HUMIDITY:
                return createSpecProperty(3, 1);
            case TEMP:
                return createSpecProperty(3, 2);
            case BUZZER:
                return createSpecProperty(4, 1);
            case LED:
                return createSpecProperty(5, 1);
            case CHILD_LOCK:
                return createSpecProperty(6, 1);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(param);
    }
}
