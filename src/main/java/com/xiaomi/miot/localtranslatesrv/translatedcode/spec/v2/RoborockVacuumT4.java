/*
 * Translates this vacuum's state, fan_power and battery fields to the spec pairs (2,1), (2,2) and
 * (3,1) and back, and builds the JSON commands sent to it. Events are decoded from field names,
 * and reads encode a pair as a field name before decoding the raw value. State codes are remapped
 * and fan power is shifted by 101 when read and when written, so the two directions stay
 * consistent. Actions cover start, pause, charge and find_me; unmatched writes and actions go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoborockVacuumT4 extends DefaultTranslatedDevice {
    @Override
    public SpecProperty decodePropertyChangedInternal(String field) throws IotException {
        switch (field) {
            case "state": {
                return this.createSpecProperty(2, 1);
            }
            case "fan_power": {
                return this.createSpecProperty(2, 2);
            }
            case "battery": {
                return this.createSpecProperty(3, 1);
            }
            default: {
                return super.decodePropertyChangedInternal(field);
            }
        }
    }

    @Override
    public String encodeGetPropertyParam(int ssid, int piid) throws IotException {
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
        return super.encodeGetPropertyParam(ssid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int ssid, int piid, Object value) throws IotException {
        if (ssid == 2 && piid == 1) {
            int status = ValueFormat.toInteger(value);
            // realAttr uses 0 to mean "no match". No case assigns 0, so it stays 0 only for codes
            // outside the switch. Those codes return the raw status: 4 stays 4, while 8 becomes 3.
            int realAttr = 0;
            switch (status) {
                case 2:
                case 3:
                case 14:
                    realAttr = 1;
                    break;
                case 5:
                case 11:
                case 15:
                case 16:
                case 17:
                case 18:
                    realAttr = 2;
                    break;
                case 9:
                case 12:
                    realAttr = 7;
                    break;
                case 6:
                    realAttr = 5;
                    break;
                case 7:
                    realAttr = 6;
                    break;
                case 8:
                    realAttr = 3;
                    break;
                case 10:
                    realAttr = 4;
                    break;
            }
            if (realAttr != 0) {
                return realAttr;
            }
            return status;
        } else if (ssid == 2 && piid == 2) {
            // The fan offset is 101: raw 101 reads as 0 and raw 105 as 4.
            return ValueFormat.toInteger(value) - 101;
        } else if (ssid == 3 && piid == 1) {
            return ValueFormat.toInteger(value);
        }
        // Any other pair throws; there is no fallback to the parent decoder here.
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int ssid, int piid, Object value, JSONObject jData) throws IotException {
        // roborock.vacuum.t4
        if (ssid == 2 && piid == 2) {
            // Inverse of the read offset: fan level 4 goes out as set_custom_mode with params
            // [105].
            int fanLevel = ValueFormat.toInteger(value) + 101;
            // cmd: set_custom_mode [fanLevel]
            jData.put("method", "set_custom_mode")
                    .put("params", new JSONArray().put(fanLevel));
        } else {
            super.fillSetPropertyData(ssid, piid, value, jData);
        }
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int ssid, int aiid, List<Object> value, JSONObject jData) throws IotException {
        if (ssid == 2) {
            if (aiid == 1) {
                // Start carries one object {"source":5} inside params; pause sends empty params.
                jData.put("method", "app_start").put("params", new JSONArray()
                        .put(new JSONObject()
                                .put("source", 5)));
                return;
            } else if (aiid == 2) {
                jData.put("method", "app_pause").put("params", new JSONArray());
                return;
            }
        } else if (ssid == 3 && aiid == 1) {
            jData.put("method", "app_charge").put("params", new JSONArray());
            return;
        } else if (ssid == 4 && aiid == 1) {
            // find_me sits under service 4, action 1, with empty params.
            jData.put("method", "find_me").put("params", new JSONArray());
            return;
        }
        // Only actions that did not return above reach the parent.
        super.fillExecuteActionData(ssid, aiid, value, jData);
    }
}
