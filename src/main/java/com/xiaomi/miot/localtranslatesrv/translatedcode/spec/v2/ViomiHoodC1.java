/*
 * Maps a range hood with four services, each using property 1: power in service 2, fan level in 3,
 * light in 4 and a PM2.5 reading in 5. Change reports and get requests translate between these ids
 * and device property names. Reads convert raw values to booleans, spec fan levels or a float, and
 * writes produce set_power, set_wind or set_light in the given JSON object. Other ids and names go
 * to the parent class, and the nested mapper is shared by fan level reads and writes.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiHoodC1 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiHoodC1";
    private static final String HOOD = "power_state";
    private static final String FANLEVEL = "wind_state";
    private static final String LIGHT = "light_state";
    private static final String pm = "pm2_5";

    @Override
    public SpecProperty decodePropertyChangedInternal(String deviceProp) throws IotException {
        switch (deviceProp) {
            case HOOD:
                return createSpecProperty(2, 1);
            case FANLEVEL:
                return createSpecProperty(3, 1);
            case LIGHT:
                return createSpecProperty(4, 1);
            case pm:
                return createSpecProperty(5, 1);
            default:
                return super.decodePropertyChangedInternal(deviceProp);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object deviceValue) throws IotException {
        // Only property 1 is handled here; any other piid, or a service other than 2 to 5, falls
        // through to the parent.
        if (piid == 1) {
            if (siid == 2) {
                return ValueFormat.toInteger(deviceValue) != 0;
            } else if (siid == 3) {
                return fanLevelMapper.toSpec(ValueFormat.toInteger(deviceValue));
            } else if (siid == 4) {
                return ValueFormat.toInteger(deviceValue) == 1;
            } else if (siid == 5) {
                // The PM2.5 value is passed on as a float with no scaling.
                return ValueFormat.toFloat(deviceValue);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, deviceValue);
    }

    @Override
    public String encodeGetPropertyParam(int specServiceId, int property) throws IotException {
        if (property == 1) {
            if (specServiceId == 2) {
                return HOOD;
            } else if (specServiceId == 3) {
                return FANLEVEL;
            } else if (specServiceId == 4) {
                return LIGHT;
            } else if (specServiceId == 5) {
                return pm;
            }
        }
        return super.encodeGetPropertyParam(specServiceId, property);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            // Service 5 is not written here, so a write to the PM2.5 reading goes to the parent
            // like any other unhandled id.
            if (piid == 1) {
                if (siid == 2) {
                    boolean openStatus = ValueFormat.toBoolean(value);
                    // Power on is sent as 1 and off as 0, the same encoding as the light.
                    data.put("method", "set_power")
                            .put("params", new JSONArray().put(openStatus ? 1 : 0));
                } else if (siid == 3) {
                    // The value must be an Integer spec level: spec 3 sends device value 4, and
                    // anything outside 1 to 3 throws.
                    data.put("method", "set_wind")
                            .put("params", new JSONArray().put(fanLevelMapper.toDevice((Integer) value)));
                } else if (siid == 4) {
                    boolean openStatus = ValueFormat.toBoolean(value);
                    data.put("method", "set_light")
                            .put("params", new JSONArray().put(openStatus ? 1 : 0));
                } else {
                    super.fillSetPropertyData(siid, piid, value, data);
                }
            } else {
                super.fillSetPropertyData(siid, piid, value, data);
            }
        } catch (Throwable throwable) {
            // Rethrows whatever was caught, keeping its type.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static class fanLevelMapper {
        private static final Map<Integer, Integer> FANLEVEL_MAP;

        static {
            // Device wind values 1, 16 and 4 become spec levels 1, 2 and 3, and no two device
            // values share a level.
            FANLEVEL_MAP = new HashMap<>();
            FANLEVEL_MAP.put(1, 1);
            FANLEVEL_MAP.put(16, 2);
            FANLEVEL_MAP.put(4, 3);
        }

        /**
         * Finds the device value by scanning the entries; for example, spec 1 gives device 1.
         */
        public static Integer toDevice(int spec) throws IotException {
            for (Map.Entry<Integer, Integer> entry : FANLEVEL_MAP.entrySet()) {
                if (entry.getValue() == spec) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + spec);
        }

        public static Integer toSpec(Integer device) throws IotException {
            if (!FANLEVEL_MAP.containsKey(device)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + device);
            }
            return FANLEVEL_MAP.get(device);
        }
    }
}
