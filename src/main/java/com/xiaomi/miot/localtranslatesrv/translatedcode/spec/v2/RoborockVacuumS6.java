/*
 * Translates this vacuum's state, fan_power and battery fields to the spec pairs (2,1), (2,2) and
 * (3,1) and back, and builds the JSON commands sent to it. Event fields go through
 * decodePropertyChangedInternal and read requests through encodeGetPropertyParam. Read values are
 * then converted: state codes are folded into fewer values, and fan power is shifted by 101. Fan
 * writes and the start, pause and charge actions fill jData with a method and params; other writes
 * and actions go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * S6
 */
public class RoborockVacuumS6 extends DefaultTranslatedDevice {
    /**
     * The three field names map to the same pairs that encodeGetPropertyParam turns back into
     * names.
     */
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
            // Several raw codes share one spec value. Raw 9 or 12 give 7, raw 10 gives 4, and raw
            // 8 gives 3. An unlisted code such as 1 is returned unchanged.
            switch (status) {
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
            }

            return status;
        }

        if (ssid == 2 && piid == 2) {
            // With the 101 offset, raw fan power 104 reads as 3.
            return ValueFormat.toInteger(value) - 101;
        }
        if (ssid == 3 && piid == 1) {
            return ValueFormat.toInteger(value);
        }
        // Pairs other than the three above throw instead of going to the parent.
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int ssid, int piid, Object value, JSONObject jData) throws IotException {
        // roborock.vacuum.s6
        if (ssid == 2 && piid == 2) {
            // Adds back the read offset: spec value 2 is sent as set_custom_mode with params
            // [103].
            int val = ValueFormat.toInteger(value) + 101;
            jData.put("method", "set_custom_mode")
                    .put("params", new JSONArray().put(val));
            return;
        }

        super.fillSetPropertyData(ssid, piid, value, jData);
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int ssid, int aiid, List<Object> value, JSONObject jData) throws IotException {
        if (ssid == 2) {
            if (aiid == 1) {
                // Start wraps {"source":5} in the params array; pause sends empty params.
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
        }
        // Unmatched pairs, including service 1 and service 4 actions, go to the parent
        // implementation.
        super.fillExecuteActionData(ssid, aiid, value, jData);
    }
}
