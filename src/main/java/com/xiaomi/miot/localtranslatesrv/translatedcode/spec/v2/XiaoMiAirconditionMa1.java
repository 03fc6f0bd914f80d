/*
 * Translates an air conditioner between spec properties and the device's named properties and set_
 * methods. Service 2 holds power, mode, target temperature and four on/off features; service 3
 * holds fan level and swing; service 4 holds room temperature. Reads request a name from
 * encodeGetPropertyParam and convert the reply in decodeGetPropertyValue, and writes build a
 * method and params in fillSetPropertyData. Mode numbers are remapped in both directions, so the
 * decode and encode mappings must stay inverse. Pairs not handled here go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiAirconditionMa1 extends DefaultTranslatedDevice {

    /**
     * Each case turns the device's raw value into the spec type: booleans from a 0/1 integer,
     * integers for mode and fan level, and floats for temperatures.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1: // 开关
                        // True only for integer 1; any other number reads as off.
                        return ValueFormat.toInteger(value) == 1;
                    case 2: // 模式
                        // Device mode 4 stays 4, device mode 5 becomes 3, and every other value
                        // drops by 1. For example, device 1 gives 0, device 3 gives 2, and device
                        // 5 gives 3. fillSetPropertyData reverses this mapping.
                        int modeT = ValueFormat.toInteger(value);
                        if (modeT == 4) {
                            modeT = 4;
                        } else if (modeT == 5) {
                            modeT = 3;
                        } else { // 其余模式值减 1
                            modeT = modeT - 1;
                        }
                        return modeT;
                    case 3: // 设置温度值
                        // The target temperature is passed on as a float, with no scaling.
                        return ValueFormat.toFloat(value);
                    case 4: // 节能开关
                    case 5: // 辅热开关
                    case 6: // 睡眠开关
                    case 7: // DRY 开关
                        // The four feature switches share one rule: true only for integer 1.
                        return ValueFormat.toInteger(value) == 1;
                }
                break;
            case 3:
                if (piid == 1) { // 风量
                    // The fan level is returned as the device's integer, with no remapping.
                    return ValueFormat.toInteger(value);
                } else if (piid == 2) { // 风向
                    // Swing has three accepted raw values: 0 is off, while 1 and 2 both read as
                    // on. A write sends 1 for on, so a device value of 2 read and written back
                    // becomes 1.
                    int swing = ValueFormat.toInteger(value);
                    if (swing == 0) {
                        return false;
                    } else if (swing == 1 || swing == 2) {
                        return true;
                    } else {
                        // Any other swing value is rejected with the invalid-value exception
                        // instead of being coerced.
                        throw IotException.PROPERTY_INVALID_VALUE;
                    }
                }
                break;
            // These cases have no break. siid 4 with a piid other than 1 falls through the case 5
            // and 6 checks, whose piid tests fail, and so reaches the superclass.
            case 4:
                if (piid == 1) { // 当前温度
                    return ValueFormat.toFloat(value);
                }
            case 5:
                // siid 5 and siid 6 with piid 1 decode as 0/1 booleans. No name is matched to them
                // in decodePropertyChangedInternal or encodeGetPropertyParam.
                if (piid == 1) {
                    return ValueFormat.toInteger(value) == 1;
                }
            case 6:
                if (piid == 1) {
                    return ValueFormat.toInteger(value) == 1;
                }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Maps each pushed device property name to its spec pair. These names are the same strings
     * returned by encodeGetPropertyParam, so the two lists must change together.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String data) throws IotException {
        switch (data) {
            case "power": // 开关
                return createSpecProperty(2, 1);
            case "mode": // 模式
                return createSpecProperty(2, 2);
            case "settemp": // 设置温度值
                return createSpecProperty(2, 3);
            case "energysave": // 节能开关
                return createSpecProperty(2, 4);
            case "auxheat": // 辅热开关
                return createSpecProperty(2, 5);
            case "sleep": // 睡眠开关
                return createSpecProperty(2, 6);
            case "dry": // DRY 开关
                return createSpecProperty(2, 7);
            case "wind_level": // 风量档次
                return createSpecProperty(3, 1);
            case "swing": // 风向
                return createSpecProperty(3, 2);
            case "temperature": // 当前温度
                return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(data);
    }

    /**
     * Gives the device property name to request. siid 2 piid 3 is requested as settemp and siid 4
     * piid 1 as temperature.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1: // 开关
                        return "power";
                    case 2: // 模式
                        return "mode";
                    case 3: // 设置温度
                        return "settemp";
                    case 4: // 节能开关
                        return "energysave";
                    case 5: // 辅热开关
                        return "auxheat";
                    case 6: // 睡眠开关
                        return "sleep";
                    case 7: // DRY 开关
                        return "dry";
                }
                // A piid outside 1 to 7 on service 2 falls to the superclass.
                break;
            case 3:
                if (piid == 1) { // 风量
                    return "wind_level";
                } else if (piid == 2) { // 风向
                    return "swing";
                }
                break;
            case 4:
                if (piid == 1) { // 室温
                    return "temperature";
                }
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Builds the set command as a method name plus a one-element params array. A JSONException
     * from put is rethrown through sneakyThrow.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value,
                                    JSONObject payload) throws IotException {
        try {
            switch (siid) {
                case 2:
                    switch (piid) {
                        case 1: // 开关
                            payload.put("method", "set_power")
                                    .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                            return;
                        case 2: // 模式
                            // Reverses the read mapping: spec 4 stays 4, spec 3 becomes 5, and
                            // every other value rises by 1. For example, spec 0 gives set_mode [1]
                            // and spec 3 gives set_mode [5].
                            int modeT = ValueFormat.toInteger(value);
                            if (modeT == 4) {
                                modeT = 4;
                            } else if (modeT == 3) {
                                modeT = 5;
                            } else { // 其余模式值加 1
                                modeT = modeT + 1;
                            }
                            payload.put("method", "set_mode")
                                    .put("params", new JSONArray().put(modeT));
                            return;
                        case 3: // 设置温度值
                            payload.put("method", "set_temp")
                                    .put("params", new JSONArray().put(ValueFormat.toFloat(value)));
                            return;
                        case 4: // 节能开关
                            payload.put("method", "set_energysave")
                                    .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                            return;
                        case 5: // 辅热开关
                            payload.put("method", "set_auxheat")
                                    .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                            return;
                        case 6: // 睡眠开关
                            payload.put("method", "set_sleep")
                                    .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                            return;
                        case 7: // DRY 开关
                            payload.put("method", "set_dry")
                                    .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                            return;
                    }
                    break;
                case 3:
                    if (piid == 1) { // 风量
                        // The fan level is sent as the given integer, with no range check here.
                        payload.put("method", "set_wind_level")
                                .put("params", new JSONArray().put(ValueFormat.toInteger(value)));

                        return;
                    } else if (piid == 2) { // 风向
                        // On sends 1 and off sends 0; the device's second on value, 2, is never
                        // written.
                        payload.put("method", "set_swing")
                                .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                        return;
                    }
                    break;
            }
            // Read-only pairs such as siid 4 room temperature, and any unlisted pair, go to the
            // superclass.
            super.fillSetPropertyData(siid, piid, value, payload);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // 不声明受检异常, 原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Lets the checked JSONException escape undeclared; the return type exists only so callers
        // can write throw sneakyThrow(e).
        throw (T) throwable;
    }
}
