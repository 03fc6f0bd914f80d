/*
 * Translates an air conditioner's eight named properties to (siid, piid) pairs and back.
 * encodeGetPropertyParam and decodePropertyChangedInternal are inverse tables over the same names,
 * and decodeGetPropertyValue types each raw reply. fillSetPropertyData builds the method/params
 * JSON for writes. The mode is offset by one between the device and the reported value, in both
 * directions, and unmatched pairs or names go to the DefaultTranslatedDevice parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiAirconditionV26 extends DefaultTranslatedDevice{
    /**
     * These device-side names are shared by the read, reverse-map and write paths, so a change
     * here affects all three.
     */
    private static final String POWER       = "power";
    private static final String MODE        = "mode";
    private static final String ENERGYSAVE  = "energysave";
    private static final String SETTEMP     = "settemp";
    private static final String WIND_LEVEL  = "wind_level";
    private static final String SWING       = "swing";
    private static final String LIGHT       = "light";
    private static final String TEMPERATURE  = "temperature";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if  (siid == 2) {
            if (piid == 1) {
                return (ValueFormat.toInteger(value) == 1);
            } else if (piid == 2) {
                // The mode is shifted down by one on read and up by one on write, so a raw 3 reads
                // as 2 and setting 2 sends 3. The two offsets must change together.
                return ValueFormat.toInteger(value) - 1;
            } else if (piid == 3) {
                return (ValueFormat.toInteger(value) == 1);
            } else if (piid == 8) {
                // The set temperature sits at piid 8, and the encode, write and reverse-map tables
                // all use that same slot.
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                // Swing is true for any nonzero raw value, looser than the == 1 test used for the
                // other flags, so a raw 2 reads as true here.
                return ValueFormat.toInteger(value) != 0;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                // The measured temperature is returned as a Float here, not an integer.
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return (ValueFormat.toInteger(value) == 1);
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
                return MODE;
            } else if (piid == 3) {
                return ENERGYSAVE;
            } else if (piid == 8) {
                return SETTEMP;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return WIND_LEVEL;
            } else if (piid == 2) {
                return SWING;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return TEMPERATURE;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return LIGHT;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        // Every readable pair except the measured temperature at (4, 1) has a write branch; a
        // write to that pair reaches the parent.
        if (siid == 2) {
            if (piid == 1) {
                data.put("method", "set_power")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                return;
            } else if (piid == 2) {
                data.put("method", "set_mode")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(value) + 1));
                return;
            } else if (piid == 3) {
                data.put("method", "set_energysave")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                return;
            } else if (piid == 8) {
                data.put("method", "set_temp")
                        .put("params", new JSONArray().put(ValueFormat.toFloat(value)));
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                data.put("method", "set_wind_level")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            } else if (piid == 2) {
                data.put("method", "set_swing")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                return;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                data.put("method", "set_light")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                return;
            }
        }

        super.fillSetPropertyData(siid, piid, value, data);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String pname) throws IotException {
        // This reverses encodeGetPropertyParam: "swing" gives (3, 2) and "settemp" gives (2, 8).
        // Unknown names go to the parent.
        switch (pname) {
                case POWER:
                    return createSpecProperty(2, 1);
                case MODE:
                    return createSpecProperty(2, 2);
                case ENERGYSAVE:
                    return createSpecProperty(2, 3);
                case SETTEMP:
                    return createSpecProperty(2, 8);
                case WIND_LEVEL:
                    return createSpecProperty(3, 1);
                case SWING:
                    return createSpecProperty(3, 2);
                case LIGHT:
                    return createSpecProperty(6, 1);
                case TEMPERATURE:
                    return createSpecProperty(4, 1);

        }
        return super.decodePropertyChangedInternal(pname);
    }
}
