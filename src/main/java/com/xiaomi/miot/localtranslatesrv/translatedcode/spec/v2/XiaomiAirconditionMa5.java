/*
 * Translates an air conditioner between spec properties and the device's named properties and set_
 * methods, with the same layout as the Ma4 variant. Service 2 holds power, mode, target
 * temperature and four switches; service 3 holds fan level, swing and swingh; service 4 holds room
 * temperature. The name constants are shared by encodeGetPropertyParam and
 * decodePropertyChangedInternal, so one edit keeps reads and change notifications in step. Mode
 * numbers are remapped in both directions, and unhandled pairs go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiAirconditionMa5 extends DefaultTranslatedDevice {

    private static final String TAG = "XiaomiAirconditionMa5";

    /**
     * Device-side property names. Each one is both the name requested for a read and the name
     * matched in a pushed change.
     */
    private static final String POWER = "power"; // 开关
    private static final String MODE = "mode"; // 模式
    private static final String SETTEMP = "settemp"; // 设置温度
    private static final String TEMPERATURE = "temperature"; // 室温
    private static final String ENERGYSAVE = "energysave"; // 节能开关
    private static final String AUXHEAT = "auxheat"; // 辅热开关
    private static final String SLEEP = "sleep"; // 睡眠开关
    private static final String DRY = "dry"; // DRY 开关
    private static final String WIND_LEVEL = "wind_level"; // 风量档次
    private static final String SWING = "swing"; // 扫风
    private static final String SWINGH = "swingh"; // 扫风 (swingh)

    /**
     * Converts a raw device value by siid/piid into a boolean, an integer or a float. Unmatched
     * pairs break to the superclass.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1: // 开关
                        // True only for integer 1.
                        return ValueFormat.toInteger(value) == 1;
                    case 2: // 模式
                        // Device mode 4 stays 4, device mode 5 becomes 3, and every other value
                        // drops by 1. For example, device 1 gives 0 and device 5 gives 3.
                        // fillSetPropertyData undoes this.
                        int mode = ValueFormat.toInteger(value);
                        if (mode == 4) {
                            mode = 4;
                        } else if (mode == 5) {
                            mode = 3;
                        } else { // 其余模式值减 1
                            mode = mode - 1;
                        }
                        return mode;
                    case 3: // 设置温度
                        // The target temperature is returned as a float, unscaled.
                        return ValueFormat.toFloat(value);
                    case 4: // 节能开关
                    case 5: // 辅热开关
                    case 6: // 睡眠开关
                    case 7: // DRY 开关
                        // The four feature switches read true only for integer 1.
                        return ValueFormat.toInteger(value) == 1;
                }
                break;
            case 3:
                if (piid == 1) { // 风量
                    // The fan level is returned as the raw integer.
                    return ValueFormat.toInteger(value);
                } else if (piid == 2 || piid == 3) {// 扫风
                    // Both swing directions are booleans; only 1 reads as on.
                    return ValueFormat.toInteger(value) == 1;
                }
                break;
            case 4:
                // The room temperature is returned as a float.
                if (piid == 1) {  // 当前温度
                    return ValueFormat.toFloat(value);
                }
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Because the case labels are the shared constants, each pushed name maps to the same pair
     * that encodeGetPropertyParam gives for it, for example SWINGH to siid 3, piid 3.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String data) throws IotException {
        switch (data) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case SETTEMP:
                return createSpecProperty(2, 3);
            case ENERGYSAVE:
                return createSpecProperty(2, 4);
            case AUXHEAT:
                return createSpecProperty(2, 5);
            case SLEEP:
                return createSpecProperty(2, 6);
            case DRY:
                return createSpecProperty(2, 7);
            case WIND_LEVEL:
                return createSpecProperty(3, 1);
            case SWING:
                return createSpecProperty(3, 2);
            case SWINGH:
                return createSpecProperty(3, 3);
            case TEMPERATURE:
                return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(data);
    }

    /**
     * Each inner switch returns in every branch, including its default, so an unknown piid on
     * siids 2 to 4 reaches the superclass from there.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return POWER;
                    case 2:
                        return MODE;
                    case 3:
                        return SETTEMP;
                    case 4:
                        return ENERGYSAVE;
                    case 5:
                        return AUXHEAT;
                    case 6:
                        return SLEEP;
                    case 7:
                        return DRY;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            case 3:
                switch (piid) {
                    case 1:
                        return WIND_LEVEL;
                    case 2:
                        return SWING;
                    case 3:
                        return SWINGH;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            case 4:
                switch (piid) {
                    case 1:
                        return TEMPERATURE;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
        }
        // Reached only when the siid is not 2, 3 or 4.
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Unlike the other air conditioner translators, this method declares JSONException instead of
     * wrapping it, so a failing put reaches the caller as a checked exception. Builds a method
     * plus a one-element params array.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject payload) throws IotException, JSONException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1: // 开关
                        payload.put("method", "set_power")
                                .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                        return;
                    case 2: // 模式
                        // Reverses the read mapping: spec 4 stays 4, spec 3 becomes 5, and every
                        // other value rises by 1. For example, spec 2 gives set_mode [3] and spec
                        // 3 gives set_mode [5].
                        int mode = ValueFormat.toInteger(value);
                        if (mode == 4) {
                            mode = 4;
                        } else if (mode == 3) {
                            mode = 5;
                        } else { // 其余模式值加 1
                            mode = mode + 1;
                        }
                        payload.put("method", "set_mode")
                                .put("params", new JSONArray().put(mode));
                        return;
                    case 3:
                        // The target temperature is sent as a float.
                        payload.put("method", "set_temp")
                                .put("params", new JSONArray().put(ValueFormat.toFloat(value)));
                        return;
                    case 4:
                        payload.put("method", "set_energysave")
                                .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                        return;
                    case 5:
                        payload.put("method", "set_auxheat")
                                .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                        return;
                    case 6:
                        payload.put("method", "set_sleep")
                                .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                        return;
                    case 7:
                        payload.put("method", "set_dry")
                                .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                        return;
                }
                break;
            case 3:
                if (piid == 1) { // 风量
                    // The fan level is sent as the given integer, with no remapping.
                    payload.put("method", "set_wind_level")
                            .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    return;
                } else if (piid == 2) { // 扫风
                    payload.put("method", "set_swing")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                    return;
                } else if (piid == 3) { // 扫风 (swingh)
                    // The second swing direction has its own set_swingh method, with the same 1/0
                    // encoding.
                    payload.put("method", "set_swingh")
                            .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                    return;
                }
                break;
        }
        // Room temperature (siid 4) and any unlisted pair go to the superclass.
        super.fillSetPropertyData(siid, piid, value, payload);
    }
}
