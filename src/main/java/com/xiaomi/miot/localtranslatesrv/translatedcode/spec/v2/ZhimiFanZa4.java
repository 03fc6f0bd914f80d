/*
 * Translates a fan's spec properties, keyed by (siid, piid), to and from device names and set_
 * commands. Besides the fan controls under siid 2 and the child lock under siid 3, it covers the
 * buzzer under siid 4 and LED_B under siid 5. Those two are stored on the device as numbers, and
 * LED_B's mapping is inverted. Every read conversion has a matching write conversion, and
 * unmatched pairs or names go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiFanZa4 extends DefaultTranslatedDevice {
    private static final String POWER = "power";
    private static final String FAN_LEVEL = "fan_level";
    private static final String MODE = "mode";
    private static final String SWING_HORIZONTAL = "angle_enable";
    private static final String ANGLE_HORIZONTAL = "angle";
    private static final String PHYSICAL_LOCK = "child_lock";
    private static final String BUZZER = "buzzer";
    private static final String LED_B = "led_b";

    //device to spec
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
                // The cast requires a String reading and throws otherwise, with nothing here to
                // catch it; "normal" gives 0 and any other string gives 1.
                return ("normal".equals((String) value)) ? 0 : 1;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                // A device value of 2 means true; 0 or any other number means false.
                return ValueFormat.toInteger(value) == 2;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                // Inverted: device 2 means false, and 0 or any other value means true.
                return ValueFormat.toInteger(value) != 2;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    //spec to device
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jo) throws IotException {
        // The unboxing casts below throw on a mistyped value, and the catch passes it on
        // unchanged.
        try {
            if (siid == 2) {
                if (piid == 1) {
                    jo.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    jo.put("method", "set_fan_level").put("params", new JSONArray().put(value));
                    return;
                } else if (piid == 3) {
                    jo.put("method", "set_angle_enable").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 4) {
                    jo.put("method", "set_angle").put("params", new JSONArray().put(value));
                    return;
                } else if (piid == 5) {
                    // Converts through ValueFormat rather than a cast; 0 sends "normal" and any
                    // other value sends "natural", which reads back as 1.
                    jo.put("method", "set_mode").put("params", new JSONArray().put(ValueFormat.toInteger(value) == 0 ? "normal" : "natural"));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    jo.put("method", "set_child_lock").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                }
            } else if (siid == 4) {
                if (piid == 1) {
                    // true sends 2 and false sends 0, both of which decode back to the same
                    // boolean.
                    jo.put("method", "set_buzzer").put("params", new JSONArray().put(((boolean) value) ? 2 : 0));
                    return;
                }
            } else if (siid == 5) {
                if (piid == 1) {
                    // Inverted to match the read side: true sends 0 and false sends 2.
                    jo.put("method", "set_led_b").put("params", new JSONArray().put(((boolean) value) ? 0 : 2));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, jo);
        } catch (Throwable e) {
            // rethrow never returns, so the throw only satisfies the compiler, and the original
            // throwable propagates.
            throw rethrow(e);
        }
    }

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
        } else if (siid == 4) {
            if (piid == 1) {
                return BUZZER;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return LED_B;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String p) throws IotException {
        SpecProperty rp = new SpecProperty();
        // Each name maps back to its encodeGetPropertyParam pair; "buzzer" yields 4, 1 and "led_b"
        // yields 5, 1.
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
            case BUZZER:
                return createSpecProperty(4, 1);
            case LED_B:
                return createSpecProperty(5, 1);
            default:
                return super.decodePropertyChangedInternal(p);
        }
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is not checked at run time, so the caught throwable itself is thrown.
        throw (T) thrown;
    }
}
