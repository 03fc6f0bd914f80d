/*
 * Maps a fan's spec properties, addressed by (siid, piid), to device property names and set_
 * commands, and back again. Reads pair encodeGetPropertyParam, which names the property, with
 * decodeGetPropertyValue, which converts its raw value. Writes go through fillSetPropertyData into
 * a caller-owned JSONObject, and change reports go through decodePropertyChangedInternal. Pairs or
 * names not matched here fall through to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiFanV3 extends DefaultTranslatedDevice {
    /**
     * Tag attached to the detail of the error raised for an unmappable speed reading.
     */
    private static final String TAG = "ZhimiFanV3";

    private static final String POWER = "power";
    private static final String FAN_SPEED = "speed_level";
    private static final String MODE = "mode";
    private static final String SWING_HORIZONTAL = "angle_enable";
    private static final String ANGLE_HORIZONTAL = "angle";
    private static final String PHYSICAL_LOCK = "child_lock";

    public static class FanSpeedMapper {

        /**
         * Spec level times 25, so 3 sends 75; a level outside 1 to 4 is scaled just the same.
         */
        public static Integer toDevice(int id) throws IotException {
            //device: [1,100], spec: [1,4]
            return id * 25;
        }

        /**
         * Splits 1 to 100 into four inclusive bands; 25, 50, 75 and 100 each land back on the
         * level that produced them.
         */
        public static Integer toSpec(int id) throws IotException {
            //device: [1,100], spec: [1,4]
            if (id >= 1 && id <= 27) {
                return 1;
            } else if (id >= 28 && id <= 54) {
                return 2;
            } else if (id >= 55 && id <= 80) {
                return 3;
            } else if (id >= 81 && id <= 100) {
                return 4;
            } else {
                // Zero, negative or over-100 readings raise a property read error with the
                // offending value.
                throw (IotException.PROPERTY_READ_ERROR).detail(TAG, "invalid value: " + id);
            }
        }

    }

    //device to spec
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                // A device reading of 90 becomes level 4 after integer conversion.
                return FanSpeedMapper.toSpec(ValueFormat.toInteger(value));
            } else if (piid == 3) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 4) {
                // The angle passes through as an integer with no scaling.
                return ValueFormat.toInteger(value);
            } else if (piid == 5) {
                // Any mode string other than "natural" reads as 0.
                return (value.equals("natural")) ? 1 : 0;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        }
        // Other piids under siid 2 or 3 also reach the superclass.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    //spec to device
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jo) throws IotException {
        // The unboxing casts below throw on a mistyped value, and the catch rethrows it as is.
        try {
            if (siid == 2) {
                if (piid == 1) {
                    jo.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    // Level 2 is sent as 50.
                    Integer idFanSpeed = FanSpeedMapper.toDevice((int) value);
                    jo.put("method", "set_speed_level").put("params", new JSONArray().put(idFanSpeed));
                    return;
                } else if (piid == 3) {
                    jo.put("method", "set_angle_enable").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 4) {
                    jo.put("method", "set_angle").put("params", new JSONArray().put(value));
                    return;
                } else if (piid == 5) {
                    // Mode 1 becomes "natural" and every other integer becomes "normal".
                    jo.put("method", "set_mode").put("params", new JSONArray().put((int) value == 1 ? "natural" : "normal"));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    jo.put("method", "set_child_lock").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                }
            }
            // Reached only when no branch above returned.
            super.fillSetPropertyData(siid, piid, value, jo);
        } catch (Throwable e) {
            // rethrow never returns, so the throw exists only for the compiler, and the original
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
                return FAN_SPEED;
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
        // Each device name maps back to the pair that encodeGetPropertyParam gives it.
        switch (p) {
            case POWER:
                return createSpecProperty(2, 1);
            case FAN_SPEED:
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
        throw (T) thrown;
    }
}
