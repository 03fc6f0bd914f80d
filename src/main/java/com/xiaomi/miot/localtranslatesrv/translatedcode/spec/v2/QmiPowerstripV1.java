/*
 * Maps a power strip's single power switch, service 2 piid 1, to the device property "power" for
 * change reports and reads, and to set_power with "on" or "off" for writes. Everything else is
 * left to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class QmiPowerstripV1 extends DefaultTranslatedDevice {
    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        if (property.equals("power")) {
            return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int ssid, int piid) throws IotException {
        if (ssid == 2 && piid == 1) {
            return "power";
        }
        return super.encodeGetPropertyParam(ssid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int ssid, int piid, Object value) throws IotException {
        if (ssid == 2 && piid == 1) {
            return ValueFormat.toBoolean(value);
        }
        return super.decodeGetPropertyValue(ssid, piid, value);
    }

    /**
     * SneakyThrows lets the JSONException from put escape without being declared.
     */
    @Override
    @SneakyThrows
    public void fillSetPropertyData(int ssid, int piid, Object value, JSONObject data) throws IotException {
        // Only the piid is checked, so piid 1 of any service is written as power, and the value
        // must be a Boolean for the cast.
        if (piid == 1) {
            data.put("method", "set_power")
                    .put("params", new JSONArray().put(((boolean) value) ? "on" : "off"));
        } else {
            super.fillSetPropertyData(ssid, piid, value, data);
        }
    }
}
