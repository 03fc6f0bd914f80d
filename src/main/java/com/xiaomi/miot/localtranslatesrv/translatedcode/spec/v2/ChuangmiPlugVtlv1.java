/*
 * Maps siid 2 of a plug between spec properties and its own names: piid 1 is "On" and piid 2 is
 * "temperature". Reads encode to these names and decode to a boolean and a float. Change reports
 * with the same names map back to (2,1) and (2,2). Setting piid 1 sends set_power, and anything
 * else goes to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChuangmiPlugVtlv1 extends DefaultTranslatedDevice {
    private static final String TAG = "ChuangmiPlugVtlv1";

    /**
     * The report key is compared case-sensitively in the switch below, so only the exact spelling
     * "On" matches.
     */
    private static final String ON = "On";
    private static final String TEMPERATURE = "temperature";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid != 2) {
            return super.encodeGetPropertyParam(siid, piid);
        }
        switch (piid) {
        case 1:
            return ON;
        case 2:
            return TEMPERATURE;
        default:
            return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid != 2) {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
        switch (piid) {
        case 1:
            return ValueFormat.toBoolean(value);
        case 2:
            return ValueFormat.toFloat(value);
        default:
            return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
        case ON:
            return createSpecProperty(2, 1);
        case TEMPERATURE:
            return createSpecProperty(2, 2);
        default:
            return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject dataToFill) throws IotException {
        try {
            if (siid == 2) {

                switch (piid) {
                case 1:
                    // Example: true gives {"method":"set_power","params":["on"]}, in lower case,
                    // unlike the "On" name used for reads.
                    dataToFill.put("method", "set_power").put("params",
                            new JSONArray().put(((Boolean) value) ? "on" : "off"));
                    break;
                default:
                    super.fillSetPropertyData(siid, piid, value, dataToFill);
                    break;
                }
            } else {
                super.fillSetPropertyData(siid, piid, value, dataToFill);
            }
        } catch (Throwable e) {
            // Any failure, including a failed Boolean cast, is rethrown with its original type.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure removes the cast, so the compiler's check of declared exceptions is bypassed
        // without wrapping the exception.
        throw (T) thrown;
    }
}
