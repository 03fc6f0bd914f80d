/*
 * Translates between this vacuum's own field names and numeric (service, property) pairs, and
 * builds the JSON commands sent to it. Property-change events arrive as field names and are mapped
 * to pairs. Reads go the other way: the pair becomes a field name, and the raw value that comes
 * back is converted to the spec value. Writes and actions fill the caller's jData with a "method"
 * string and a "params" array. Fields, pairs and actions not handled here go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoborockVacuumS4 extends DefaultTranslatedDevice {
    /**
     * Field names map to (2,1), (2,2) and (3,1), the exact inverse of encodeGetPropertyParam, so a
     * field that is read and the same field reported by an event land on the same pair.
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
        // Raw state codes are folded into fewer spec values. For example, raw 5, 11 or 15–18 all
        // give 2, and raw 6 gives 5. A code not listed, such as 1 or 4, is returned unchanged.
        if (ssid == 2 && piid == 1) {
            int state = ValueFormat.toInteger(value);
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
                case 9:
                case 12:
                    return 7;
                case 6:
                    return 5;
                case 7:
                    return 6;
                case 8:
                    return 3;
                case 10:
                    return 4;
            }
            return state;
        }

        if (ssid == 2 && piid == 2) {
            // Fan power is read with an offset of 101, so a raw 102 reads as 1.
            // fillSetPropertyData adds the same 101 back, so the two offsets must change together.
            return ValueFormat.toInteger(value) - 101;
        }

        if (ssid == 3 && piid == 1) {
            return ValueFormat.toInteger(value);
        }

        // Only the three pairs above can be read here; any other pair throws instead of going to
        // the parent class.
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jData) throws IotException {
        // roborock.vacuum.s4
        if (siid == 2 && piid == 2) {
            // This is the inverse of the read offset: spec value 3 goes out as set_custom_mode
            // with params [104].
            int val = ValueFormat.toInteger(value) + 101;
            // set_custom_mode -> [val]
            jData.put("method", "set_custom_mode")
                    .put("params", new JSONArray().put(val));
            return;
        }
        super.fillSetPropertyData(siid, piid, value, jData);
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int ssid, int aiid, List<Object> value, JSONObject jData) throws IotException {
        // Service 1 action 1 sends find_me with empty params. The start action below wraps one
        // object, {"source":5}, in its params array.
        if (ssid == 1 && aiid == 1) {
            jData.put("method", "find_me")
                    .put("params", new JSONArray());
            return;
        } else if (ssid == 2) {
            if (aiid == 1) {
                jData.put("method", "app_start")
                        .put("params", new JSONArray().put(new JSONObject().put("source", 5)));
                return;
            } else if (aiid == 2) {
                jData.put("method", "app_pause")
                        .put("params", new JSONArray());
                return;
            }
        } else if (ssid == 3 && aiid == 1) {
            jData.put("method", "app_charge").put("params", new JSONArray());
            return;
        }
        // Any pair not matched above, such as (2,3) or (4,1), is handled by the parent
        // implementation.
        super.fillExecuteActionData(ssid, aiid, value, jData);
    }
}
