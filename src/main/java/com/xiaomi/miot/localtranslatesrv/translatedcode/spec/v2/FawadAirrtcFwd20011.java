/*
 * Translates between spec service/property id pairs and this air conditioner's named device
 * properties, in both directions. encodeGetPropertyParam turns an id pair into the device property
 * name to read, and decodeGetPropertyValue converts the raw value that comes back.
 * decodePropertyChangedInternal maps a reported property name back to its id pair, and
 * fillSetPropertyData builds the method and params for a write. Work mode and fan speed go through
 * the two shared static lookup tables, and any id pair or name not matched here is handed to the
 * base class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FawadAirrtcFwd20011 extends DefaultTranslatedDevice {
    private static final String TAG = "FawadAirrtcFwd20011";

    /**
     * Device-side property names; the same constants serve reads and change reports, and the write
     * methods are these names with a "set_" prefix.
     */
    private static final String fan_speed = "fan_speed";
    private static final String work_mode = "work_mode";
    private static final String power_status = "power_status";
    private static final String temperature_set = "temperature_set";
    private static final String temperature_current = "temperature_current";

    /**
     * modelMap is its own inverse (1 and 2 swap, 3 stays), so one get serves both decoding and
     * encoding; e.g. device 1 decodes to spec 2, and spec 2 encodes back to device 1.
     */
    private static final Map<Integer, Integer> modelMap = new HashMap<>();
    /**
     * Filled once in the static block and reverses the order: device speed 0 is spec level 3 and
     * device 3 is level 0.
     */
    private static final Map<Integer, Integer> fanMap = new HashMap<>();

    static {
        // symmetric mapping between device and spec work modes
        modelMap.put(1, 2);
        modelMap.put(2, 1);
        modelMap.put(3, 3);

        // device fan speed -> spec fan level
        fanMap.put(0, 3);
        fanMap.put(1, 2);
        fanMap.put(2, 1);
        fanMap.put(3, 0);
    }

    /**
     * Reverse lookup in fanMap that returns the device key whose spec level equals value, e.g.
     * level 0 gives device 3. A level with no entry, such as 4, throws PROPERTY_INVALID_VALUE
     * instead of sending an unknown speed.
     */
    private int toFan(int value) throws IotException {
        Optional<Integer> option = fanMap.entrySet().stream().filter(entry -> entry.getValue() == value)
                .map(Map.Entry::getKey).findAny();
        if (option.isPresent()) {
            return option.get();
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                if (piid == 1) {
                    // Power is on only for device value 1; any other number decodes to false.
                    return ValueFormat.toInteger(value) == 1;
                } else if (piid == 2) {
                    // A device mode outside 1..3 has no entry, so HashMap.get yields null here.
                    return modelMap.get(ValueFormat.toInteger(value));
                } else if (piid == 3) {
                    return ValueFormat.toInteger(value);
                }
                break;
            case 3:
                if (piid == 1) {
                    // Forward lookup, e.g. device 2 decodes to level 1; a speed outside 0..3
                    // yields null.
                    return fanMap.get(ValueFormat.toInteger(value));
                }
                break;
            case 4:
                if (piid == 1) {
                    // Current temperature is rounded to the nearest integer, e.g. 23.5 becomes 24
                    // and 23.4 becomes 23.
                    return Math.round(ValueFormat.toFloat(value));
                }
                break;
            default:
                break;
        }
        // Unmatched pairs reach this call, including a known siid with another piid, because each
        // case breaks rather than returns.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // property must not be null, since a switch on a null String throws NullPointerException.
        // Each name maps to the id pair whose read requests that same name in
        // encodeGetPropertyParam.
        switch (property) {
            case fan_speed:
                return createSpecProperty(3, 1);
            case power_status:
                return createSpecProperty(2, 1);
            case temperature_current:
                return createSpecProperty(4, 1);
            case work_mode:
                return createSpecProperty(2, 2);
            case temperature_set:
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(property);

        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                if (piid == 1) {
                    return power_status;
                } else if (piid == 2) {
                    return work_mode;
                } else if (piid == 3) {
                    return temperature_set;
                }
                break;
            case 3:
                if (piid == 1) {
                    return fan_speed;
                }
                break;
            case 4:
                if (piid == 1) {
                    return temperature_current;
                }
                break;
            default:
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        switch (siid) {
            case 2:
                if (piid == 1) {
                    // value must be a Boolean; true is sent as params [1] and false as [0].
                    json.put("method", "set_power_status").put("params",
                            new JSONArray().put(((boolean) value ? 1 : 0)));
                } else if (piid == 2) {
                    // The spec mode goes through modelMap, e.g. spec 1 is sent as device mode 2.
                    json.put("method", "set_work_mode").put("params", new JSONArray().put(
                            modelMap.get(ValueFormat.toInteger(value))));
                } else if (piid == 3) {
                    // Target temperature is forwarded unchanged.
                    json.put("method", "set_temperature_set").put("params", new JSONArray().put(value));
                } else {
                    super.fillSetPropertyData(siid, piid, value, json);
                }
                break;
            case 3:
                if (piid == 1) {
                    // toFan checks the level and throws for one outside 0..3; e.g. spec level 1 is
                    // sent as device speed 2.
                    json.put("method", "set_fan_speed").put("params", new JSONArray().put(toFan(ValueFormat.toInteger(value))));
                } else {
                    super.fillSetPropertyData(siid, piid, value, json);
                }
                break;
            // Current temperature (siid 4) has no write here, so it reaches the base class along
            // with every other unhandled siid.
            default:
                super.fillSetPropertyData(siid, piid, value, json);
        }
    }
}
