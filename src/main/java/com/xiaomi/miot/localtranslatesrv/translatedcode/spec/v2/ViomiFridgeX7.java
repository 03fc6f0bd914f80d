/*
 * Translates spec (siid, piid) addresses of a fridge into named device properties and back, with
 * integer temperatures. encodeGetPropertyParam and decodePropertyChangedInternal share the name
 * constants, so the pairs 2.1 Mode, 3.1 RCRealTemp, 3.2 RCSetTemp, 3.3 RCSet, 4.1 FCRealTemp and
 * 4.2 FCSetTemp stay the same in both directions. decodeGetPropertyValue converts replies, and
 * fillSetPropertyData builds a method/params write. Mode strings go through MODES on read and
 * toDevice on write. Anything unmatched falls through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeX7 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiFridgeX7";

    /**
     * Compile-time constants, usable as switch case labels; RCSETTRMP holds "RCSetTemp" and is
     * used under that name in both places.
     */
    private static final String FCREALTEMP = "FCRealTemp";
    private static final String FCSETTEMP = "FCSetTemp";
    private static final String RCREALTEMP = "RCRealTemp";
    private static final String RCSETTRMP = "RCSetTemp";
    private static final String MODE = "Mode";
    private static final String RCSET = "RCSet";

    /**
     * "none" reads as 2, and writing 0 sends "smart".
     */
    private static final Map<String, Integer> MODES = new HashMap<String, Integer>() {{
        put("smart", 0);
        put("holiday", 1);
        put("none", 2);
    }};

    /**
     * A linear scan returns the key for the value; 5 or any other unmapped integer throws
     * PROPERTY_INVALID_VALUE.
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
        if (siid == 2) {
            if (piid == 1) {
                // The payload must equal a MODES key exactly; otherwise PROPERTY_READ_ERROR is
                // thrown, with no superclass fallback.
                if (MODES.containsKey(payloadResult))
                    return MODES.get(payloadResult);
                else
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                            "read property {0}.{1} return unknown value {2}",
                            siid, piid, payloadResult);
            }
        } else if (siid == 3) {
            // piids 1 and 2 become integers and piid 3 a boolean; other siid 3 piids go to the
            // superclass.
            if (piid == 1 || piid == 2)
                return ValueFormat.toInteger(payloadResult);
            else if (piid == 3)
                return ValueFormat.toBoolean(payloadResult);
        } else if (siid == 4) {
            // siid 4 has only integer temperatures at piids 1 and 2.
            if (piid == 1 || piid == 2)
                return ValueFormat.toInteger(payloadResult);
        }
        return super.decodeGetPropertyValue(siid, piid, payloadResult);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {

        if (siid == 2) {
            if (piid == 1)
                return MODE;
        } else if (siid == 3) {
            if (piid == 1)
                return RCREALTEMP;
            else if (piid == 2)
                return RCSETTRMP;
            else if (piid == 3)
                return RCSET;
        } else if (siid == 4) {
            if (piid == 1)
                return FCREALTEMP;
            else if (piid == 2)
                return FCSETTEMP;
        }
        // Unlisted pairs, such as siid 4 piid 3, defer to the superclass.
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject obj) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // For 1 this sends ["holiday"]; a non-Integer value throws ClassCastException,
                    // which the catch rethrows.
                    String mode = toDevice((Integer) value);
                    obj.put("method", "setMode").put("params", new JSONArray().put(mode));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 3) {
                    // true becomes "on" and false "off"; a null value fails the primitive cast.
                    obj.put("method", "setRCSet").put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    // The temperature goes out unconverted; piid 1 has no write case and reaches
                    // the superclass.
                    obj.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
                    return;
                }
            } else if (siid == 4) {
                if (piid == 2) {
                    // Builds {"method":"setFCSetTemp","params":[value]} for siid 4 piid 2 only.
                    obj.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, obj);
        } catch (Throwable throwable) {
            // IotException and runtime failures alike are rethrown as the same object.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        // Each case returns the pair that encodeGetPropertyParam reads under the same constant;
        // for example, MODE gives (2, 1). A null method throws NullPointerException from the
        // switch.
        switch (method) {
            case RCREALTEMP:
                return createSpecProperty(3, 1);
            case RCSETTRMP:
                return createSpecProperty(3, 2);
            case MODE:
                return createSpecProperty(2, 1);
            case RCSET:
                return createSpecProperty(3, 3);
            case FCREALTEMP:
                return createSpecProperty(4, 1);
            case FCSETTEMP:
                return createSpecProperty(4, 2);
            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    // rethrows checked JSON exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast does nothing at run time, so the caught exception propagates unchanged
        // and unchecked.
        throw (T) thrown;
    }
}
