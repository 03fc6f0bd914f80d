/*
 * Maps a fridge model's mode and two compartments between spec (siid, piid) pairs and the device's
 * named properties. Service 2 is the mode, service 3 a compartment with a real temperature, a set
 * temperature and a switch, and service 4 a compartment with only the two temperatures. The mode
 * travels as a name to the device and as an integer on the spec side, through modelTypeMaps read
 * forward on decode and streamed in reverse on set. The name constants are shared by
 * encodeGetPropertyParam and decodePropertyChangedInternal, which act as inverse tables. Unmatched
 * pairs or names fall through to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.google.common.collect.Maps;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.Map;
import java.util.Optional;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeU12 extends DefaultTranslatedDevice {
    
    private static final String TAG = "ViomiFridgeU12";
    /**
     * Property names used by both lookup directions, so the two stay on the same strings.
     */
    private static final String MODE = "Mode";
    private static final String RC_REAL_TEMP = "RCRealTemp";
    private static final String RC_SET_TEMP = "RCSetTemp";
    private static final String RC_SET = "RCSet";
    private static final String FC_REAL_TEMP = "FCRealTemp";
    private static final String FC_SET_TEMP = "FCSetTemp";
    

    /**
     * Mode names to spec integers (none 0, holiday 1, smart 2), used by decodeGetPropertyValue
     * and, in reverse, by getModelTypeNameById.
     */
    private static final Map<String, Integer> modelTypeMaps = Maps.newHashMap();

    static {
        modelTypeMaps.put("none", 0);
        modelTypeMaps.put("holiday", 1);
        modelTypeMaps.put("smart", 2);
    }

    /**
     * A null id is refused first so the intValue call inside the filter cannot fail. The stream
     * then skips null entries and values and keeps the entry equal to the id, e.g. 1 gives
     * "holiday". With distinct values, findAny has at most one candidate, and no match throws
     * PROPERTY_INVALID_VALUE.
     */
    private String getModelTypeNameById(Integer modelTypeId) throws IotException{
        if (modelTypeId == null){
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG,
                    "invalid value: " + modelTypeId);
        }
        Optional<Map.Entry<String,Integer>> result = modelTypeMaps.entrySet().stream()
                .filter(p -> p != null)
                .filter(p -> p.getValue() != null)
                .filter(p -> modelTypeId.intValue() == p.getValue()).findAny();

        if (!result.isPresent()) {
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG,
                    "invalid value: " + modelTypeId);
        }
        return result.get().getKey();
    }
    
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            final Map<String, Integer> stringIntegerMap = modelTypeMaps;
            // Non-String or unknown modes fail containsKey and become a read error rather than a
            // null return.
            if (!stringIntegerMap.containsKey(value)) {
                throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                        "read property {0}.{1} return unknown value {2}", siid, piid, value);
            }
            return stringIntegerMap.get(value);
        } else if (siid == 3) {
            // Temperatures decode as floats and the switch as a boolean; a piid without a branch
            // falls through to the superclass call.
            if (piid == 1) {
                return ValueFormat.toFloat(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            } else if (piid == 3) {
                return ValueFormat.toBoolean(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toFloat(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Inverse of encodeGetPropertyParam, turning a reported name into its (siid, piid); a null
     * name throws from the switch.
     */
    @Override public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case MODE: return createSpecProperty(2, 1);
            case RC_REAL_TEMP: return createSpecProperty(3, 1);
            case RC_SET_TEMP: return createSpecProperty(3, 2);
            case RC_SET: return createSpecProperty(3, 3);
            case FC_REAL_TEMP: return createSpecProperty(4, 1);
            case FC_SET_TEMP: return createSpecProperty(4, 2);
        }
        return super.decodePropertyChangedInternal(param);
    }

    @Override public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return MODE;
        } else if (siid == 3) {
            if (piid == 1) { return RC_REAL_TEMP; }
            else if (piid == 2) { return RC_SET_TEMP; }
            else if (piid == 3) { return RC_SET; }
        } else if (siid == 4) {
            if (piid == 1) { return FC_REAL_TEMP; }
            else if (piid == 2) { return FC_SET_TEMP; }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out)
            throws IotException {
        if (siid == 2 && piid == 1) {
            // A null value passes the cast and is rejected by the null check in
            // getModelTypeNameById; a non-Integer value fails here with ClassCastException.
            String device = getModelTypeNameById((Integer) value);
            out.put("method", "setMode").put("params", new JSONArray().put(device));
        } else if (siid == 3 && piid == 2) {
            out.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
        } else if (siid == 3 && piid == 3) {
            // true is sent as "on", false as "off".
            out.put("method", "setRCSet").put("params", new JSONArray().put(((Boolean) value) ? "on" : "off"));
        } else if (siid == 4 && piid == 2) {
            out.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
        } else {
            // Real temperatures and unknown pairs are left to the superclass.
            super.fillSetPropertyData(siid, piid, value, out);
        }
    }
}
