/*
 * Maps a plug's power (siid 2, piid 1, "power"), temperature (siid 2, piid 2, "temperature") and
 * USB switch (siid 3, "usb_on") between spec properties and its own names and commands. The
 * encoder and the value decoder agree on these entries. The change decoder maps reports back to
 * (2,1), (2,2) and (3,1). The setter turns switch values into set_power or USB commands, and
 * unmatched pairs go to the parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChuangmiPlugV3 extends DefaultTranslatedDevice {
    private static final String TAG = "ChuangmiPlugV3";

    private static final String POWER = "power";
    private static final String USB = "usb_on";
    private static final String TEMPERATURE = "temperature";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            // Under siid 2 only piids 1 and 2 return here; other piids drop out of the if chain to
            // the parent call below.
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return TEMPERATURE;
            }
        } else if (siid == 3) {
            // Any piid under siid 3 maps to usb_on, while change reports for usb_on come back as
            // piid 1.
            return USB;
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 3) {
            // Every piid under siid 3 decodes as a boolean, matching the encoder's treatment of
            // that service.
            return ValueFormat.toBoolean(value);
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case POWER:
                return createSpecProperty(2, 1);
            case TEMPERATURE:
                return createSpecProperty(2, 2);
            case USB:
                return createSpecProperty(3, 1);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject dataToFill )
            throws IotException {
        try {

            if (siid == 2) {
                // Every piid under siid 2 is sent as set_power. The value must be a Boolean, or
                // the cast fails and the catch rethrows.
                dataToFill.put("method", "set_power").put("params",
                        new JSONArray().put(((Boolean) value) ? "on" : "off"));
            } else if (siid == 3) {
                if (((Boolean) value)) {
                    dataToFill.put("method", "set_usb_on").put("params", new JSONArray());
                } else {
                    dataToFill.put("method", "set_usb_off").put("params", new JSONArray());
                }
            } else {
                super.fillSetPropertyData(siid, piid, value, dataToFill);
            }
        } catch (Throwable e) {
            // Rethrows the caught exception unchanged, keeping its original type.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
