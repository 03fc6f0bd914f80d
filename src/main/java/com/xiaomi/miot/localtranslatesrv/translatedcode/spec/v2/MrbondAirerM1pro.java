/*
 * Translates a motor, a dry switch, a dry level and an LED between siid/piid pairs and device
 * method names. Reads cover siid 2 piid 2 ("dryswitch", boolean), siid 2 piid 3 ("dry", integer)
 * and siid 3 piid 1 ("led", strictly 0 or 1). Writes add siid 2 piid 1 through "set_motor". The
 * dry-level setter sends one value through the dry-switch method instead of "set_dry". No
 * change-notification override exists, so pushed names and all unlisted pairs go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MrbondAirerM1pro extends DefaultTranslatedDevice {
    /**
     * Passed with read errors so that the failure names this device class.
     */
    private static final String TAG = "MrbondAirerM1pro";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                // There is no default case: any other piid in service 2 leaves the switch and
                // reaches the super call below.
                case 2:
                    return "dryswitch";
                case 3:
                    return "dry";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "led";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 2) {
                // The dry switch is decoded leniently through toBoolean, unlike the led, which
                // must be exactly 0 or 1.
                return ValueFormat.toBoolean(value);
            } else if (piid == 3) {
                // The dry level is returned as a plain integer with no shift.
                return ValueFormat.toInteger(value);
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
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    data.put("method", "set_motor");
                    data.put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                } else if (piid == 2) {
                    // true sends set_dryswitch with params [1]; false sends it with params [0].
                    if (ValueFormat.toBoolean(value)){
                        data.put("method", "set_dryswitch");
                        data.put("params", new JSONArray().put(1));
                    }else if (!ValueFormat.toBoolean(value)){
                        data.put("method", "set_dryswitch");
                        data.put("params", new JSONArray().put(0));
                    }
                } else if (piid == 3) {
                    // A dry value of 4 is not sent as set_dry; it becomes set_dryswitch with
                    // params [1]. Any other integer, e.g. 2, is sent as set_dry with params [2].
                    if(ValueFormat.toInteger(value)==4){
                        data.put("method", "set_dryswitch");
                        data.put("params", new JSONArray().put(1));
                    }else{
                        data.put("method", "set_dry");
                        data.put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    }
                }else {
                    super.fillSetPropertyData(siid, piid, value, data);
                }
            } else if (siid == 3) {
                if (piid == 1) {
                    // value must be a Boolean: the cast throws ClassCastException for other types,
                    // and a null value throws NullPointerException on unboxing.
                    if (((Boolean) value)) {
                        data.put("method", "set_led")
                                .put("params", new JSONArray().put(1));
                    } else if (!((Boolean) value)) {
                        data.put("method", "set_led")
                                .put("params", new JSONArray().put(0));
                    }
                } else {
                    super.fillSetPropertyData(siid, piid, value, data);
                }
            } else {
                // Every siid other than 2 and 3 is handled by the default implementation.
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
