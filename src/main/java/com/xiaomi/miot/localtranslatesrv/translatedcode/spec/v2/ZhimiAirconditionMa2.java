/*
 * Translates between numbered spec properties (siid/piid pairs) and this air conditioner's named
 * device keys and set_* commands. A read first takes its key from encodeGetPropertyParam, and
 * decodeGetPropertyValue then converts the raw reply. Notified keys become pairs in
 * decodePropertyChangedInternal, and writes are built by fillSetPropertyData. ModeMapper keeps the
 * single mode table used both ways. Unhandled pairs and keys go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiAirconditionMa2 extends DefaultTranslatedDevice {

    private static final String TAG = "ZhimiAirconditionMa2";
    private static final String POWER = "power";
    private static final String MODE = "mode";
    /**
     * Each key below is used both as the read request name and as the notification name matched in
     * decodePropertyChangedInternal.
     */
    private static final String TEMPERATURE = "st_temp_dec";
    private static final String HEATER = "ptc";
    private static final String SLEEP_MODE = "silent";
    private static final String SPEED_LEVEL = "speed_level";
    private static final String VERTICLE_SWING = "vertical_swing";
    private static final String VERTICLE_ANGLE = "vertical_rt";
    private static final String TEMP_DEC = "temp_dec";
    private static final String VOLUME = "volume";
    private static final String LCD_AUTO = "lcd_auto";
    private static final String LCD_LEVEL = "lcd_level";

    /**
     * The set and sensor temperatures arrive in tenths, so a raw 265 becomes 26.5f. The mode name
     * is looked up in ModeMapper, and a name missing from its table throws PROPERTY_INVALID_VALUE.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // siid 4 and siid 5 convert a value for any piid. Services 2, 3 and 6 defer unlisted piids
        // to the superclass.
        if (siid == 2) {
            //power
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                //mode
                return ModeMapper.toSpec(value.toString());
            } else if (piid == 3) {
                //设置的温度（单位：摄氏度）
                return ValueFormat.toFloat(value) / 10f;
            } else if (piid == 4) {
                //加热
                return ValueFormat.toBoolean(value);
            } else if (piid == 5) {
                //静音
                return ValueFormat.toBoolean(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                //风强档位
                //设备返回 5 表示自动，对应档位 0，其余档位加 1
                if (ValueFormat.toInteger(value) == 5) {
                    // Device speed 5 maps to spec level 0, and a write of level 0 sends 5 back.
                    return 0;
                } else {
                    // Every other speed gains one: device 0 becomes level 1 and device 3 becomes
                    // level 4.
                    return ValueFormat.toInteger(value) + 1;
                }
            } else if (piid == 2) {
                //垂直扫风
                return ValueFormat.toBoolean(value);
            } else if (piid == 3) {
                //垂直角度
                return ValueFormat.toInteger(value);
            } else if (piid == 4) {
                //静音
                return ValueFormat.toBoolean(value);
            }
        } else if (siid == 4) {
            //温度传感器
            return ValueFormat.toFloat(value) / 10f;
        } else if (siid == 5) {
            //volume 提示音是否开启
            return ValueFormat.toBoolean(value);
        } else if (siid == 6) {
            if (piid == 1) {
                //lcd 是否自动关闭
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                //lcd 亮度
                return ValueFormat.toInteger(value);
            }
        }

        // Reached for unlisted piids of services 2, 3 and 6 and for any other siid.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Switching on a null method throws NullPointerException before any case runs.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        switch (method) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case TEMPERATURE:
                return createSpecProperty(2, 3);
            case HEATER:
                return createSpecProperty(2, 4);
            // "silent" resolves to 2/5 only, although pair 3/4 also reads and writes that key.
            case SLEEP_MODE:
                return createSpecProperty(2, 5);
            case SPEED_LEVEL:
                return createSpecProperty(3, 1);
            case VERTICLE_SWING:
                return createSpecProperty(3, 2);
            case VERTICLE_ANGLE:
                return createSpecProperty(3, 3);
            case TEMP_DEC:
                return createSpecProperty(4, 1);
            case VOLUME:
                return createSpecProperty(5, 1);
            case LCD_AUTO:
                return createSpecProperty(6, 1);
            case LCD_LEVEL:
                return createSpecProperty(6, 2);
        }

        return super.decodePropertyChangedInternal(method);
    }

    /**
     * Reads the key table of decodePropertyChangedInternal in the opposite direction.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                //mode
                return MODE;
            } else if (piid == 3) {
                //设置的温度
                return TEMPERATURE;
            } else if (piid == 4) {
                //加热
                return HEATER;
            } else if (piid == 5) {
                //静音
                return SLEEP_MODE;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return SPEED_LEVEL;
            } else if (piid == 2) {
                return VERTICLE_SWING;
            } else if (piid == 3) {
                return VERTICLE_ANGLE;
            } else if (piid == 4) {
                // Pair 3/4 shares the silent key with 2/5, so both report the same device value.
                return SLEEP_MODE;
            }
        } else if (siid == 4) {
            // siid 4 and 5 name a key only for piid 1, although decoding accepts any piid under
            // them.
            if (piid == 1) {
                return TEMP_DEC;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return VOLUME;
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return LCD_AUTO;
            } else if (piid == 2) {
                return LCD_LEVEL;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Writes a method name and a one-element params array into req, with boolean flags as "on" or
     * "off". Handled branches return at once, so the superclass only sees unmatched pairs.
     */
    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject req) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                req.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (piid == 2) {
                //mode
                if (ValueFormat.toInteger(value) == 0) {
                    //自动
                    req.put("method", "set_comfort").put("params", new JSONArray().put("on"));
                } else {
                    // Mode 0 is sent above as set_comfort "on", so toDevice only sees other values
                    // here: 1 becomes "cooling", while 9 has no entry and throws
                    // PROPERTY_INVALID_VALUE.
                    req.put("method", "set_mode").put("params", new JSONArray().put(ModeMapper.toDevice(ValueFormat.toInteger(value))));
                }
                return;
            } else if (piid == 3) {
                //设置的温度，需将摄氏度转为精度为0.1度的温度
                req.put("method", "set_temperature").put("params", new JSONArray().put(ValueFormat.toFloat(value) * 10f));
                // Scaled up by ten as a float: 22.0 is sent as 220.0, the inverse of the read
                // division.
                return;
            } else if (piid == 4) {
                //加热
                req.put("method", "set_ptc").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (piid == 5) {
                //静音
                req.put("method", "set_silent").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                //代表0档变成智能
                if (ValueFormat.toInteger(value) == 0) {
                    // Level 0 is written as device speed 5, the reverse of the read mapping.
                    req.put("method", "set_spd_level").put("params", new JSONArray().put(5));
                    return;
                }
                // Other levels drop by one, so level 2 is sent as 1.
                req.put("method", "set_spd_level").put("params", new JSONArray().put(ValueFormat.toInteger(value) - 1));
                return;
            } else if (piid == 2) {
                req.put("method", "set_vertical").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (piid == 3) {
                // The angle is passed through unconverted, keeping the caller's JSON type.
                req.put("method", "set_ver_pos").put("params", new JSONArray().put(value));
                return;
            } else if (piid == 4) {
                req.put("method", "set_silent").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            }
        } else if (siid == 5) {
            req.put("method", "set_volume_sw").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
            return;
        } else if (siid == 6) {
            if (piid == 1) {
                req.put("method", "set_lcd_auto").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else if (piid == 2) {
                req.put("method", "set_lcd").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            }
        }

        // Reached for siid 4, which has no setter here, and for unlisted piids.
        super.fillSetPropertyData(siid, piid, value, req);
    }

    /**
     * Holds the mode table between device names and spec integers 0 to 4. It is filled once in the
     * static block, then only read: by toSpec on reads and by toDevice on writes.
     */
    public static class ModeMapper {

        private final static Map<String, Integer> MODE_MAP = new HashMap<>();

        static {
            MODE_MAP.put("automode", 0);
            MODE_MAP.put("cooling", 1);
            MODE_MAP.put("arefaction", 2);
            MODE_MAP.put("heat", 3);
            MODE_MAP.put("wind", 4);
        }

        /**
         * Walks the five entries in turn. The values are distinct, so at most one key matches: 4
         * returns "wind".
         */
        public static String toDevice(int value) throws IotException {
            for (Map.Entry<String, Integer> e : MODE_MAP.entrySet()) {
                if (e.getValue() == value) {
                    return e.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
        }

        /**
         * The key lookup is exact and case-sensitive, so "Heat" is not found and throws with the
         * rejected text in the detail.
         */
        public static Integer toSpec(String v) throws IotException {
            if (MODE_MAP.containsKey(v)) {
                return MODE_MAP.get(v);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + v);
        }
    }
}
