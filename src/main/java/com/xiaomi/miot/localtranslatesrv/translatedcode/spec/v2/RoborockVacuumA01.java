/*
 * Translates a robot vacuum between spec values and its state, fan_power and battery properties,
 * and turns spec actions into device commands. State codes are folded into a smaller set of spec
 * states, and fan power is shifted by 101 in both directions. Any read outside the three known
 * pairs throws instead of reaching the parent class. Actions cover find, start, pause and return
 * to charge.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoborockVacuumA01 extends DefaultTranslatedDevice {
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
            int state = ValueFormat.toInteger(value);
            // Several device codes collapse onto one spec state: 2, 3 and 14 give 1; 5, 11 and 15
            // to 18 give 2; 9 and 12 give 7; 6, 7, 8 and 10 give 5, 6, 3 and 4. Any unlisted code,
            // such as 1 or 4, is returned as is.
            switch (state) {
                case 2:
                case 3:
                case 14:
                    return 1;
                case 5:
                case 11:
                case 15:
                case 16:
                case 17:
                case 18:
                    return 2;
                case 6:
                    return 5;
                case 7:
                    return 6;
                case 8:
                    return 3;
                case 9:
                case 12:
                    return 7;
                case 10:
                    return 4;
                default:
                    return state;
            }
        } else if (ssid == 2 && piid == 2) {
            // Fan power 101 reads as spec 0 and 102 as 1; fillSetPropertyData adds the 101 back,
            // so the two must change together.
            return ValueFormat.toInteger(value) - 101;
        } else if (ssid == 3 && piid == 1) {
            return ValueFormat.toInteger(value);
        }
        // Any other service and piid raises PROPERTY_INVALID_VALUE without consulting the parent
        // class.
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    @Override
    public void fillSetPropertyData(int ssid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (ssid == 2 && piid == 2) {
            int mode = 101 + ValueFormat.toInteger(value);
            data.put("method", "set_custom_mode")
                    .put("params", new JSONArray().put(mode));
        } else {
            super.fillSetPropertyData(ssid, piid, value, data);
        }
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int ssid, int aid, List<Object> values, JSONObject data) throws IotException {
        if (ssid == 1 && aid == 1) {
            //FindMe
            data.put("method", "find_me").put("params", new JSONArray());
            // Each handled action returns so that it does not also reach the parent class.
            return;
        } else if (ssid == 2) {
            if (aid == 1) {
                // Starting a clean passes one object with source set to 5 as its only parameter.
                data.put("method", "app_start").put("params", new JSONArray().put(new JSONObject().put("source", 5)));
                return;
            } else if (aid == 2) {
                data.put("method", "app_pause").put("params", new JSONArray());
                return;
            }
        } else if (ssid == 3 && aid == 1) {
            //ChargeChargeStart
            data.put("method", "app_charge").put("params", new JSONArray());
            return;
        }
        super.fillExecuteActionData(ssid, aid, values, data);
    }
}
