/*
 * Translates a lock between spec identifiers and the device's named keys. Lock events 2.1 and 2.2
 * and battery event 4.1 map to subscription names that decodeEventChangedInternal turns back into
 * spec events. Property 3.1 maps to "doorbell_vol" for reads, writes and change reports. Each
 * override handles only its own identifiers and passes every other pair to
 * DefaultTranslatedDevice. The key strings must therefore match across subscribe, read, write and
 * decode, or a round trip finds no mapping.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiLockAcn02 extends DefaultTranslatedDevice {
    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        // The names returned here are the same strings the event decoder switches on, so renaming
        // one side alone stops that event from decoding.
        if (siid == 2) {
            if (eiid == 1) {
                return "open_verified";
            }
            if (eiid == 2) {
                return "close_door";
            }
        } else if (siid == 4) {
            if (eiid == 1) {
                return "battery_end_of_life";
            }
        }
        return super.fillSubscriptionEventParam(siid, eiid);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 3) {
            if (piid == 1) {
                return "doorbell_vol";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String iotKey) throws IotException {
        if ("doorbell_vol".equals(iotKey)) {
            return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(iotKey);
    }

    @Override
    public SpecProperty decodeEventChangedInternal(String iotKey, Object value) throws IotException {
        try {
            // Only array payloads are decoded here; a payload of any other type goes to the
            // superclass unchanged.
            if (value instanceof JSONArray) {
                JSONArray valueJsonArray = (JSONArray)value;
                SpecProperty specValue;
                JSONArray argJsonArray = new JSONArray();

                switch(iotKey) {
                    case "open_verified":
                        specValue = createSpecProperty(2, 1);
                        // open_verified becomes a one-element argument array holding only the
                        // first payload entry, so [x, y] yields [x].
                        argJsonArray.put(valueJsonArray.get(0));
                        specValue.setValue(argJsonArray);
                        return specValue;
                    case "close_door":
                        specValue = createSpecProperty(2, 2);
                        // close_door carries no arguments, so an empty array is set whatever the
                        // payload holds.
                        specValue.setValue(argJsonArray);
                        return specValue;
                    case "battery_end_of_life":
                        specValue = createSpecProperty(4, 1);
                        // Unlike the two lock events, the value here is the bare first element and
                        // is not wrapped in an array.
                        specValue.setValue(valueJsonArray.get(0));
                        return specValue;

                    default:
                        return super.decodeEventChangedInternal(iotKey, value);
                }
            }

            return super.decodeEventChangedInternal(iotKey, value);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object pic)
            throws IotException {
        if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(pic);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, pic);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jo) throws IotException, JSONException {
        JSONArray ja;

        if (siid == 3) {
            if (piid == 1) {
                // A write of 3.1 becomes set_device_prop whose params hold only the value, so
                // value 5 gives params [5] with no key name.
                ja = new JSONArray();
                ja.put(value);
                jo.put("method", "set_device_prop");
                jo.put("params", ja);
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, jo);
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
