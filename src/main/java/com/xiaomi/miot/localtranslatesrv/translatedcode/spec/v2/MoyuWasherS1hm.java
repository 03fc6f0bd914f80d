/*
 * Translates five named device properties between siid/piid pairs and the device's own property
 * names, in both directions. encodeGetPropertyParam picks the name to query,
 * decodeGetPropertyValue converts the reply for the same pair, fillSetPropertyData builds set
 * commands for the two writable switches, and decodePropertyChangedInternal maps a pushed name
 * back to its pair. The constants below are the shared table, so renaming one changes reading and
 * change notification together. Pairs not listed here fall through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MoyuWasherS1hm extends DefaultTranslatedDevice {

    /**
     * siid 3 piid 1, the only property here outside service 2.
     */
    public static final String CHILD = "child";
    public static final String HEAT = "heat";
    public static final String STATUS = "status";
    public static final String MODE = "mode";
    public static final String POWER = "power";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) return POWER;
            else if (piid == 2) return STATUS;
            else if (piid == 3) return MODE;
            else if (piid == 4) return HEAT;
        } else if (siid == 3) {
            if (piid == 1) return CHILD;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                // Device status counts from zero while the property counts from one: a reply of 0
                // is returned as 1, and 3 as 4.
                return ValueFormat.toInteger(value) + 1;
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
            } else if (piid == 4) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Only power and the siid 3 switch are written here; status, mode and heat go to the default
     * handler.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                // The boolean is sent as 1 or 0 in a one-element array, e.g. true gives params
                // [1].
                data.put("method", "set_power")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                // Returning here keeps a matched pair from also falling through to the default
                // handling below.
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                data.put("method", "set_child")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        // Switching on a String throws NullPointerException for a null name before the super call
        // is reached.
        switch (prop) {
            case POWER:
                return super.createSpecProperty(2, 1);
            case STATUS:
                return super.createSpecProperty(2, 2);
            case MODE:
                return super.createSpecProperty(2, 3);
            case HEAT:
                return super.createSpecProperty(2, 4);
            case CHILD:
                return super.createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(prop);
    }
}
