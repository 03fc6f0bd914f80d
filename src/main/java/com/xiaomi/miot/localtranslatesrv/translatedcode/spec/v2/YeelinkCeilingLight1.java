/*
 * Translates spec pairs under siid 2 to this device's power, brightness, mode and color
 * temperature keys, and siid 3 pairs to relative adjustment commands. Reads and change events use
 * the siid 2 mapping, and each write fills a "method"/"params" JSONObject. The mode is reduced to
 * two spec values: device mode 0 and any other mode on reads, and two fourth arguments of
 * set_power on writes. Pairs not matched go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class YeelinkCeilingLight1 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkCeilingLight1";
    // Brightness and mode are read through the "active_" keys, and the mode sits at piid 3 with
    // color temperature after it at piid 4.
    private static final String POWER = "power";
    private static final String BRIGHT = "active_bright";
    private static final String COLOR_TEMPERATURE = "ct";
    private static final String MODE = "active_mode";

    // Keys map to siid 2 pairs in the order power, brightness, mode, color temperature.
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case MODE:
                return createSpecProperty(2, 3);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 4);
            default:
                return super.decodePropertyChangedInternal(key);
        }
    }

    // Inverse of decodePropertyChangedInternal; both must keep the same piid order.
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return BRIGHT;
            } else if (piid == 3) {
                return MODE;
            } else if (piid == 4) {
                return COLOR_TEMPERATURE;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    // Power becomes Boolean; brightness and color temperature become Integer.
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2 || piid == 4) {
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                // 设备模式 0 对应 1, 其余对应 2
                int devicemode = ValueFormat.toInteger(value);
                return devicemode == 0 ? 1 : 2;
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The value must be a Boolean; no "smooth" or duration is sent here.
                out.put("method", "set_power").put("params", new JSONArray().put(((Boolean)value).booleanValue() ? "on" : "off"));
                return;
            } else if (piid == 2) {
                // 亮度, 用 scene 模式
                out.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                return;
            } else if (piid == 3) {
                // 模式, 通过 set_power 的第四个参数切换
                if ((int)value == 1) {
                    // Writing a mode also powers the light "on"; the (int) cast needs an Integer
                    // value, and spec 1 sends 1 as the fourth argument.
                    out.put("method", "set_power").put("params", new JSONArray().put("on").put("smooth").put(500).put(1));
                }
                else {
                    // Every other spec value, such as 2 or 0, sends 5 as the fourth argument.
                    out.put("method", "set_power").put("params", new JSONArray().put("on").put("smooth").put(500).put(5));
                }
                return;
            } else if (piid == 4) {
                // 色温, 用 scene 模式
                out.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                return;
            }
        } else if (siid == 3) {
            // siid 3 has no read mapping, so these pairs are write-only and pass the value through
            // unconverted.
            if (piid == 1) {
                // 相对增加
                out.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                return;
            } else if (piid == 2) {
                // 相对增加
                out.put("method", "adjust_ct").put("params", new JSONArray().put(value).put(500));
                return;
            } else if (piid == 3) {
                // Value 1 raises ct by one step; any other value lowers it by one.
                if (ValueFormat.toInteger(value) == 1) {
                    out.put("method", "set_adjust").put("params", new JSONArray().put("increase").put("ct").put(1));
                    return;
                } else {
                    out.put("method", "set_adjust").put("params", new JSONArray().put("decrease").put("ct").put(1));
                    return;
                }
            }
        }

        super.fillSetPropertyData(siid, piid, value, out);
    }
}
