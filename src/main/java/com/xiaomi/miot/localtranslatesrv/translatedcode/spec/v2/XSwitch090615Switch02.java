/*
 * Translates a two-switch device between spec properties, addressed by siid/piid, and the device's
 * own property names and set methods. Services 2 and 3 each stand for one switch: piid 1 is its
 * on/off state and piid 2 its name. A read asks the device for the name from
 * encodeGetPropertyParam and converts the reply in decodeGetPropertyValue. A pushed change is
 * turned back into a siid/piid pair by decodePropertyChangedInternal, and a write is built by
 * fillSetPropertyData. Any pair or name not handled here goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XSwitch090615Switch02 extends DefaultTranslatedDevice {
    /**
     * Device-side names. The on/off names are used both to request values and to match change
     * notifications, so a rename must hold for both paths.
     */
    private static final String SWITCH1 = "switch1";
    private static final String SWITCH2 = "switch2";
    private static final String SWITCHNAME1 = "switchname1";
    private static final String SWITCHNAME2 = "switchname2";

    private static final String TAG = "Switch090615Switch02";

    /**
     * Converts a raw device reply to its spec form. For piid 1 the result is true only when the
     * value reads as integer 1, so 0, 2 or -1 all give false. For piid 2 the name is returned
     * unchanged.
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
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Only on/off changes are matched here. Notifications for switchname1 or switchname2 reach the
     * superclass.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String data) throws IotException{
        switch (data) {
            case SWITCH1: // 开关 1
                return createSpecProperty(2, 1);
            case SWITCH2: // 开关 2
                return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(data);
    }

    /**
     * Does the reverse of decodeGetPropertyValue and gives the device property name to request for
     * a siid/piid pair, for example siid 3 with piid 2 gives switchname2.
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
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value,
                                    JSONObject jsonObject) throws IotException {
        // put can throw the checked JSONException, which is rethrown through sneakyThrow so the
        // method declares only IotException.
        try {
            // Only piid 1 is written here; a name write (piid 2) goes to the superclass. The value
            // must be a Boolean, because the cast throws ClassCastException for other types and
            // NullPointerException for null. For example, true on siid 3 gives method SetSwitch2
            // with params [1].
            if (piid == 1) {
                switch (siid) {
                    case 2:// 开关 1
                        jsonObject.put("method", "SetSwitch1")
                                .put("params", new JSONArray().put((boolean) value ? 1 : 0));
                        return;
                    case 3:// 开关 2
                        jsonObject.put("method", "SetSwitch2")
                                .put("params", new JSONArray().put((boolean) value ? 1 : 0));
                        return;
                    default:
                        break;
                }
            }
            super.fillSetPropertyData(siid, piid, value, jsonObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // 不声明受检异常, 原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to the inferred type parameter lets a checked exception leave without a throws
        // clause. The RuntimeException return type is never produced; it only lets callers write
        // throw sneakyThrow(e).
        throw (T) throwable;
    }

}
