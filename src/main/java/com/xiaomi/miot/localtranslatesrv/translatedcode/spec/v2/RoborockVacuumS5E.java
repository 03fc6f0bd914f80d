/*
 * Maps this vacuum's state, fan_power and battery fields to the spec pairs (2,1), (2,2) and (3,1),
 * and builds the JSON commands sent to it. Event fields and read requests are translated through
 * the three name constants, so the same strings are used in both directions. Values are read and
 * written as plain integers, with no offset and no state remapping. Writes and actions put a
 * "method" and a "params" array into the caller's jData. Anything not handled here is passed to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoborockVacuumS5E extends DefaultTranslatedDevice {
    /**
     * Shared by decodePropertyChangedInternal and encodeGetPropertyParam, so changing a constant
     * changes both directions at once.
     */
    private static final String BATTERY = "battery";
    private static final String FAN_POWER = "fan_power";
    private static final String STATE = "state";

    @Override
    public SpecProperty decodePropertyChangedInternal(String field) throws IotException {
        switch (field) {
            case STATE: {
                return createSpecProperty(2, 1);
            }
            case FAN_POWER: {
                return createSpecProperty(2, 2);
            }

            case BATTERY: {
                return createSpecProperty(3, 1);
            }
            default: {
                return super.decodePropertyChangedInternal(field);
            }
        }
    }

    @Override
    public String encodeGetPropertyParam(int ssid, int piid) throws IotException {
        switch (ssid) {
            case 2: {
                switch (piid) {
                    case 1: {
                        return STATE;
                    }
                    case 2: {
                        return FAN_POWER;
                    }
                    default:
                        break;
                }
            }
            case 3: {
                if (piid == 1) {
                    return BATTERY;
                }
            }
        }
        return super.encodeGetPropertyParam(ssid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int ssid, int piid, Object value) throws IotException {
        // All three pairs only convert the raw value to an integer, so fan power 102 reads as 102,
        // not 1.
        switch (ssid) {
            case 2: {
                if (piid == 1) {
                    return ValueFormat.toInteger(value);
                } else if (piid == 2) {
                    return ValueFormat.toInteger(value);
                }
            }
            case 3: {
                if (piid == 1) {
                    return ValueFormat.toInteger(value);
                }
            }
        }
        // Pairs not handled above go to the parent decoder instead of throwing.
        return super.decodeGetPropertyValue(ssid, piid, value);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int ssid, int piid, Object value, JSONObject jData) throws IotException {
        //roborock.vacuum.s5e
        if (ssid == 2 && piid == 2) {
            // The spec fan value is written as is: value 102 goes out as set_custom_mode with
            // params [102].
            jData.put("method", "set_custom_mode")
                    .put("params", new JSONArray()
                            .put(ValueFormat.toInteger(value))
                    );
        } else {
            super.fillSetPropertyData(ssid, piid, value, jData);
        }
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int ssid, int aiid, List<Object> value, JSONObject jData) throws IotException {
        switch (ssid) {
            case 2: {
                if (aiid == 1) {
                    // Start sends app_start with params [5], a bare number rather than an object.
                    jData.put("method", "app_start")
                            .put("params", new JSONArray()
                                    .put(5));
                } else if (aiid == 2) {
                    jData.put("method", "app_pause")
                            .put("params", new JSONArray());
                } else {
                    super.fillExecuteActionData(ssid, aiid, value, jData);
                }
                break;
            }
            case 3: {
                if (aiid == 1) {
                    jData.put("method", "app_charge").put("params", new JSONArray());
                } else {
                    super.fillExecuteActionData(ssid, aiid, value, jData);
                }
                break;
            }
            // find_me is reached through service 4, action 1.
            case 4: {
                if (aiid == 1) {
                    jData.put("method", "find_me")
                            .put("params", new JSONArray());
                } else {
                    super.fillExecuteActionData(ssid, aiid, value, jData);
                }
                break;
            }
            // Any other service, and any unlisted action inside services 2 to 4, is delegated to
            // the parent.
            default: {
                super.fillExecuteActionData(ssid, aiid, value, jData);
            }
        }
    }
}
