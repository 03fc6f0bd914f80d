/*
 * Translates a robot vacuum between spec values and its state, fan_power and battery properties,
 * and maps spec actions to device commands. All three properties pass through as plain integers
 * with no remapping or offset, so the fan value written with set_custom_mode is the spec value
 * itself. Actions start, pause, return to charge and locate the robot. Unknown pairs go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoborockVacuumA08 extends DefaultTranslatedDevice {
    public static final String STATE = "state";
    public static final String MODE = "fan_power";
    public static final String BATTERY = "battery";

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case STATE:
                return createSpecProperty(2, 1);
            case MODE:
                return createSpecProperty(2, 2);
            case BATTERY:
                return createSpecProperty(3, 1);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int ssid, int piid) throws IotException {
        if (ssid == 2) {
            if (piid == 1) {
                return STATE;
            } else if (piid == 2) {
                return MODE;
            }
        } else if (ssid == 3) {
            if (piid == 1) {
                return BATTERY;
            }
        }
        return super.encodeGetPropertyParam(ssid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int ssid, int piid, Object value) throws IotException {
        if (ssid == 2 && piid == 1) {
            // State codes reach the spec unchanged, so the spec side must use the device's own
            // numbering.
            return ValueFormat.toInteger(value);
        } else if (ssid == 2 && piid == 2) {
            return ValueFormat.toInteger(value);
        } else if (ssid == 3 && piid == 1) {
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(ssid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int ssid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (ssid == 2 && piid == 2) {
            // No offset is added: a spec value of 102 is sent as 102.
            int mode = ValueFormat.toInteger(value);
            data.put("method", "set_custom_mode")
                    .put("params", new JSONArray().put(mode));
        } else {
            super.fillSetPropertyData(ssid, piid, value, data);
        }
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int ssid, int aid, List<Object> values, JSONObject data) throws IotException {
        // Service 2 holds start and pause, service 3 holds charging and service 4 holds find_me.
        // Each handled case returns so the parent's handler is skipped, while other aids in
        // service 2 drop through to it.
        if (ssid == 2) {
            if (aid == 1) {
                // The start command carries one object with source 5 as its only parameter.
                data.put("method", "app_start").put("params", new JSONArray().put(new JSONObject().put("source", 5)));
                return;
            } else if (aid == 2) {
                data.put("method", "app_pause").put("params", new JSONArray());
                return;
            }
        } else if (ssid == 3 && aid == 1) {
            data.put("method", "app_charge").put("params", new JSONArray());
            return;
        } else if (ssid == 4 && aid == 1) {
            data.put("method", "find_me").put("params", new JSONArray());
            return;
        }
        super.fillExecuteActionData(ssid, aid, values, data);
    }
}
