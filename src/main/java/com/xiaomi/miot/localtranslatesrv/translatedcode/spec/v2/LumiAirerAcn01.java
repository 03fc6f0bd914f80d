/*
 * Maps a clothes airer's spec properties to the device's named properties and methods: siid 2
 * covers motor control, position level, motor state and drying, and siid 3 covers the light. The
 * same four name constants serve both directions. encodeGetPropertyParam picks the name to read,
 * decodePropertyChangedInternal maps a pushed change of that name back to its siid/piid, and
 * decodeGetPropertyValue converts the value. Writes build toggle_device, set_level, control_hotdry
 * or toggle_light commands, and unhandled ids fall to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiAirerAcn01 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiAirerAcn01";
    private static final String LIGHT = "light";
    private static final String LEVEL = "level";
    private static final String AIRER_STATE = "airer_state";
    private static final String DRY_STATUS = "dry_status";
    /**
     * Indexed by the spec value on write: 0 is up, 1 is down and 2 is stop. Any index outside 0..2
     * fails with an array bounds exception.
     */
    private static final String[] MOTOR_STATUS = {"up", "down", "stop"};
    /**
     * Motor state names read back from the device. Their codes are in a different order from
     * MOTOR_STATUS: down is 1 and up is 2.
     */
    private static final Map<String, Integer> AIRER_STATES_CODE = new HashMap<>();
    static {
        AIRER_STATES_CODE.put("down", 1);
        AIRER_STATES_CODE.put("up", 2);
        AIRER_STATES_CODE.put("stop", 3);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 2) { //晾杆位置
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                // The reply must equal one of the three names exactly, otherwise the read fails
                // instead of returning null.
                if (!AIRER_STATES_CODE.containsKey(value)) {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}",
                            siid, piid, value);
                }
                return AIRER_STATES_CODE.get(value);
            } else if (piid == 4) {
                // Any nonzero drying status reads as true, and zero as false.
                return ValueFormat.toInteger(value) != 0;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String type) throws IotException {
        switch (type) {
            case AIRER_STATE:
                return createSpecProperty(2, 3);
            case LEVEL:
                return createSpecProperty(2, 2);
            case DRY_STATUS:
                return createSpecProperty(2, 4);
            case LIGHT:
                return createSpecProperty(3, 1);
            default:
                return super.decodePropertyChangedInternal(type);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 2:
                    return LEVEL;
                case 3:
                    return AIRER_STATE;
                case 4:
                    return DRY_STATUS;
                default:
                    break;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return LIGHT;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject cmd)
            throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                // Writing piid 1 sends a motor command. For example, value 2 picks "stop".
                cmd.put("method", "toggle_device").put("params", new JSONArray().put(MOTOR_STATUS[ValueFormat.toInteger(value)]));
                return;
            } else if (piid == 2) {
                cmd.put("method", "set_level").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            } else if (piid == 4) {
                // The second param, 120, is sent with both start_hotdry and stop_hotdry.
                cmd.put("method", "control_hotdry").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "start_hotdry" : "stop_hotdry").put(120));
                return;
            } else {
                super.fillSetPropertyData(siid, piid, value, cmd);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                // The light is written through toggle_light with ["on"] or ["off"], mirroring the
                // boolean read under siid 3 piid 1.
                cmd.put("method", "toggle_light").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            } else {
                super.fillSetPropertyData(siid, piid, value, cmd);
            }
        }
        super.fillSetPropertyData(siid, piid, value, cmd);
    }

}
