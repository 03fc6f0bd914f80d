/*
 * Maps the single spec property 2.1 to the device's light property: reads turn a raw 1 into true,
 * a light change report maps back to 2.1, and writes send set_light. Every other id or name goes
 * to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiqidMistudyV2 extends DefaultTranslatedDevice {
    private static final String TAG = "JiqidMistudyV2";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2: {
                if (piid == 1) {
                    // Only a raw 1 is true; any other integer reads as false.
                    return ValueFormat.toInteger(value) == 1;
                }
                return super.decodeGetPropertyValue(siid, piid, value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String mapping) throws IotException {
        switch (mapping) {
            case "light":
                return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(mapping);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2: {
                if (piid == 1) {
                    return "light";
                }
                return super.encodeGetPropertyParam(siid, piid);
            }
            default: {
                return super.encodeGetPropertyParam(siid, piid);
            }

        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject root) throws IotException {

        try {
            if (siid == 2) {
                if (piid == 1){

                    boolean light = (boolean) value;
                    // The parameter is the string "1" or "0" rather than an integer; the direct
                    // boolean cast throws on a null or non-Boolean value.
                    root.put("method", "set_light").put("params", new JSONArray().put(light?"1":"0"));
                    return ;
                }
                super.fillSetPropertyData(siid, piid, value, root);
                return ;
            }

            super.fillSetPropertyData(siid, piid, value, root);

        } catch (JSONException e) {
            // This override does not declare the checked JSONException, so it is rethrown
            // unchanged.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets the checked exception escape without a throws clause; the method
        // never returns normally.
        throw (T) thrown;
    }
}
