/*
 * Translates a walking pad's named properties and actions to service 2 of the spec.
 * encodeGetPropertyParam picks the device name to read for a (siid, piid) pair,
 * decodeGetPropertyValue converts the raw reply, and decodePropertyChangedInternal maps a pushed
 * name back to its pair. The string constants are the shared table that keeps these three lookups
 * consistent. Power, mode and speed can be written, and two actions set the run state. All other
 * requests go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the walking pad's device properties and actions to spec service 2.
 */
public class KsmbWalkingpadV1 extends DefaultTranslatedDevice {

    /**
     * Declared but not read anywhere in this class.
     */
    private static final String TAG = "KsmbWalkingpadV1";

    //2,1
    private static final String POWER = "power";
    /**
     * The device calls its mode property "type", and fillSetPropertyData writes it with set_type.
     * On the spec side it is piid 2.
     */
    private static final String MODE = "type";
    private static final String STATE = "state";
    private static final String SPEED = "speed";
    private static final String DIST = "dist";
    private static final String TIME = "time";
    private static final String STEP = "step";
    private static final String CAL = "cal";

    /**
     * "manual" gives 0 and "auto" gives 1. Any other value, including null, is returned unchanged
     * rather than rejected, so callers may receive the raw device string.
     */
    private Object modeToSpec(Object value) {
        if ("manual".equals(value)) {
            return 0;
        }
        if ("auto".equals(value)) {
            return 1;
        }
        return value;
    }

    /**
     * "run" gives 1 and "stop" gives 0. Any other value passes through unchanged, so no read of
     * this property fails on an unknown state.
     */
    private Object stateToSpec(Object value) {
        if ("run".equals(value)) {
            return 1;
        }
        if ("stop".equals(value)) {
            return 0;
        }
        return value;
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                // Cases are grouped by conversion, not ordered by piid. Piids outside 1 to 8 break
                // out and go to the superclass.
                switch (piid) {
                    case 1: //power
                        return ValueFormat.toBoolean(value);
                    case 4: //speed
                        return ValueFormat.toFloat(value);
                    case 2: //mode
                        return modeToSpec(value);
                    case 3: //state
                        return stateToSpec(value);
                    case 5://dist 总跑步距离
                    case 6://time 总跑步时间
                    case 7://step 总跑步步数
                    case 8://cal  总跑步消耗热量
                        return ValueFormat.toInteger(value);
                }
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propName) throws IotException {
        // Must mirror encodeGetPropertyParam so that a pushed name and a read request resolve to
        // the same (2, piid) pair.
        switch (propName) {
            case POWER:
                return createSpecProperty(2, 1); //power
            case MODE:
                return createSpecProperty(2, 2); //mode
            case STATE:
                return createSpecProperty(2, 3); //state
            case SPEED:
                return createSpecProperty(2, 4); //speed
            case DIST:
                return createSpecProperty(2, 5); //dist
            case TIME:
                return createSpecProperty(2, 6); //time
            case STEP:
                return createSpecProperty(2, 7); //step
            case CAL:
                return createSpecProperty(2, 8); //cal
        }
        return super.decodePropertyChangedInternal(propName);
    }

    /**
     * 修改 device如何获取数据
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
                        return STATE;
                    case 4:
                        return SPEED;
                    case 5:
                        return DIST;
                    case 6:
                        return TIME;
                    case 7:
                        return STEP;
                    case 8:
                        return CAL;
                }
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int iid, List<Object> in, JSONObject params) throws IotException, JSONException {
        try {
            switch (siid) {
                case 2:
                    //两个action 开始跑步 和停止跑步
                    if (1 == iid) {
                        // These iids send the same strings that stateToSpec decodes, "run" and
                        // "stop"; there is no pause action.
                        params.put("method", "set_state")
                                .put("params", new JSONArray().put("run"));
                        return;
                    } else if (2 == iid) {
                        params.put("method", "set_state")
                                .put("params", new JSONArray().put("stop"));
                        return;
                    }
                    break;
            }
        } catch (JSONException e) {
            // The JSONException is rethrown unchanged by sneakyThrow; throw only marks the branch
            // as ended.
            throw sneakyThrow(e);
        }
        super.fillExecuteActionData(siid, iid, in, params);
    }

    /**
     * setPropert组成json的 部分 修改成自己的 触发命令
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject params) throws IotException, JSONException {
        try {
            switch (siid) {
                case 2:
                    // State (piid 3) and the totals in piids 5 to 8 are not writable here and fall
                    // through to the superclass.
                    switch (piid) {
                        case 1://power
                            params.put("method", "set_power")
                                    .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                            return;
                        case 2://mode
                            params.put("method", "set_type")
                                    .put("params", new JSONArray().put(ValueFormat.toInteger(value) == 1 ? "auto" : "manual"));
                            return;
                        case 4://speed
                            params.put("method", "set_speed")
                                    //这里 Value类型ok式float
                                    .put("params", new JSONArray().put(ValueFormat.toFloat(value)));
                            return;
                    }
                    break;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        super.fillSetPropertyData(siid, piid, value, params);
    }

    /**
     * Rethrows a checked exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast performs no check, so the original exception propagates as is and the
        // method never returns normally.
        throw (T) thrown;
    }
}
