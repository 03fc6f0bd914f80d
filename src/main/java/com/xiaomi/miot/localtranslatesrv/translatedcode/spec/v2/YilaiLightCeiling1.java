/*
 * Translates power, brightness and color temperature on siid 2 between spec pairs and the device's
 * named keys. Gets resolve a pair to a key and convert the returned raw value; change events map a
 * key back to that pair; sets fill the given JSON object with a method and params. Nothing outside
 * siid 2 piids 1 to 3 is handled here; those cases and unknown keys go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class YilaiLightCeiling1 extends DefaultTranslatedDevice {
    private static final String TAG = "YilaiLightCeiling1";

    private static final String POWER = "power";
    private static final String BRIGHT = "bright";
    private static final String COLOR_TEMPERATURE = "ct";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // Power becomes a boolean; piids 2 and 3 become integers.
                        return ValueFormat.toBoolean(value);
                    case 2:
                        return ValueFormat.toInteger(value);
                    case 3:
                        return ValueFormat.toInteger(value);
                }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(prop);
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

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // Power is sent with a transition: true gives ["on", "smooth", 500]; value
                        // must be a Boolean for the cast.
                        data.put("method", "set_power").put("params", new JSONArray().put((boolean) value ? "on" : "off").put("smooth").put(500));
                        return;
                    case 2:
                        // Brightness 50 gives ["bright", 50, 500].
                        data.put("method", "set_scene").put("params", new JSONArray().put("bright").put(value).put(500));
                        return;
                    case 3:
                        // Color temperature uses the same set_scene call but ends in -1: a value
                        // of 4000 gives ["ct", 4000, -1].
                        data.put("method", "set_scene").put("params", new JSONArray().put("ct").put(value).put(-1));
                        return;
                }
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
