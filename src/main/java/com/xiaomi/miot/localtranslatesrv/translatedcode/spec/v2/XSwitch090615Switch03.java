/*
 * Translates a three-switch device between spec properties, addressed by siid/piid, and the
 * device's own property names and set methods. Services 2, 3 and 4 each stand for one switch in
 * order: piid 1 is its on/off state and piid 2 its name. A read requests the name from
 * encodeGetPropertyParam and converts the reply in decodeGetPropertyValue. A pushed change is
 * mapped back by decodePropertyChangedInternal, and a write is built by fillSetPropertyData. Any
 * pair or name not handled here goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSwitch090615Switch03 extends DefaultTranslatedDevice {

    /**
     * Device-side names, numbered to match the switch order: switch N lives on siid N+1. The
     * on/off names serve both the read path and change matching.
     */
    private static final String SWITCH1= "switch1";
    private static final String SWITCH2 = "switch2";
    private static final String SWITCH3 = "switch3";
    private static final String SWITCHNAME1 = "switchname1";
    private static final String SWITCHNAME2 = "switchname2";
    private static final String SWITCHNAME3 = "switchname3";

    private static final String TAG = "Switch090615Switch03";

    /**
     * For piid 1 on any of the three services, the result is true only when the value reads as
     * integer 1; any other integer gives false. For piid 2 the switch name is returned as
     * received.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                if (piid == 1) {
                    return (ValueFormat.toInteger(value) == 1);
                } else if (piid == 2) {
                    return value;
                }
                break;
            case 3:
                if (piid == 1) {
                    return (ValueFormat.toInteger(value) == 1);
                } else if (piid == 2) {
                    return value;
                }
                break;
            // The third switch follows the same rule as the first two. A piid other than 1 or 2
            // breaks out to the superclass.
            case 4:
                if (piid == 1) {
                    return (ValueFormat.toInteger(value) == 1);
                } else if (piid == 2) {
                    return value;
                }
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Maps only on/off notifications: switch3 becomes siid 4, piid 1. Name changes and unknown
     * names go to the superclass.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String data) throws IotException {
        switch (data) {
            case SWITCH1: // 开关 1
                return createSpecProperty(2, 1);
            case SWITCH2: // 开关 2
                return createSpecProperty(3, 1);
            case SWITCH3: // 开关 3
                return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(data);
    }

    /**
     * Gives the device property name to request for a pair, for example siid 4 with piid 1 gives
     * switch3. It must stay the inverse of the names matched in decodePropertyChangedInternal.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                if (piid == 1) {
                    return SWITCH1;
                } else if (piid == 2) {
                    return SWITCHNAME1;
                }
                break;
            case 3:
                if (piid == 1) {
                    return SWITCH2;
                } else if (piid == 2) {
                    return SWITCHNAME2;
                }
                break;
            case 4:
                if (piid == 1) {
                    return SWITCH3;
                } else if (piid == 2) {
                    return SWITCHNAME3;
                }
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Writes only on/off states. A JSONException from put is rethrown through sneakyThrow so only
     * IotException is declared.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value,
                                    JSONObject jsonObject) throws IotException {
        try {
            // A name write (piid 2) or any other piid skips the switch and is handled by the
            // superclass.
            if (piid == 1) {
                switch (siid) {
                    case 2:
                        jsonObject.put("method", "SetSwitch1")
                                .put("params", new JSONArray().put((boolean) value ? 1 : 0));
                        return;
                    case 3:
                        jsonObject.put("method", "SetSwitch2")
                                .put("params", new JSONArray().put((boolean) value ? 1 : 0));
                        return;
                    // The value must be a Boolean: a non-Boolean fails the cast with
                    // ClassCastException, and null fails unboxing with NullPointerException. For
                    // example, false on siid 4 gives method SetSwitch3 with params [0].
                    case 4:
                        jsonObject.put("method", "SetSwitch3")
                                .put("params", new JSONArray().put((boolean) value ? 1 : 0));
                        return;
                    default:
                        break;
                }
            }
            // Reached for piid values other than 1, or for a siid outside 2 to 4.
            super.fillSetPropertyData(siid, piid, value, jsonObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // 不声明受检异常, 原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Rethrows any Throwable without a checked declaration; the RuntimeException return type
        // only lets callers write throw.
        throw (T) throwable;
    }

}
