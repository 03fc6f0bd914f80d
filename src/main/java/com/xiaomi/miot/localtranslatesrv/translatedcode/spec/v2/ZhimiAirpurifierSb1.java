/*
 * Translates between spec-style (siid, piid) properties and the named properties and set_*
 * commands of an air purifier. decodeGetPropertyValue turns raw readings into spec values.
 * decodePropertyChangedInternal and encodeGetPropertyParam hold the two directions of one
 * name-to-pair table. fillSetPropertyData builds the outgoing method/params JSON. The LED is
 * subscribed under a separate numeric property, led_b, which profileToSpec rewrites into led
 * on/off. Pairs or names not matched here are passed to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.ProfileProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhimiAirpurifierSb1 extends DefaultTranslatedDevice {
    /**
     * Passed to IotException detail so read errors carry this class's tag.
     */
    private static final String TAG = "ZhimiAirpurifierSb1";

    /**
     * The device-side property names, used as the get parameter and as the key of change
     * notifications.
     */
    private static final String MODE1 = "mode1";
    private static final String TEMP_DEC = "temp_dec";
    private static final String HUMIDITY = "humidity";
    private static final String FILTER1_LIFE = "filter1_life";
    private static final String F1_HOUR_USED = "f1_hour_used";
    private static final String FILTER2_LIFE = "filter2_life";
    private static final String F2_HOUR_USED = "f2_hour_used";
    private static final String LED = "led";
    private static final String VOLUME = "volume";
    private static final String POWER = "power";
    private static final String CHILD_LOCK = "child_lock";
    private static final String FAN_LEVEL = "fan_level";
    private static final String AQI = "aqi";

    /**
     * Indexed by spec code when writing, so each position must equal the code in MODES_CODE; e.g.
     * reading "favorite" gives 2, and writing 2 sends MODES[2], "favorite" again.
     */
    private static final String[] MODES = new String[] {"auto", "silent", "favorite", "non"};
    private static final Map<String, Integer> MODES_CODE = new HashMap<String, Integer>();
    static {
        MODES_CODE.put("auto", 0);
        MODES_CODE.put("silent", 1);
        MODES_CODE.put("favorite", 2);
        MODES_CODE.put("non" ,3);
    }

    /**
     * Same pairing for fan levels: the array index equals the code in FAN_LEVELS_CODE.
     */
    private static final String[] FAN_LEVELS = new String[] {"low", "medium", "high"};
    private static final Map<String, Integer> FAN_LEVELS_CODE = new HashMap<String, Integer>();
    static {
        FAN_LEVELS_CODE.put("low", 0);
        FAN_LEVELS_CODE.put("medium", 1);
        FAN_LEVELS_CODE.put("high", 2);
    }

    /**
     * Converts a raw reading to its spec value by service; siids 4 to 8 are handled whatever the
     * piid, while siids 2 and 3 need a known piid.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // power: true | false
                    return ValueFormat.toBoolean(value);
                case 2:
                    // fan_level: 0 low | 1 medium | 2 high
                    if (!FAN_LEVELS_CODE.containsKey(value)) {
                        // The raw value itself is the map key, so only the exact strings "low",
                        // "medium" and "high" pass; an Integer 1 or "Low" lands here.
                        throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, value);
                    }
                    return FAN_LEVELS_CODE.get(value);
                case 3:
                    // mode1: 0 auto | 1 silent | 2 favorite | 3 non
                    if (!MODES_CODE.containsKey(value)) {
                        throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, value);
                    }
                    return MODES_CODE.get(value);
                default:
                    break;
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1:
                    // humidity: %
                    return ValueFormat.toInteger(value);
                case 2:
                    // aqi
                    return ValueFormat.toFloat(value);
                // Tenths of a degree to degrees: a raw 253 becomes 25.3.
                case 3:
                    // tem_dec: dC / 10 C
                    return ValueFormat.toFloat(value) / 10;
                default:
                    break;
            }
        } else if (siid == 4 || siid == 5) {
            // filter1_life: %
            // f1_hour_used: hour
            // filter2_life: %
            // f2_hour_used: hour
            return ValueFormat.toInteger(value);
        } else if (siid == 6 || siid == 8) {
            // led: true | false
            // child_lock: true | false
            return ValueFormat.toBoolean(value);
        } else if (siid == 7) {
            // volume: true if above 10
            return ValueFormat.toInteger(value) > 10;
        }

        // Reached only for siid 2 or 3 with an unmatched piid, or a siid outside 2 to 8. Above
        // this, volume is reduced to a boolean by a threshold: a raw 50 reads true and 0 reads
        // false.
        return super.decodeGetPropertyValue(siid, piid, value);

    }

    /**
     * Maps a changed device property name to its spec pair; the pairs match what
     * encodeGetPropertyParam returns for them.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop) {
            case MODE1:
                return createSpecProperty(2, 3);
            case POWER:
                return createSpecProperty(2, 1);
            case CHILD_LOCK:
                return createSpecProperty(8, 1);
            case FAN_LEVEL:
                return createSpecProperty(2, 2);
            case AQI:
                return createSpecProperty(3, 2);
            case HUMIDITY:
                return createSpecProperty(3, 1);
            case TEMP_DEC:
                return createSpecProperty(3, 3);
            case FILTER1_LIFE:
                return createSpecProperty(4, 1);
            case F1_HOUR_USED:
                return createSpecProperty(4, 2);
            case FILTER2_LIFE:
                return createSpecProperty(5, 1);
            case F2_HOUR_USED:
                return createSpecProperty(5, 2);
            case LED:
                return createSpecProperty(6, 1);
            case VOLUME:
                return createSpecProperty(7, 1);
            default:
                break;
        }
        // Names not in the table, led_b included, are left to the parent class.
        return super.decodePropertyChangedInternal(prop);
    }

    /**
     * Gives the device property name to query for a spec pair; siids 4 to 8 check piid here even
     * though decoding ignores it.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return POWER;
                case 2:
                    return FAN_LEVEL;
                case 3:
                    return MODE1;
                default:
                    break;
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1:
                    return HUMIDITY;
                case 2:
                    return AQI;
                case 3:
                    return TEMP_DEC;
                default:
                    break;
            }
        } else if (siid == 4) {
            switch (piid) {
                case 1:
                    return FILTER1_LIFE;
                case 2:
                    return F1_HOUR_USED;
                default:
                    break;
            }
        } else if (siid == 5) {
            switch (piid) {
                case 1:
                    return FILTER2_LIFE;
                case 2:
                    return F2_HOUR_USED;
                default:
                    break;
            }
        } else if (siid == 6) {
            switch (piid) {
                case 1:
                    return LED;
                default:
                    break;
            }
        } else if (siid == 7) {
            switch (piid) {
                case 1:
                    return VOLUME;
                default:
                    break;
            }
        } else if (siid == 8) {
            switch (piid) {
                case 1:
                    return CHILD_LOCK;
                default:
                    break;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Only the LED is subscribed under a different name; profileToSpec turns led_b reports back
     * into led.
     */
    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        if (siid == 6) {
            // the LED state is subscribed as led_b: 0 or 1 - on, 2 - off
            switch (piid) {
                case 1:
                    return "led_b";
                default:
                    break;
            }
        }

        return super.encodeSubscribePropertyParam(siid, piid);
    }

    /**
     * Writes method and params into data and returns, so super is called only for pairs with no
     * branch here.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // power: true | false
                    data.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                    return;
                // The integer code indexes FAN_LEVELS, so 1 sends "medium"; codes outside 0 to 2
                // throw ArrayIndexOutOfBoundsException.
                case 2:
                    // fan_level: 0 low | 1 medium | 2 high
                    data.put("method", "set_fan_level").put("params", new JSONArray().put(FAN_LEVELS[ValueFormat.toInteger(value)]));
                    return;
                // Same indexing into MODES: 0 to 3 are valid, e.g. 3 sends "non".
                case 3:
                    // mode1: 0 auto | 1 silent | 2 favorite | 3 non
                    data.put("method", "set_mode1").put("params", new JSONArray().put(MODES[ValueFormat.toInteger(value)]));
                    return;
                default:
                    break;
            }
        } else if (siid == 6) {
            switch (piid) {
                case 1:
                    // led: true | false
                    data.put("method", "set_led").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                    return;
                default:
                    break;
            }
        } else if (siid == 7) {
            switch (piid) {
                // Volume is written as 50 or 0; 50 is above the 10 threshold used on read, so true
                // reads back as true.
                case 1:
                    // volume: 0 | 50
                    data.put("method", "set_volume").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 50 : 0));
                    return;
                default:
                    break;
            }
        } else if (siid == 8) {
            switch (piid) {
                case 1:
                    // child_lock: true | false
                    data.put("method", "set_child_lock").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                    return;
                default:
                    break;
            }
        }

        super.fillSetPropertyData(siid, piid, value, data);
    }

    /**
     * Changes prop in place before delegating: led_b 2 becomes led "off", and 0 or 1 becomes led
     * "on".
     */
    @Override
    public SpecProperty profileToSpec(String model, ProfileProperty prop) {
        if ("led_b".equals(prop.getName())) {
            try {
                int led_b = ValueFormat.toInteger(prop.getValue());
                if (led_b == 2) {
                    prop.setName("led");
                    prop.setValue("off");
                } else if (led_b == 1 || led_b == 0) {
                    prop.setName("led");
                    prop.setValue("on");
                }
            } catch (IotException ignored) {
            }
        }

        return super.profileToSpec(model, prop);
    }
}
