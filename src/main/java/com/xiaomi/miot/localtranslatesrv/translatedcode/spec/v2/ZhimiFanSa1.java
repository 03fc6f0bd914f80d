/*
 * Translates between (siid, piid) addresses and the named properties and methods of a fan with
 * power, fan level, horizontal swing, swing angle, mode and child lock. Siid 2 holds the fan
 * controls on piids 1 to 5, and siid 3 holds the lock. encodeGetPropertyParam and
 * decodePropertyChangedInternal map between names and ids in both directions, and
 * decodeGetPropertyValue converts replies. fillSetPropertyData builds a JSON method call with a
 * one-element params array. Everything else goes to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ZhimiFanSa1 extends DefaultTranslatedDevice {
    private static final String TAG = "ZhimiFanSa1";

    /**
     * Device property names. The fan level, not SPEED, is the one addressed as (2, 2) in both
     * mapping methods.
     */
    private static final String POWER = "power";
    private static final String SPEED = "speed";
    private static final String MODE = "mode";
    private static final String FAN_LEVEL = "fan_level";
    private static final String PHYSICAL_LOCK = "child_lock";
    private static final String SWING_HORIZONTAL = "angle_enable";
    private static final String ANGLE_HORIZONTAL = "angle";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 4) {
                return ValueFormat.toInteger(value);
            } else if (piid == 5) {
                // Mode is read as a number: "natural" gives 1, and every other value, including a
                // non-string, gives 2.
                return value.equals("natural") ? 1 : 2;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Each name maps to the same pair that encodeGetPropertyParam returns for it, for example
     * "angle" to (2, 4).
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        SpecProperty ret = new SpecProperty();
        switch (propertyName) {
            case POWER:
                return createSpecProperty(2, 1);
            case FAN_LEVEL:
                return createSpecProperty(2, 2);
            case SWING_HORIZONTAL:
                return createSpecProperty(2, 3);
            case ANGLE_HORIZONTAL:
                return createSpecProperty(2, 4);
            case MODE:
                return createSpecProperty(2, 5);
            case PHYSICAL_LOCK:
                return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(propertyName);
    }

    /**
     * Piids 1 to 5 under siid 2 each map to one fan property, and only piid 1 exists under siid 3.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return FAN_LEVEL;
            } else if (piid == 3) {
                return SWING_HORIZONTAL;
            } else if (piid == 4) {
                return ANGLE_HORIZONTAL;
            } else if (piid == 5) {
                return MODE;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return PHYSICAL_LOCK;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * On/off writes cast value to Boolean and the mode write casts it to Integer, so callers must
     * pass those exact types. Any other type throws ClassCastException. True sends "on" and false
     * sends "off".
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject result) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    result.put("method", "set_power")
                            .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    // The level is passed through unchanged, as is the angle below.
                    result.put("method", "set_fan_level")
                            .put("params", new JSONArray().put(value));
                    return;
                } else if (piid == 3) {
                    result.put("method", "set_angle_enable")
                            .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 4) {
                    result.put("method", "set_angle")
                            .put("params", new JSONArray().put(value));
                    return;
                } else if (piid == 5) {
                    result.put("method", "set_mode")
                            .put("params", new JSONArray().put(((Integer) value) == 1 ? "natural" : "normal"));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    result.put("method", "set_child_lock")
                            .put("params", new JSONArray().put((Boolean) value ? "on" : "off"));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, result);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased generic cast throws the checked exception as is, and callers write throw so
        // the compiler treats the path as ending.
        throw (T) thrown;
    }
}
