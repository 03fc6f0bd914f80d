/*
 * Translates a heater's spec properties, keyed by (siid, piid), to and from device names and set_
 * commands. It covers power and target temperature under siid 2, measured temperature under siid
 * 3, the child lock under siid 4 and the buzzer under siid 5. Everything it does not handle goes
 * to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiHeaterMa1 extends DefaultTranslatedDevice {

    private static final String POWER = "power";
    private static final String TARGET_TEMPLEVEL = "target_temperature";
    private static final String TEMPERATURE = "temperature";
    private static final String CHILD_LOCK = "child_lock";
    private static final String BUZZER = "buzzer";

    //device to spec
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                // The target temperature reading is made an integer with no scaling.
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                // The measured temperature is kept fractional as a float.
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    //spec to device
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jo) throws IotException {
        // Casts such as (boolean) value throw on a mistyped value, and the catch rethrows it
        // unchanged.
        try {
            if (siid == 2) {
                if (piid == 1) {
                    jo.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    // The value goes through ValueFormat before sending, so the device gets the
                    // converted integer rather than the value as received.
                    jo.put("method", "set_target_temperature").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    return;
                }
            } else if (siid == 4) {
                if (piid == 1) {
                    jo.put("method", "set_child_lock").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                }
            } else if (siid == 5) {
                if (piid == 1) {
                    jo.put("method", "set_buzzer").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, jo);
        } catch (Throwable e) {
            // rethrow never returns, so the throw only satisfies the compiler, and IotException or
            // a cast failure propagates as is.
            throw rethrow(e);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return TARGET_TEMPLEVEL;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return TEMPERATURE;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return CHILD_LOCK;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return BUZZER;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String p) throws IotException {
        SpecProperty rp = new SpecProperty();
        // Inverse of encodeGetPropertyParam, so "temperature" yields siid 3, piid 1.
        switch (p) {
            case POWER:
                return createSpecProperty(2, 1);
            case TARGET_TEMPLEVEL:
                return createSpecProperty(2, 2);
            case TEMPERATURE:
                return createSpecProperty(3, 1);
            case CHILD_LOCK:
                return createSpecProperty(4, 1);
            case BUZZER:
                return createSpecProperty(5, 1);
            default:
                return super.decodePropertyChangedInternal(p);
        }
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown without any
        // conversion.
        throw (T) thrown;
    }
}
