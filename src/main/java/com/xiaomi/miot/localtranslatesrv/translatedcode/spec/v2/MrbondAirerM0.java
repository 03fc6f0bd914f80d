/*
 * Adapts a device with a motor and an LED to the siid/piid model. Reading covers only siid 3 piid
 * 1, queried as "led" and decoded strictly from 0 or 1 to a boolean. Writing also covers siid 2
 * piid 1 as "set_motor" with an integer. Pushed "led" changes map back to siid 3 piid 1.
 * Everything else is left to DefaultTranslatedDevice, and JSON errors raised while building
 * commands are rethrown unchecked.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MrbondAirerM0 extends DefaultTranslatedDevice {

    /**
     * Passed with read errors so that the failure names this device class.
     */
    private static final String TAG = "MrbondAirerM0";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 3 && piid == 1) {
            // Only 0 and 1 are accepted; any other reply, e.g. 2, raises PROPERTY_READ_ERROR
            // carrying siid, piid and the raw value instead of guessing a state.
            if (ValueFormat.toInteger(value) == 0)
                return false;
            else if (ValueFormat.toInteger(value) == 1)
                return true;
            else throw IotException.PROPERTY_READ_ERROR
                        .detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 3) {
            switch (piid) {
                case 1:
                    return "led";
                default:
                    break;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            if (siid == 2) {
                switch (piid) {
                    case 1:
                        data.put("method", "set_motor")
                                .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, data);
                        break;
                }
            } else if (siid == 3) {
                switch (piid) {
                    case 1:
                        data.put("method", "set_led")
                                .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, data);
                        break;
                }
            } else {
                super.fillSetPropertyData(siid, piid, value, data);
            }
        } catch (JSONException ex) {
            // Lets the JSONException reach the caller even though only IotException is declared.
            throw sneakyThrow(ex);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop) {
            // Only "led" is recognised; other names go to the default lookup.
            case "led":
                return super.createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(prop);
    }

    // Rethrows the exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
