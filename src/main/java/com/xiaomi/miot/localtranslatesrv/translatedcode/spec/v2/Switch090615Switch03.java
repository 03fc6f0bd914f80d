/*
 * Maps a three-gang switch's on/off states to device properties. Services 2, 3 and 4 map to
 * switch1, switch2 and switch3, each at property 1, with SetSwitch1 to SetSwitch3 as their set
 * methods. The decode, encode and change tables use the same gang-to-service order, so switch3 is
 * always service 4. Reads turn the device's 1 into true and other numbers into false, and writes
 * turn a boolean into 1 or 0. Any other pair goes to the inherited handlers.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class Switch090615Switch03 extends DefaultTranslatedDevice {
    private static final String TAG = "Switch090615Switch03";
    private static final String SWITCH1 = "switch1";
    private static final String SWITCH2 = "switch2";
    private static final String SWITCH3 = "switch3";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // siid：服务iid, piid：属性iid
        if (siid == 2 || siid == 3 || siid == 4) {
            if (piid == 1) {
                return ValueFormat.toInteger(value) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop) {
            case SWITCH1:
                return createSpecProperty(2, 1);
            case SWITCH2:
                return createSpecProperty(3, 1);
            case SWITCH3:
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(prop);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return SWITCH1;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return SWITCH2;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return SWITCH3;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject propertyJSON) throws IotException {
        // propertyJSON：发给设备的请求BODY
        try {
            // Only property 1 is handled, so a pair such as (4, 2) goes to the inherited handler
            // before the service is checked.
            if (piid != 1) {
                super.fillSetPropertyData(siid, piid, value, propertyJSON);
                return;
            }

            if (siid == 2) {
                JSONArray params = new JSONArray();
                // The value must be a Boolean; for example, false for service 2 sends SetSwitch1
                // with params [0].
                params.put((boolean) value ? 1 : 0);
                propertyJSON.put("method", "SetSwitch1")
                        .put("params", params);
            } else if (siid == 3) {
                JSONArray params = new JSONArray();
                params.put((boolean) value ? 1 : 0);
                propertyJSON.put("method", "SetSwitch2")
                        .put("params", params);
            } else if (siid == 4) {
                JSONArray params = new JSONArray();
                params.put((boolean) value ? 1 : 0);
                // Service 4 is the third gang and uses SetSwitch3.
                propertyJSON.put("method", "SetSwitch3")
                        .put("params", params);
            } else {
                // Reached for property 1 of any service outside 2 to 4.
                super.fillSetPropertyData(siid, piid, value, propertyJSON);
            }
        } catch (Throwable t) {
            // Rethrows any failure, including a JSONException from put or a failed cast, without
            // wrapping it.
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased at runtime, so the original throwable propagates unchanged and
        // no RuntimeException is ever returned.
        throw (T) thrown;
    }
}
