/*
 * Bridges spec (siid, piid) properties to this ceiling light's named properties, here power,
 * bright and ct under service 2, with no mode property. Reads name a key via
 * encodeGetPropertyParam and convert the reply in decodeGetPropertyValue. Change reports map back
 * through decodePropertyChangedInternal using the same table. fillSetPropertyData writes
 * "method"/"params" into the given JSONObject for service 2 and for three service 3 adjust
 * actions. Other pairs are delegated to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YeelinkLightCeiling16 extends DefaultTranslatedDevice {
    private static final String POWER = "power";
    private static final String BRIGHT = "bright";
    private static final String COLOR_TEMPERATURE = "ct";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // power
                        return ValueFormat.toBoolean(value);
                    case 2:
                    case 3:
                        // bright/ct
                        return ValueFormat.toInteger(value);
                }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // The key "bright" maps to (2, 2). Any key not listed, "active_mode" included, goes to the
        // superclass.
        switch (property) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return POWER;
                    case 2:
                        return BRIGHT;
                    case 3:
                        return COLOR_TEMPERATURE;
                }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Delegation is spread over three superclass calls rather than one at the end, but each
     * unmatched pair still reaches exactly one of them.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            if (siid == 2) {
                switch (piid) {
                    case 1:
                        // The power write includes a smooth 500 transition; for example, true
                        // gives ["on", "smooth", 500]. value must be a non-null Boolean.
                        data.put("method", "set_power").put("params", new JSONArray().put((Boolean) value ? "on" : "off").put("smooth").put(500));
                        return;
                    case 2:
                        data.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                        return;
                    case 3:
                        data.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                        return;
                }
                // An unmatched piid under siid 2 delegates here. Afterwards the siid 3 test fails
                // and the final else-if excludes siid 2, so no second superclass call follows.
                super.fillSetPropertyData(siid, piid, value, data);
            }

            if (siid == 3) {
                switch (piid) {
                    case 1: {
                        data.put("method", "adjust_bright").put("params", new JSONArray().put(value).put(500));
                        return;
                    }
                    case 2: {
                        data.put("method", "adjust_ct").put("params", new JSONArray().put(value).put(500));
                        return;
                    }
                    case 3: {
                        // Exactly 1 raises ct by one step via set_adjust; 0 or any other value
                        // lowers it.
                        if (ValueFormat.toInteger(value) == 1) {
                            data.put("method", "set_adjust").put("params", new JSONArray().put("increase").put("ct").put(1));
                        } else {
                            data.put("method", "set_adjust").put("params", new JSONArray().put("decrease").put("ct").put(1));
                        }
                        return;
                    }
                }
                super.fillSetPropertyData(siid, piid, value, data);
            } else if (siid != 2) {
                super.fillSetPropertyData(siid, piid, value, data);
            }

        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
