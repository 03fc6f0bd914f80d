/*
 * Translates reads, writes and change notifications between siid/piid pairs and a device's motor
 * and led properties. siid 2 piid 1 is read as "motor", returned as an integer and written through
 * "set_motor". siid 3 piid 1 is read as "led", decoded strictly from 0 or 1, and written through
 * "set_led" with 1 or 0. Only "led" is mapped back from pushed changes, so a pushed "motor" name
 * is left to DefaultTranslatedDevice. At each step, unknown pairs are delegated to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MrbondAirerM1 extends DefaultTranslatedDevice {
    /**
     * Passed with read errors so that the failure names this device class.
     */
    private static final String TAG = "MrbondAirerM1";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return "motor";
                default:
                    break;
            }
        } else if (siid == 3) {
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
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // The motor reply is only converted to an integer; no range is enforced.
                    return ValueFormat.toInteger(value);
                default:
                    return super.decodeGetPropertyValue(siid, piid, value);
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1:
                    // toInteger is applied again for each comparison; 1 gives true, 0 gives false,
                    // and e.g. 5 raises PROPERTY_READ_ERROR with the raw value.
                    if (ValueFormat.toInteger(value) == 0) return false;
                    else if (ValueFormat.toInteger(value) == 1) return true;
                    else
                        throw IotException.PROPERTY_READ_ERROR
                                    .detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, value);
                default:
                    return super.decodeGetPropertyValue(siid, piid, value);
            }
        }
        // Reached only for siid values other than 2 and 3, because both branches above always
        // return.
        return super.decodeGetPropertyValue(siid, piid, value);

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
            case "led":
                // A pushed "motor" name is not matched here and goes to the default lookup.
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
