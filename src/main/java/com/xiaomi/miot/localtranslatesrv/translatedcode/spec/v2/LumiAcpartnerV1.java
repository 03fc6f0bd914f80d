/*
 * Translates between spec ids and an air-conditioning unit's own named properties and methods.
 * encodeGetPropertyParam picks the property name to read for a siid/piid pair.
 * decodeGetPropertyValue turns the raw reply into the spec value. fillSetPropertyData and
 * fillExecuteActionData write the method and params into the outgoing JSON command. Reads and
 * actions not handled here go to DefaultTranslatedDevice, but writes do not: only power can be
 * set, and every other pair throws.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class LumiAcpartnerV1 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiAcpartnerV1";
    /**
     * Mode names the device reports, mapped to spec mode codes. The map is filled once in the
     * static block and is only read afterwards.
     */
    private static final Map<String,Integer> MODES = new HashMap<>();
    private static final int LED_COMMAND = 160;
    private final static int[] sSpec2Mode = {2, 1, 3, 0, 4};
    private final static int[] sMode2Spec = {3, 1, 0, 2, 4};
    private final static int[] sSpec2Speed = {3, 0, 1, 2};
    private final static int[] sSpeed2Spec = {1, 2, 3, 0};

    static {
        MODES.put("auto",0);
        MODES.put("cold",1);
        MODES.put("dehumidifier",2);
        MODES.put("hot",3);
        MODES.put("wind",4);
    }



    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                // The lookup needs the reply to equal one of the keys exactly, so a non-string or
                // differently cased value fails here instead of returning null.
                if (!MODES.containsKey(value)) {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}", siid, piid, value);
                }
                return MODES.get(value);
            }else if (piid == 3) {
                return ValueFormat.toInteger(value);
            }
        }else if(siid == 3) {
            if (piid == 1) {
                // Folds the device's six wind-speed steps into four spec levels. For example, a
                // reply of 5 yields 2 and a reply of 6 yields 3. Any value outside 1..6 is
                // rejected.
                switch (ValueFormat.toInteger(value)) {
                    case 1:
                        return 0;
                    case 2:
                    case 3:
                        return 1;
                    case 4:
                    case 5:
                        return 2;
                    case 6:
                        return 3;
                    default:
                        throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property {0}.{1} return unknown value {2}", siid, piid, value);
                }
            } else if (piid == 2) {
                return ValueFormat.toBoolean(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }


    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return "common.power.power";
                case 2:
                    return "common.aircondition.mode";
                case 3:
                    return "common.aircondition.temp_target";
                default:
                    throw IotException.PROPERTY_READ_ERROR.detail(getClass().getSimpleName(), "read siid {0} piid {1} not implemented", siid, piid);
            }
        }else if(siid == 3) {
            if (piid == 1) {
                return "common.aircondition.wind_speed";
            }else if(piid == 2) {
                return "common.aircondition.wind_left_right";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @SneakyThrows
    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> args, JSONObject cmd) throws IotException {
        if(siid == 3 && aiid == 1) {
            // Params here is the bare number 30, not wrapped in a JSONArray like the property
            // writes.
            cmd.put("method", "start_zigbee_join").put("params", 30);
        }else {
            super.fillExecuteActionData(siid, aiid, args, cmd);
        }
    }

    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject cmd)
            throws IotException {
        // Power is the only writable property: true becomes ["on"] and false becomes ["off"]. The
        // default class is never consulted for other writes.
        if (siid == 2 && piid == 1) {
            cmd.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
        } else {
            throw IotException.PROPERTY_WRITE_ERROR.detail(getClass().getSimpleName(), "write ssid {0} piid {1} not implemented", siid, piid);
        }
    }


}
