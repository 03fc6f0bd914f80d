/*
 * Reads and writes the led property at siid 3 piid 1, and writes the motor at siid 2 piid 1. The
 * led reply must be 0 or 1 and becomes a boolean. Set commands are built as "set_motor" with an
 * integer or "set_led" with 1 or 0. No change-notification mapping is overridden, so pushed names
 * are handled by DefaultTranslatedDevice along with every pair not listed here.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MrbondAirerM1S extends DefaultTranslatedDevice {
    /**
     * Passed with read errors so that the failure names this device class.
     */
    private static final String TAG = "MrbondAirerM1S";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Only siid 3 piid 1 gets a name here; reading the motor pair goes to the default handler.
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
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 3) {
            switch (piid) {
                case 1:
                    // 1 gives true and 0 gives false; any other integer raises PROPERTY_READ_ERROR
                    // with siid, piid and the raw value.
                    if (ValueFormat.toInteger(value) == 0) return false;
                    else if (ValueFormat.toInteger(value) == 1) return true;
                    else
                        throw IotException.PROPERTY_READ_ERROR
                                    .detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, value);
                default:
                    break;
            }
        }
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
                        // value must be a Boolean here: the direct cast throws ClassCastException
                        // for other types such as Integer 1, and a null value throws
                        // NullPointerException on unboxing.
                        if (((Boolean) value)) {
                            data.put("method", "set_led")
                                    .put("params", new JSONArray().put(1));
                        } else if (!((Boolean) value)) {
                            // A Boolean is either true or false, so exactly one of the two
                            // branches fills data.
                            data.put("method", "set_led")
                                    .put("params", new JSONArray().put(0));
                        }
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

    // Rethrows the exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
