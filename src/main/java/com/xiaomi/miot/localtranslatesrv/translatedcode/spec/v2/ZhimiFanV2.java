/*
 * Translates a fan's spec properties, addressed by (siid, piid), to and from its named device
 * properties. encodeGetPropertyParam picks the name to read, and decodeGetPropertyValue converts
 * the raw reading for the same pair. fillSetPropertyData writes a method and params into the
 * caller's JSONObject, and decodePropertyChangedInternal maps a reported name back to its pair.
 * The shared name constants keep the four methods in agreement, and the superclass handles every
 * other pair or name.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiFanV2 extends DefaultTranslatedDevice {
    private static final String TAG = "ZhimiFanV2";

    private static final String POWER = "power";
    private static final String FAN_SPEED = "speed_level";
    private static final String MODE = "mode";
    private static final String SWING_HORIZONTAL = "angle_enable";
    private static final String ANGLE_HORIZONTAL = "angle";
    private static final String PHYSICAL_LOCK = "child_lock";

    /**
     * Converts speed between the spec's levels 1 to 4 and the device's 1 to 100 scale; every value
     * toDevice yields falls in the band toSpec maps back to the same level.
     */
    public static class FanSpeedMapper {

        /**
         * Multiplies by 25 with no bounds check, so level 1 sends 25 and level 4 sends 100.
         */
        public static Integer toDevice(int id) throws IotException {
            //device: [1,100], spec: [1,4]
            return id * 25;
        }

        public static Integer toSpec(int id) throws IotException {
            //device: [1,100], spec: [1,4]
            if (id >= 1 && id <= 27) {
                // Bands are inclusive, so 27 is level 1 and 28 is level 2; a reading of 40 decodes
                // to 2.
                return 1;
            } else if (id >= 28 && id <= 54) {
                return 2;
            } else if (id >= 55 && id <= 80) {
                return 3;
            } else if (id >= 81 && id <= 100) {
                return 4;
            } else {
                // Readings of 0, negatives or anything above 100 match no band and raise a read
                // error carrying the value.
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
                // The reading is made an integer before banding, so 60 becomes level 3.
                return FanSpeedMapper.toSpec(ValueFormat.toInteger(value));
            } else if (piid == 3) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 4) {
                return ValueFormat.toInteger(value);
            } else if (piid == 5) {
                // Only the exact string "natural" gives mode 1; "normal" or any other value gives
                // 0.
                return (value.equals("natural")) ? 1 : 0;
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
        // Casts such as (boolean) value throw on a value of the wrong type; the catch passes that
        // on unchanged.
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // Booleans are sent as "on" or "off" in a one-element params array.
                    jo.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 2) {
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
                    // Mode 1 sends "natural"; any other integer sends "normal", which reads back
                    // as 0.
                    jo.put("method", "set_mode").put("params", new JSONArray().put((int) value == 1 ? "natural" : "normal"));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    jo.put("method", "set_child_lock").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, jo);
        } catch (Throwable e) {
            // rethrow never returns, so the throw only satisfies the compiler; IotException and
            // unchecked errors leave as they came.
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
        // Inverse of encodeGetPropertyParam, so "speed_level" yields siid 2, piid 2.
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
        // The cast to T is unchecked, so no cast failure happens here and the caught throwable
        // itself is thrown.
        throw (T) thrown;
    }
}
