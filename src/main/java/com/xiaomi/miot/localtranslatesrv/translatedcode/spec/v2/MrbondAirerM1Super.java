/*
 * Links three readable switches and a writable motor to the device's own names. siid 2 piid 2 and
 * 3 are queried as "dryswitch" and "disinfect" and decoded as "equals 1". siid 3 piid 1 is queried
 * as "led" and must be 0 or 1. Setters send the matching "set_" method with 1 or 0, or an integer
 * for the motor, and pushed changes of the three names map back to the same pairs. Pairs not
 * listed fall through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MrbondAirerM1Super extends DefaultTranslatedDevice {
    /**
     * Passed with read errors so that the failure names this device class.
     */
    private static final String TAG = "MrbondAirerM1Super";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 2) {
                // Any reply other than 1, such as 0 or 2, reads as false; only the led branch
                // below rejects unexpected values.
                return ValueFormat.toInteger(value) == 1;
            } else if (piid == 3) {
                return ValueFormat.toInteger(value) == 1;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                if (ValueFormat.toInteger(value) == 0) return false;
                else if (ValueFormat.toInteger(value) == 1) return true;
                else
                    throw IotException.PROPERTY_READ_ERROR
                            .detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            // siid 2 piid 1 has no name here, so reading it goes to the default handler even
            // though it can be written below.
            if (piid == 2) return "dryswitch";
            else if (piid == 3) return "disinfect";
        } else if (siid == 3) {
            if (piid == 1) return "led";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // The method and params keys are set with separate put calls, which gives the
                    // same object as chaining.
                    data.put("method", "set_motor");
                    data.put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                } else if (piid == 2) {
                    data.put("method", "set_dryswitch");
                    // e.g. true sends {"method":"set_dryswitch","params":[1]}.
                    data.put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                } else if (piid == 3) {
                    data.put("method", "set_disinfect");
                    data.put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                } else {
                    super.fillSetPropertyData(siid, piid, value, data);
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    data.put("method", "set_led");
                    // true becomes params [1], false becomes params [0].
                    data.put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                } else {
                    super.fillSetPropertyData(siid, piid, value, data);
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
        // Each name maps back to the pair that encodeGetPropertyParam queries under the same name;
        // a null name throws NullPointerException.
        switch (prop) {
            case "dryswitch":
                return super.createSpecProperty(2, 2);
            case "disinfect":
                return super.createSpecProperty(2, 3);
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
