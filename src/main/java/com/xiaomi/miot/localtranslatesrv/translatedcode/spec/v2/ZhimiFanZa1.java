/*
 * Translates a fan's spec properties, keyed by (siid, piid), to and from device property names and
 * set_ commands. Speed level and angle pass between spec and device unscaled. Mode is the one
 * value rewritten on both paths, and pairs or names not handled here go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiFanZa1 extends DefaultTranslatedDevice {
    private static final String TAG = "ZhimiFanZa1";

    private static final String POWER = "power";
    private static final String SPEED = "speed";
    private static final String FAN_LEVEL = "fan_level";
    private static final String MODE = "mode";
    private static final String SWING_HORIZONTAL = "angle_enable";
    private static final String ANGLE_HORIZONTAL = "angle";
    private static final String PHYSICAL_LOCK = "child_lock";

    //device to spec
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                // The fan level reading is made an integer with no scaling.
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 4) {
                return ValueFormat.toInteger(value);
            } else if (piid == 5) {
                // "natural" reads as mode 1 and any other string as 2.
                return (value.equals("natural")) ? 1 : 2;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    //spec to device
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jo) throws IotException {
        // Unboxing casts below throw on a mistyped value; the catch passes it on unchanged.
        try {
            if (siid == 2) {
                if (piid == 1) {
                    jo.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    // The spec level is sent raw, so reading and writing use the same numbers.
                    jo.put("method", "set_fan_level").put("params", new JSONArray().put(value));
                    return;
                } else if (piid == 3) {
                    jo.put("method", "set_angle_enable").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 4) {
                    jo.put("method", "set_angle").put("params", new JSONArray().put(value));
                    return;
                } else if (piid == 5) {
                    // Mode 1 sends "natural" and anything else sends "normal", so mode 2 reads
                    // back as 2.
                    jo.put("method", "set_mode").put("params", new JSONArray().put((int) value == 1 ? "natural" : "normal"));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    jo.put("method", "set_child_lock").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                }
            }
            // Only reached for pairs no branch above returned on.
            super.fillSetPropertyData(siid, piid, value, jo);
        } catch (Throwable e) {
            // Because rethrow never returns, the throw only satisfies the compiler, and
            // IotException or a cast failure leaves unchanged.
            throw rethrow(e);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                // Speed is read from "fan_level", the same name that decodePropertyChangedInternal
                // maps back to 2, 2.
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

    @Override
    public SpecProperty decodePropertyChangedInternal(String p) throws IotException {
        SpecProperty rp = new SpecProperty();
        // Inverse of encodeGetPropertyParam, so "angle" yields siid 2, piid 4.
        switch (p) {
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
            default:
                return super.decodePropertyChangedInternal(p);
        }
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast cannot fail at run time, so the caught throwable itself is thrown.
        throw (T) thrown;
    }
}
