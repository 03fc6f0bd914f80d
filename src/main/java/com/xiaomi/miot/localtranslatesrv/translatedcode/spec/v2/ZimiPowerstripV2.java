/*
 * Translates a power strip's power, temperature, power_consume_rate and wifi_led keys to and from
 * spec addresses. Reads use encodeGetPropertyParam and then decodeGetPropertyValue, and change
 * reports use decodePropertyChangedInternal. Only the switch 2.1 and the LED 4.1 are written, as
 * set_power and set_wifi_led with "on"/"off". Exceptions raised while writing are rethrown
 * unwrapped through sneakyThrow.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZimiPowerstripV2 extends DefaultTranslatedDevice {
    private static final String TAG = "ZimiPowerstripV2";
    private static final String POWER = "power";
    private static final String TEMPERATURE = "temperature";
    private static final String POWER_CONSUMPTION = "power_consume_rate";
    private static final String LED = "wifi_led";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Temperature 2.2 and power_consume_rate 3.1 decode to floats; the switch and the LED
        // decode to booleans.
        if (siid == 2) {
            if (piid == 1)
                return ValueFormat.toBoolean(value);
            if (piid == 2)
                return ValueFormat.toFloat(value);
        } else if (siid == 3) {
            if (piid == 1)
                return ValueFormat.toFloat(value);
        } else if (siid == 4) {
            if (piid == 1)
                return ValueFormat.toBoolean(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1)
                return POWER;
            if (piid == 2)
                return TEMPERATURE;
        } else if (siid == 3) {
            if (piid == 1)
                return POWER_CONSUMPTION;
        } else if (siid == 4) {
            if (piid == 1)
                return LED;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String deviceProperty) throws IotException {
        // Each key maps back to the address that encodeGetPropertyParam gives for it, e.g.
        // "wifi_led" to 4.1.
        switch (deviceProperty) {
            case POWER:
                return createSpecProperty(2, 1);
            case TEMPERATURE:
                return createSpecProperty(2, 2);
            case POWER_CONSUMPTION:
                return createSpecProperty(3, 1);
            case LED:
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(deviceProperty);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject outputStream)
            throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // The (boolean) cast requires a Boolean and applies no ValueFormat conversion.
                    // Any other type raises ClassCastException, which the catch below rethrows as
                    // it is.
                    outputStream.put("method", "set_power")
                            .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                }
            } else if (siid == 4) {
                if (piid == 1) {
                    outputStream.put("method", "set_wifi_led")
                            .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                    return;
                }
            }
            // Temperature 2.2 and power_consume_rate 3.1 have no writer here, so they reach the
            // superclass.
            super.fillSetPropertyData(siid, piid, value, outputStream);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions (e.g. JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
