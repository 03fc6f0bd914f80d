/*
 * Translates a purifier's power and fan level (service 2) and panel LED (service 3) between spec
 * id pairs and the device names power, fan and panel_led. Power and the LED travel as 1 or 0 on
 * the device and as booleans in the spec, while the fan level stays an integer. Other pairs go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Airpurifier1245Dl01 extends DefaultTranslatedDevice {

    private static final String PANEL_LED = "panel_led";
    private static final String POWER = "power";
    private static final String FAN_LEVEL = "fan";

    /**
     * Maps a reported device name to its pair; the fan level arrives under the name "fan", so a
     * report of "fan" gives (2, 2).
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        switch (name) {
            case PANEL_LED:
                return createSpecProperty(3, 1);
            case POWER:
                return createSpecProperty(2, 1);
            case FAN_LEVEL:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(name);
        }
    }

    /**
     * Power and LED decode to true only for 1, so 0, 2 or any other integer gives false.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object result) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                int value = ValueFormat.toInteger(result);
                return value == 1;
            } else if (piid == 2) {
                return ValueFormat.toInteger(result);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                int value = ValueFormat.toInteger(result);
                return value == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, result);
    }

    /**
     * Power and LED pass through ValueFormat.toBoolean and are sent as 1 or 0 to set_power or
     * set_led; the fan level is forwarded as given to set_fan.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                json.put("method", "set_power")
                        .put("params", new JSONArray()
                                .put(ValueFormat.toBoolean(value) ? 1 : 0));
                return;
            } else if (piid == 2) {
                json.put("method", "set_fan")
                        .put("params", new JSONArray().put(value));
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                json.put("method", "set_led")
                        .put("params", new JSONArray()
                                .put(ValueFormat.toBoolean(value) ? 1 : 0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }

    /**
     * Returns the device name to read, e.g. (3, 1) gives "panel_led"; other pairs go to the base
     * class.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return FAN_LEVEL;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return PANEL_LED;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
