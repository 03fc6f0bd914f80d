/*
 * Translates a heater's properties, spread across services 2 to 6, between (siid, piid) pairs and
 * device property names and set_ methods. Reads send the name from encodeGetPropertyParam and
 * convert the reply in decodeGetPropertyValue. Pushed changes are mapped back by
 * decodePropertyChangedInternal using the same nine constants, and fillSetPropertyData builds
 * writes. Power, lock and sound are Booleans carried as 1 or 0, and every other property is an
 * integer; writes to pairs with no branch here, including every pair in service 4, go to the
 * parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeshowHeaterBs1 extends DefaultTranslatedDevice {
    /**
     * Each constant is both the name requested for a pair and the name matched when that property
     * is pushed; for example, "tempi" is used for 4/7 in both directions.
     */
    private static final String POWER = "power";
    private static final String MODE = "sleep";
    private static final String TARGET_TEMPLEVEL = "temps";
    private static final String PCB_TEMPERATURE = "tempp";
    private static final String WATTS = "watts";
    private static final String DELAY = "delay";
    private static final String TEMPERATURE = "tempi";
    private static final String LOCK = "lock";
    private static final String SOUND = "sound";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(rawValue) == 1;
            } else if (piid == 2 || piid == 3 || piid == 4 || piid == 5) {
                return ValueFormat.toInteger(rawValue);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(rawValue);
            }
        } else if (siid == 4) {
            // Temperature is the only property of service 4 handled here, at piid 7.
            if (piid == 7) {
                return ValueFormat.toInteger(rawValue);
            }
        } else if (siid == 5) {
            if (piid == 1) {
                // Lock and sound match the write encoding. Raw 1 decodes as true, and any other value
                // as false.
                return ValueFormat.toInteger(rawValue) == 1;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return ValueFormat.toInteger(rawValue) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, rawValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        switch (propertyName) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case TARGET_TEMPLEVEL:
                return createSpecProperty(2, 3);
            case PCB_TEMPERATURE:
                return createSpecProperty(2, 4);
            case WATTS:
                return createSpecProperty(2, 5);
            case DELAY:
                return createSpecProperty(3, 1);
            case LOCK:
                return createSpecProperty(5, 1);
            case SOUND:
                return createSpecProperty(6, 1);
            // TEMPERATURE maps to 4/7, the same pair that decodeGetPropertyValue and
            // encodeGetPropertyParam use.
            case TEMPERATURE:
                return createSpecProperty(4, 7);
        }
        return super.decodePropertyChangedInternal(propertyName);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return MODE;
            } else if (piid == 3) {
                return TARGET_TEMPLEVEL;
            } else if (piid == 4) {
                return PCB_TEMPERATURE;
            } else if (piid == 5) {
                return WATTS;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return DELAY;
            }
        } else if (siid == 4) {
            if (piid == 7) {
                return TEMPERATURE;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return LOCK;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return SOUND;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object data, JSONObject output) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                // The cast needs data to be a Boolean; true sends [1] and false sends [0].
                output.put("method", "set_power").put("params", new JSONArray().put((boolean) data ? 1 : 0));
                return;
            } else if (piid == 2) {
                // Sleep, temps, watts and delay are passed through as the single parameter with no
                // conversion.
                output.put("method", "set_sleep").put("params", new JSONArray().put(data));
                return;
            } else if (piid == 3) {
                output.put("method", "set_temps").put("params", new JSONArray().put(data));
                return;
            } else if (piid == 5) {
                output.put("method", "set_watts").put("params", new JSONArray().put(data));
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                output.put("method", "set_delay").put("params", new JSONArray().put(data));
                return;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                // Lock and sound are written as 1 or 0, which decodeGetPropertyValue reads back
                // with == 1.
                output.put("method", "set_lock").put("params", new JSONArray().put((boolean) data ? 1 : 0));
                return;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                output.put("method", "set_sound").put("params", new JSONArray().put((boolean) data ? 1 : 0));
                return;
            }
        }
        // This is reached for any pair that did not return above, including 4/7 and 2/4.
        super.fillSetPropertyData(siid, piid, data, output);
    }
}
