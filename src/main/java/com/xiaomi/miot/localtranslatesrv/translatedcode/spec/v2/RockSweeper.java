/*
 * Translates a sweeper's state, fan_power and battery fields to spec pairs and back. Raw state
 * codes are collapsed into the four Status values, and a charging flag is derived from a raw
 * value. Events arrive as field names through decodePropertyChangedInternal, and subscription
 * requests go the other way through encodeSubscribePropertyParam. Only fan power can be written.
 * Actions cover find, start, pause and charge. Unsupported writes and actions throw instead of
 * deferring to the parent, while unknown reads still fall back to it.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class RockSweeper extends DefaultTranslatedDevice {
    private static final String TAG = "RockSweeper";

    // battery
    public enum ChargingState {
        /**
         * Spec values for the charging flag: CHARGING is 1 and NOT_CHARGING is 2.
         * decodeGetPropertyValue reads them through toInteger.
         */
        NOT_CHARGING(0x2), CHARGING(0x1);

        private int value;

        ChargingState(int value) {
            this.value = value;
        }

        public int toInteger() {
            return value;
        }
    }

    public enum Status { // miot device status
        /**
         * Every raw state code is folded into one of these four spec values, 1 to 4.
         */
        IDLE(0x1), SWEEPING(0x2), CHARGING(0x3), OTHER(0x4);

        private int value;

        Status(int value) {
            this.value = value;
        }

        public int toInteger() {
            return value;
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String field) throws IotException {
        switch (field) {
            case "state": {
                return createSpecProperty(2, 1);
            }
            case "fan_power": {
                return createSpecProperty(2, 2);
            }

            case "battery": {
                return createSpecProperty(3, 1);
            }

            default:
                return super.decodePropertyChangedInternal(field);
        }
    }

    /**
     * Maps pairs back to field names for subscriptions, as the inverse of
     * decodePropertyChangedInternal; other pairs go to the parent.
     */
    @Override
    public String encodeSubscribePropertyParam(int ssid, int piid) throws IotException {
        if (ssid == 2) {
            if (piid == 1) {
                return "state";
            } else if (piid == 2) {
                return "fan_power";
            }
        } else if (ssid == 3) {
            if (piid == 1) {
                return "battery";
            }
        }
        return super.encodeSubscribePropertyParam(ssid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int ssid, int piid, Object value) throws IotException {
        // The value is converted once, up front; the parent call at the end receives the original
        // object, not val.
        int val = ValueFormat.toInteger(value);
        // Four pairs are decoded here. Fan power and battery return the integer as is. Pair (3,2)
        // gives CHARGING (1) for raw 6 or 8 and NOT_CHARGING (2) for anything else.
        if (ssid == 2 && piid == 1) {
            // status
            switch (val) {
                case 0x2:
                case 0x3:
                    val = Status.IDLE.toInteger();
                    break;
                case 0x5:
                case 0xb:
                    val = Status.SWEEPING.toInteger();
                    break;
                case 0x6:
                case 0x8:
                    val = Status.CHARGING.toInteger();
                    break;
                case 0xa:
                    val = Status.IDLE.toInteger();
                    break;
                default:
                    val = Status.OTHER.toInteger();
                    break;
            }
            return val;
        } else if (ssid == 2 && piid == 2) {
            // fan_power
            return val;
        } else if (ssid == 3 && piid == 1) {
            // battery
            return val;
        } else if (ssid == 3 && piid == 2) {
            // charging_state
            return (val == 0x6 || val == 0x8) ? ChargingState.CHARGING.toInteger() : ChargingState.NOT_CHARGING.toInteger();
        }
        // Reached only for pairs other than (2,1), (2,2), (3,1) and (3,2).
        return super.decodeGetPropertyValue(ssid, piid, value);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int ssid, int piid, Object value, JSONObject jData) throws IotException {
        // Only fan power can be written, and value goes into params without integer conversion.
        // Every other pair throws PROPERTY_WRITE_ERROR with the class name and the pair.
        if (ssid == 2 && piid == 2) {
            // set_custom_mode -> [val]
            jData.put("method", "set_custom_mode")
                    .put("params", new JSONArray().put(value));
        } else {
            throw IotException.PROPERTY_WRITE_ERROR.detail(this.getClass().getSimpleName(), "write ssid {0} piid {1} not implemented", ssid, piid);
        }
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int ssid, int aiid, List<Object> value, JSONObject jData) throws IotException {
        // Service 1 sends find_me for any aiid, because the action id is not checked here.
        if (ssid == 1) {
            jData.put("method", "find_me")
                    .put("params", new JSONArray());
        } else if (ssid == 2) {
            if (aiid == 1) {
                // Unlike the Roborock variants, app_start here has empty params.
                jData.put("method", "app_start").put("params", new JSONArray());
            } else if (aiid == 2) {
                jData.put("method", "app_pause").put("params", new JSONArray());
            } else {
                throw IotException.ACTION_EXECUTE_ERROR.detail(this.getClass().getSimpleName(), "execute aid {0} not implemented", ssid + "." + aiid);
            }
        } else if (ssid == 3) {
            if (aiid == 1) {
                // Charging is requested with app_smart_charge and empty params.
                jData.put("method", "app_smart_charge").put("params", new JSONArray());
            } else {
                throw IotException.ACTION_EXECUTE_ERROR.detail(this.getClass().getSimpleName(), "execute aid {0} not implemented", ssid + "." + aiid);
            }
        } else {
            // The error detail names the action as "ssid.aiid", so service 5 action 1 appears as
            // "5.1".
            throw IotException.ACTION_EXECUTE_ERROR.detail(this.getClass().getSimpleName(), "execute aid {0} not implemented", ssid + "." + aiid);
        }
    }
}
