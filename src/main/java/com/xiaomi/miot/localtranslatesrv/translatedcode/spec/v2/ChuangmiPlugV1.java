/*
 * Maps a plug's power switch (siid 2, piid 1, "power") and USB switch (siid 3, piid 1, "usb_on")
 * between spec properties and its own names and commands. Reads and change reports translate only
 * those two exact pairs and decode both as booleans. Anything else goes to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChuangmiPlugV1 extends DefaultTranslatedDevice {
    private static final String TAG = "ChuangmiPlugV1";

    private static final String POWER = "power";
    private static final String USB = "usb_on";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return POWER;
        } else if (siid == 3 && piid == 1) {
            return USB;
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            return ValueFormat.toBoolean(value);
        } else if (siid == 3 && piid == 1) {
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
            case USB:
                return createSpecProperty(3, 1);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject dataToFill)
            throws IotException {
        try {
            // Unlike the reads, the setter matches on siid alone, so any piid under siid 2 builds
            // set_power and any piid under siid 3 builds a USB command.
            if (siid == 2) {
                dataToFill.put("method", "set_power").put("params",
                        new JSONArray().put(((Boolean) value) ? "on" : "off"));
            } else if (siid == 3) {
                // The state selects set_usb_on or set_usb_off, each with empty params. A
                // non-Boolean value fails the cast and reaches the catch.
                if (((Boolean) value)) {
                    dataToFill.put("method", "set_usb_on").put("params", new JSONArray());
                } else {
                    dataToFill.put("method", "set_usb_off").put("params", new JSONArray());
                }
            } else {
                super.fillSetPropertyData(siid, piid, value, dataToFill);
            }
        } catch (Throwable e) {
            // Rethrows the caught exception as is, so callers see the original exception type.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
