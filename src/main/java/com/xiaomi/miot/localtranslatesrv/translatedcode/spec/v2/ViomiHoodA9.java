/*
 * Maps a range hood's power and fan level, both in service 2, between spec ids and the device
 * properties power_state and wind_state. Change reports and get requests are translated by name,
 * and reads turn raw integers into a boolean or a spec fan level. Writes fill the given JSON
 * object with a set_power or set_wind call. Anything else goes to the parent class, and the nested
 * mapper is the one table that both reads and writes use for fan levels.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiHoodA9 extends DefaultTranslatedDevice {

    private static final String TAG = "ViomiHoodA9";
    private static final String HOOD = "power_state";
    private static final String FANLEVEL = "wind_state";

    @Override
    public SpecProperty decodePropertyChangedInternal(String deviceProp)
            throws IotException {
        switch (deviceProp) {
            case HOOD:
                return createSpecProperty(2, 1);
            case FANLEVEL:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(deviceProp);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object deviceValue)
            throws IotException {
        if (siid == 2 && piid == 1) {
           // Any nonzero state counts as on.
           return ValueFormat.toInteger(deviceValue) != 0;
        } else if (siid == 2 && piid == 2) {
            return fanLevelMapper.toSpec(ValueFormat.toInteger(deviceValue));
        } else {
            return super.decodeGetPropertyValue(siid, piid, deviceValue);
        }
    }

    @Override
    public String encodeGetPropertyParam(int specServiceId, int property)
            throws IotException {
        if (specServiceId == 2 && property == 1) {
            return HOOD;
        } else if (specServiceId == 2 && property == 2) {
            return FANLEVEL;
        } else {
            return super.encodeGetPropertyParam(specServiceId, property);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data)
            throws IotException {
        try {
            if (siid == 2 && piid == 1) {
                boolean openStatus = ValueFormat.toBoolean(value);
                // On is written as 2 and off as 0; reading 2 back gives true through the nonzero
                // check.
                data.put("method", "set_power")
                        .put("params", new JSONArray().put(openStatus ? 2 : 0));
            } else if (siid == 2 && piid == 2) {
                // The value must be an Integer spec level. For example, 1 becomes device value 16,
                // and an unlisted level throws PROPERTY_INVALID_VALUE.
                data.put("method", "set_wind")
                        .put("params",new JSONArray().put(fanLevelMapper.toDevice((Integer) value)));
            } else {
                super.fillSetPropertyData(siid, piid, value, data);
            }
        } catch (Throwable throwable) {
            // Errors, checked or not, leave this method with their original type.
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
            FANLEVEL_MAP = new HashMap<>();
            // device wind value -> spec fan level
            FANLEVEL_MAP.put(1, 0);
            FANLEVEL_MAP.put(16, 1);
            FANLEVEL_MAP.put(4, 2);
        }

        /**
         * Searches the table by value, since it is keyed by device value; the levels are distinct,
         * so at most one key matches. Spec 2 returns 4.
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
            // An unknown device value is rejected rather than returned as null.
            if (!FANLEVEL_MAP.containsKey(device)) {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + device);
            }
            return FANLEVEL_MAP.get(device);
        }
    }
}
