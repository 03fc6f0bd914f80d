/*
 * Translates between spec (siid, piid) addresses and the string keys and set_* commands of a
 * toilet-seat device. A read first calls encodeGetPropertyParam to get the device key, then
 * decodeGetPropertyValue to convert the raw reply to the spec type. decodePropertyChangedInternal
 * maps a reported key back to its address, and fillSetPropertyData builds the method/params JSON
 * for a write. The MODES table is used by both reads and writes of 2.7, so both directions share
 * the same name-to-number pairs. Any address or key not handled here falls through to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhimiToiletSa1 extends DefaultTranslatedDevice {
    private static final String TAG = "ZhimiToiletSa1";

    // 1.开关切换
    public static final String POWER = "power";

    // 2.喷头清洗
    public static final String WASHING_STRENGTH = "flow_level";

    // 3.喷头位置调节
    public static final String NOZZLE = "nozzle_level";

    // 4.座圈加热
    public static final String HEAT_LEVEL = "seat_temp_lvl";

    // 5.座圈加热开关
    public static final String SEAT_HEAT = "seat_heat";

    // 6.除臭开关
    public static final String DEODORIZATION = "deodorize";

    // 7.有人状态
    public static final String SEATING_STATUS = "onseat_state";

    // 8.滤芯使用寿命
    public static final String FILTER_LIFE = "filter_life";

    // 9.模式切换
    public static final String MODE = "mode";

    // 10.蜂鸣器控制
    public static final String ALARM = "buzzer";

    // 11.底部夜灯控制
    public static final String NIGHE_LED = "night_led";

    /**
     * Maps device mode names to spec integers for property 2.7. decodeGetPropertyValue reads it
     * forward and toDevice reads it in reverse. The values must stay unique, because toDevice
     * returns the first key whose value matches, and HashMap iteration order is unspecified.
     */
    private static final Map<String, Integer> MODES = new HashMap<>();

    static {
        MODES.put("hipclean", 1);   // 坐浴
        MODES.put("womanclean", 2); // 女士冲洗
        MODES.put("heatwind", 3);   // 大风
        MODES.put("idle", 4);       //待机
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Service 2 covers piids 1, 2, 4, 5, 6 and 7. Piid 3 has no case here, so it goes to the
        // superclass.
        if (siid == 2) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 4 || piid == 5) {
                return ValueFormat.toInteger(value);
            } else if (piid == 6) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 7) {
                // containsKey takes the raw value as it is, so only a value equal to one of the
                // String keys matches. For example, "heatwind" yields 3, while an unknown name or
                // a non-string value raises PROPERTY_READ_ERROR instead of returning null.
                if (!MODES.containsKey(value)) {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                            "read property {0}.{1} return unknown value {2}", siid, piid, value);
                }
                return MODES.get(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 4 && piid == 1) {
            return ValueFormat.toBoolean(value);
        } else if (siid == 5 && piid == 1) {
            return ValueFormat.toInteger(value);
        } else if (siid == 6 && piid == 1) {
            return ValueFormat.toBoolean(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String deviceProperty) throws IotException {
        // Each key maps back to the same (siid, piid) pair that encodeGetPropertyParam returns it
        // for, e.g. "flow_level" gives 2.4. Keys added or changed here must be kept in step with
        // that method.
        switch (deviceProperty) {
            case POWER:
                return createSpecProperty(2, 1);
            case WASHING_STRENGTH:
                return createSpecProperty(2, 4);
            case NOZZLE:
                return createSpecProperty(2, 5);
            case MODE:
                return createSpecProperty(2, 7);
            case SEATING_STATUS:
                return createSpecProperty(2, 2);
            case FILTER_LIFE:
                return createSpecProperty(5, 1);
            case DEODORIZATION:
                return createSpecProperty(2, 6);
            case SEAT_HEAT:
                return createSpecProperty(3, 1);
            case HEAT_LEVEL:  // 座圈加热调节
                return createSpecProperty(3, 2);
            case ALARM:  // 蜂鸣器控制
                return createSpecProperty(6, 1);

            case NIGHE_LED:    // 底部夜灯控制
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(deviceProperty);
        }
    }


    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Returns the device key to read for an address. The same string constants serve as the
        // switch labels in decodePropertyChangedInternal.
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            }
            if (piid == 2) {
                return SEATING_STATUS;
            }
            if (piid == 4) {
                return WASHING_STRENGTH;
            }
            if (piid == 5) {
                return NOZZLE;
            }
            if (piid == 6) {
                return DEODORIZATION;
            }
            if (piid == 7) {
                return MODE;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return SEAT_HEAT;
            }
            if (piid == 2) {
                return HEAT_LEVEL;
            }
        } else if (siid == 4 && piid == 1) {
            return NIGHE_LED;
        } else if (siid == 5 && piid == 1) {
            return FILTER_LIFE;
        } else if (siid == 6 && piid == 1) {
            return ALARM;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject outputStream) throws IotException, JSONException {
        // Switches are sent as the strings "on"/"off" and levels as integers, each in a
        // single-element params array. Seat status 2.2 and filter life 5.1 have no writer here and
        // reach the superclass.
        if (siid == 2) {
            if (piid == 1) {
                outputStream.put("method", "set_power")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (piid == 4) {
                outputStream.put("method", "set_flow_level")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            } else if (piid == 5) {
                outputStream.put("method", "set_nozzle_level")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            } else if (piid == 6) {
                outputStream.put("method", "set_deodorize")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (piid == 7) {
                // The cast requires value to be an Integer, so a Long or String raises
                // ClassCastException. toDevice then turns, for example, 2 into "womanclean", or
                // throws PROPERTY_INVALID_VALUE.
                String mode = toDevice((int) value);
                outputStream.put("method", "set_mode").put("params", new JSONArray().put(mode));
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                outputStream.put("method", "set_seat_heat")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (piid == 2) {
                // The level is passed through with no ValueFormat conversion, so the JSON type in
                // params is whatever object the caller supplied.
                outputStream.put("method", "set_seattemp_lvl")
                        .put("params", new JSONArray().put(value));
                return;
            }
        } else if (siid == 4 && piid == 1) {
            outputStream.put("method", "set_night_led")
                    .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
            return;
        } else if (siid == 6 && piid == 1) {
            outputStream.put("method", "set_buzzer")
                    .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
            return;
        }
        super.fillSetPropertyData(siid, piid, value, outputStream);
    }

    /**
     * Reverse lookup by a linear scan over the four MODES entries. Unboxing getValue makes ==
     * compare numbers rather than Integer identity.
     */
    private static String toDevice(int value) throws IotException {
        for (Map.Entry<String, Integer> entry : MODES.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }
}
