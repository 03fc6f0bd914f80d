/*
 * Maps a plug's power (siid 2, piid 1, "on"), temperature (siid 2, piid 2, "temperature") and
 * Wi-Fi indicator (siid 3, piid 1, "wifi_led") between spec properties and its own names and
 * commands. The get encoder, value decoder and change decoder each carry the same three entries.
 * Both switches decode to booleans and the temperature decodes to a float. Setting either switch
 * builds a one-argument on/off command, and other pairs fall through to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChuangmiPlugM3 extends DefaultTranslatedDevice {
    private static final String TAG = "ChuangmiPlugM3";

    private static final String POWER = "on";
    private static final String WIFILED = "wifi_led";
    private static final String TEMPERATURE = "temperature";


    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return POWER;
                case 2:
                    return TEMPERATURE;
                default:
                    return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1:
                    return WIFILED;
                default:
                    return super.encodeGetPropertyParam(siid, piid);
            }
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return ValueFormat.toBoolean(value);
                case 2:
                    return ValueFormat.toFloat(value);
                default:
                    return super.decodeGetPropertyValue(siid, piid, value);
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1:
                    return ValueFormat.toBoolean(value);
                default:
                    return super.decodeGetPropertyValue(siid, piid, value);
            }
        } else {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case POWER:
                return createSpecProperty(2, 1);
            case WIFILED:
                return createSpecProperty(3, 1);
            case TEMPERATURE:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject dataToFill)
            throws IotException {
        try {
            if (siid == 2) {
                switch (piid) {
                    case 1:
                        dataToFill.put("method", "set_power").put("params",
                                new JSONArray().put(((Boolean) value) ? "on" : "off"));
                        // Returning here skips the parent call at the end, while unmatched piids
                        // break out of the switch and reach that call instead.
                        return;
                    default:
                        break;
                }
            } else if (siid == 3) {
                switch (piid) {
                    case 1:
                        // Example: true gives {"method":"set_wifi_led","params":["on"]}, the same
                        // on/off argument form that set_power uses.
                        dataToFill.put("method", "set_wifi_led").put("params",
                                new JSONArray().put(((Boolean) value) ? "on" : "off"));
                        return;
                    default:
                        break;
                }
            }
            // Shared fallback for every pair not returned above: other siids, and other piids
            // under siid 2 and 3.
            super.fillSetPropertyData(siid, piid, value, dataToFill);

        } catch (Throwable e) {
            // Cast failures, null unboxing and JSON errors all leave through this rethrow
            // unchanged.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, which is how a checked Throwable leaves a method
        // that does not declare it.
        throw (T) thrown;
    }
}
