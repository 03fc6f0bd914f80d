/*
 * Translates between spec (siid, piid) property addresses and a fridge's named-property protocol.
 * Reads get a property name from encodeGetPropertyParam and convert the reply in
 * decodeGetPropertyValue. Writes fill a JSON object with a set method and a one-element params
 * array. Mode strings pass through MODES on read and through toDevice on write. Unmatched writes
 * and reads under siids 1 and 2 go to DefaultTranslatedDevice, while unmatched reads under any
 * other siid throw PROPERTY_READ_ERROR.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeW2 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiFridgeW2";

    /**
     * Maps each device mode string to its spec value. Each value appears once, so toDevice's
     * reverse lookup is unambiguous; for example, "holiday" reads as 2.
     */
    private static final Map<String, Integer> MODES = new HashMap<String, Integer>(){{
        put("none", 0);
        put("smart", 1);
        put("holiday", 2);
    }};

    /**
     * Finds the mode by a linear scan of MODES. Value 1 returns "smart"; value 3 matches nothing
     * and throws PROPERTY_INVALID_VALUE, which fillSetPropertyData's catch rethrows unchanged.
     */
    private static String toDevice(int value) throws IotException {
        for (Map.Entry<String, Integer> entry : MODES.entrySet()) {
            if (entry.getValue() == value)
                return entry.getKey();
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object payloadResult) throws IotException {
        if (siid == 1) {
            return super.decodeGetPropertyValue(siid, piid, payloadResult);
        }else if (siid == 2){
            if (piid == 1){
                // containsKey matches only a payload equal to one of the key strings, so any other
                // payload is reported as a read error instead of reaching the superclass.
                if (MODES.containsKey(payloadResult)){
                    return MODES.get(payloadResult);
                }else {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                            "read property {0}.{1} return unknown value {2}",
                            siid, piid, payloadResult);
                }
            }
            return super.decodeGetPropertyValue(siid, piid, payloadResult);
        }else if (siid == 3){
            // Under siid 3, piid 1 becomes a boolean and piids 2 and 3 become floats; any other
            // piid leaves the chain and reaches the final throw.
            if (piid == 1)
                return ValueFormat.toBoolean(payloadResult);
            else if (piid == 2)
                return ValueFormat.toFloat(payloadResult);
            else if (piid == 3)
                return ValueFormat.toFloat(payloadResult);
        }else if (siid == 4){
            if (piid == 1)
                return ValueFormat.toFloat(payloadResult);
            else if(piid == 2)
                return ValueFormat.toFloat(payloadResult);
        }
        // Reached for every siid other than 1 and 2, and for unmatched piids under siids 3 and 4.
        throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                "read property param {0} return unknown value {1}",
                piid, payloadResult);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2){
            if (piid == 1)
                return "Mode";
        }else if (siid == 3){
            if (piid == 1)
                return "RCSet";
            else if(piid == 2)
                return "RCRealTemp";
            else if (piid == 3)
                return "RCSetTemp";
        }else if (siid == 4){
            if (piid == 1)
                return "FCRealTemp";
            else if(piid == 2)
                return "FCSetTemp";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject obj) throws IotException {
        try {
            if (siid == 1){
                super.fillSetPropertyData(siid, piid, value, obj);
                return;
            }else if (siid == 2){
                if (piid == 1){
                    // The cast needs an Integer; any other type raises ClassCastException, which
                    // the catch below rethrows as is.
                    String mode = toDevice((Integer) value);
                    // For value 2 this builds {"method":"setMode","params":["holiday"]}.
                    obj.put("method", "setMode").put("params", new JSONArray().put(mode));
                    return ;
                }
            }
            // siid 2 with other piids shares the siid 3 and siid 4 writes
            if (siid == 2 || siid == 3){
                if (piid == 1){
                    // Only siid 3 arrives here with piid 1, because siid 2 piid 1 already
                    // returned. True is sent as "on" and false as "off"; a null value fails on
                    // unboxing.
                    obj.put("method", "setRCSet").put("params", new JSONArray().put((Boolean)value ? "on" :"off"));
                    return ;
                }else if (piid == 3) {
                    // The value is forwarded without conversion, so its JSON type is whatever the
                    // caller passed.
                    obj.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
                    return ;
                }
            }
            if (siid == 2 || siid == 4){
                if (piid == 2){
                    obj.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, obj);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked JSON exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so nothing
        // is checked at run time and the original exception propagates.
        throw (T) thrown;
    }
}
