/*
 * Converts spec (siid, piid) addresses of a fridge to and from named device properties across
 * three groups: 3.x RCRealTemp/RCSetTemp/RCSet, 4.x FCRealTemp/FCSetTemp and 5.x
 * CCRealTemp/CCSetTemp/CCSet, plus 2.1 Mode. encodeGetPropertyParam names the property to read,
 * decodeGetPropertyValue converts its reply, fillSetPropertyData writes a method and a one-element
 * params array, and decodePropertyChangedInternal maps a reported name back to its pair. The
 * shared constants keep the read table and the change switch in step, and MODES with toDevice
 * handles mode strings both ways. Unmatched cases go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeX12 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiFridgeX12";

    /**
     * Literal compile-time constants, so they can be used as case labels in the string switch
     * below.
     */
    private static final String FCREALTEMP = "FCRealTemp";
    private static final String FCSETTEMP = "FCSetTemp";
    private static final String RCREALTEMP = "RCRealTemp";
    private static final String RCSETTEMP = "RCSetTemp";
    private static final String CCREALTEMP = "CCRealTemp";
    private static final String CCSETTEMP = "CCSetTemp";
    private static final String MODE = "Mode";
    private static final String RCSET = "RCSet";
    private static final String CCSET = "CCSet";

    /**
     * "holiday" reads as 1, and writing 2 sends "none"; any integer outside 0 to 2 is rejected by
     * toDevice.
     */
    private static final Map<String, Integer> MODES = new HashMap<String, Integer>() {{
        put("smart", 0);
        put("holiday", 1);
        put("none", 2);
    }};

    /**
     * Linear scan of the three entries; an unmapped value throws PROPERTY_INVALID_VALUE, which the
     * writer's catch rethrows unchanged.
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
                // Only an exact key string matches; anything else, including null, throws
                // PROPERTY_READ_ERROR.
                if (MODES.containsKey(payloadResult))
                    return MODES.get(payloadResult);
                else
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                            "read property {0}.{1} return unknown value {2}",
                            siid, piid, payloadResult);
            }
        } else if (siid == 3 || siid == 5) {
            // Handles both siid 3 and siid 5: the real and set temperatures at piids 1 and 2
            // become integers, and the switch at piid 3 becomes a boolean.
            if (piid == 1 || piid == 2)
                return ValueFormat.toInteger(payloadResult);
            else if (piid == 3)
                return ValueFormat.toBoolean(payloadResult);
        } else if (siid == 4) {
            if (piid == 1 || piid == 2)
                return ValueFormat.toInteger(payloadResult);
        } else if (siid == 5) {
            if (piid == 1 || piid == 2)
                return ValueFormat.toInteger(payloadResult);
            else if (piid == 3)
                return ValueFormat.toBoolean(payloadResult);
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
                return RCSETTEMP;
            else if (piid == 3)
                return RCSET;
        } else if (siid == 4) {
            if (piid == 1)
                return FCREALTEMP;
            else if (piid == 2)
                return FCSETTEMP;
        } else if (siid == 5) {
            // The siid 5 names follow the same piid layout as siid 3: 1 real temperature, 2 set
            // temperature, 3 switch.
            if (piid == 1)
                return CCREALTEMP;
            else if (piid == 2)
                return CCSETTEMP;
            else if (piid == 3)
                return CCSET;
        }
        // Pairs not listed, such as siid 4 piid 3, take the superclass name.
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject obj) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // value must be an Integer; for 0 the params become ["smart"].
                    String mode = toDevice((Integer) value);
                    obj.put("method", "setMode").put("params", new JSONArray().put(mode));
                    return;
                }
            } else if (siid == 3) {
                if (piid == 3) {
                    // true becomes "on" and false "off"; a null value fails the primitive cast,
                    // and the resulting exception is rethrown by the catch.
                    obj.put("method", "setRCSet").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    // The set temperature is forwarded unconverted. piid 1 has no write case in
                    // any group and falls to the superclass.
                    obj.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
                    return;
                }
            } else if (siid == 4) {
                if (piid == 2) {
                    obj.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
                    return;
                }
            } else if (siid == 5) {
                if (piid == 3) {
                    // Same on/off encoding as RCSet, sent under setCCSet for siid 5 piid 3.
                    obj.put("method", "setCCSet").put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                } else if (piid == 2) {
                    // For siid 5 piid 2 with value 4, this builds
                    // {"method":"setCCSetTemp","params":[4]}.
                    obj.put("method", "setCCSetTemp").put("params", new JSONArray().put(value));
                    return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, obj);
        } catch (Throwable throwable) {
            // Every failure, including IotException, is rethrown as the same object.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        // Each case must name the same pair that encodeGetPropertyParam returns for that name; for
        // example, CCSET gives (5, 3). A null method throws NullPointerException from the switch.
        switch (method) {
            case RCREALTEMP:
                return createSpecProperty(3, 1);
            case RCSETTEMP:
                return createSpecProperty(3, 2);
            case MODE:
                return createSpecProperty(2, 1);
            case RCSET:
                return createSpecProperty(3, 3);
            case FCREALTEMP:
                return createSpecProperty(4, 1);
            case FCSETTEMP:
                return createSpecProperty(4, 2);
            case CCREALTEMP:
                return createSpecProperty(5, 1);
            case CCSETTEMP:
                return createSpecProperty(5, 2);
            case CCSET:
                return createSpecProperty(5, 3);
            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    // rethrows checked JSON exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast performs no check at run time, so the original exception leaves
        // unchanged while the compiler sees it as unchecked.
        throw (T) thrown;
    }
}
