/*
 * Translates a curtain motor's spec properties under siid 2 to and from the device's named
 * properties: run state (piid 1), motor control (piid 2, write only), current level (piid 3) and
 * target level (piid 4). The three name constants link reads and pushed changes. Writes become
 * toggle_device or set_curtain_level commands, and any id not matched here falls through to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiCurtainAq2 extends DefaultTranslatedDevice {
    private static final String TARGET_LEVEL = "target_level";
    private static final String CURTAIN_LEVEL = "curtain_level";
    private static final String RUN_STATE = "run_state";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1: //状态
                        // Run-state names map to codes 1 to 4. An unknown name breaks out and is
                        // decoded by the default class instead.
                        if ("oning".equals(value)) return 1;
                        else if ("offing".equals(value)) return 2;
                        else if ("hinder_stop".equals(value)) return 3;
                        else if ("stop".equals(value)) return 4;
                        else break;
                    case 3:
                        return ValueFormat.toInteger(value);
                    case 4:
                        return ValueFormat.toInteger(value);
                }
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String type) throws IotException {
        switch (type) {
            case CURTAIN_LEVEL:
                return createSpecProperty(2, 3);
            case RUN_STATE:
                return createSpecProperty(2, 1);
            case TARGET_LEVEL:
                return createSpecProperty(2, 4);
            default:
                return super.decodePropertyChangedInternal(type);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return RUN_STATE;
                    case 3:
                        return CURTAIN_LEVEL;
                    case 4:
                        return TARGET_LEVEL;
                }
                break;
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject cmd) throws IotException, JSONException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 2:
                        // For motor control, 0 sends "stop", 1 sends "open", and any other number,
                        // such as 2, sends "close".
                        int state = ValueFormat.toInteger(value);
                        String status;
                        if (state == 0) status = "stop";
                        else if (state == 1) status = "open";
                        else status = "close";
                        cmd.put("method", "toggle_device").put("params", new JSONArray().put(status));
                        return;
                    case 4:
                        // The raw value is passed on unconverted, so its JSON type is whatever the
                        // caller supplied.
                        cmd.put("method", "set_curtain_level").put("params", new JSONArray().put(value));
                        return;
                }
                break;
        }
        super.fillSetPropertyData(siid, piid, value, cmd);
    }
}
