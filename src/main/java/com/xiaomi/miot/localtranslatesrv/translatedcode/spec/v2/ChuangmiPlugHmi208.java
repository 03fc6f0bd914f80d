/*
 * Maps a plug's power switch (siid 2, piid 1, "power") and USB switch (siid 3, piid 1, "usb_on")
 * between spec properties and its own names and commands. Queries are encoded to these names, and
 * replies and change reports are decoded back to the same pairs. Sets become set_power, or
 * set_usb_on and set_usb_off, commands. Pairs outside these go to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChuangmiPlugHmi208 extends DefaultTranslatedDevice {
    private static final String TAG = "ChuangmiPlugHmi208";

    private static final String POWER = "power";
    private static final String USB_ON = "usb_on";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
            case 1:
                return POWER;
            default:
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 3) {
            switch (piid) {
            case 1:
                return USB_ON;
            default:
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Any piid under siid 2 or 3 is decoded as a boolean here, including piids that the
        // encoder hands to the parent.
        if (siid == 2 || siid == 3) {
            return ValueFormat.toBoolean(value);
        } else {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
        case POWER:
            return createSpecProperty(2, 1);
        case USB_ON:
            return createSpecProperty(3, 1);
        default:
            return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject dataToFill)
            throws IotException, JSONException {
        if (siid == 2) {
            switch (piid) {
            case 1:
                // Example: a value that ValueFormat.toBoolean reads as true gives
                // {"method":"set_power","params":["on"]}.
                dataToFill.put("method", "set_power").put("params",
                        new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                return;
            default:
                super.fillSetPropertyData(siid, piid, value, dataToFill);
                break;
            }
        } else if (siid == 3) {
            switch (piid) {
            case 1:
                // The USB switch takes no argument: the on or off state chooses the method name,
                // and params is an empty array.
                if (ValueFormat.toBoolean(value)) {
                    dataToFill.put("method", "set_usb_on").put("params", new JSONArray());
                } else {
                    dataToFill.put("method", "set_usb_off").put("params", new JSONArray());
                }
                return;
            default:
                super.fillSetPropertyData(siid, piid, value, dataToFill);
                break;
            }
        }
        // Reached when no branch above returned.
        super.fillSetPropertyData(siid, piid, value, dataToFill);
    }
}
