/*
 * Maps a curtain's spec siid 2 properties to device names: piid 1 drives the motor, piid 2 is the
 * state, piid 3 the current level and piid 4 the target level. Reads go through
 * encodeGetPropertyParam, then decodeGetPropertyValue. Writes either turn a spec number into a
 * toggle_device name via toDevice or pass a level to set_curtain_level. Unmatched ids go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class LumiCurtainV1 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiCurtainV1";
    private static final String CURRENT_POSITION = "curtain_level";
    private static final String TARGET_POSITION = "target_level";
    private static final String STATUS="state";

    /**
     * Motor command names keyed to spec values: 0 is stop, 1 is open and 2 is close. toDevice
     * searches this map in reverse.
     */
    private static final Map<String,Integer> MOTORMODES = new HashMap<>();
    /**
     * State names the device may report for piid 2.
     */
    private static final Map<String,Integer> STATUSMAP = new HashMap<>();
    static {
        MOTORMODES.put("stop",0);
        MOTORMODES.put("open",1);
        MOTORMODES.put("close",2);

        STATUSMAP.put("on", 1);
        STATUSMAP.put("off", 2);
    }

    /**
     * Scans the three entries for the one whose value equals the action. For example, 2 returns
     * "close", and 5 throws PROPERTY_INVALID_VALUE.
     */
    private static String toDevice(int action) throws IotException {
        for (Map.Entry<String, Integer> entry : MOTORMODES.entrySet()) {
            if (entry.getValue() == action) {
                return entry.getKey();
            }
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + action);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 2:
                        // A named state gives 1 for "on" and 2 for "off".
                        if (STATUSMAP.containsKey(value)) {
                            return STATUSMAP.get(value);
                        }
                        // not a named state: read it as a number
                    case 3:
                        return ValueFormat.toInteger(value);
                    case 4:
                        return ValueFormat.toInteger(value);
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 2:
                        return STATUS;
                    case 3:
                        return CURRENT_POSITION;
                    case 4:
                        return TARGET_POSITION;
                }
                break;
                default:
                    break;
        }
        return super.encodeGetPropertyParam(siid, piid);

    }

    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject cmd)
            throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // The cast needs value to already be an Integer, unlike the writers that
                        // convert through ValueFormat.
                        String status = toDevice(((int) value));
                        cmd.put("method", "toggle_device").put("params", new JSONArray().put(status));
                        return;
                    case 4:
                        // The level is forwarded as given, with no conversion or range check here.
                        cmd.put("method", "set_curtain_level").put("params", new JSONArray().put(value));
                        return;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        super.fillSetPropertyData(siid, piid, value, cmd);
    }
}
