/*
 * Maps siid 2 of a plug between spec properties and its own names: piid 1 is "power", decoded as a
 * boolean, and piid 2 is "temperature", decoded as a float. Queries, reply values and change
 * reports all use these same two entries, so they must be kept in step. Setting piid 1 builds a
 * set_power command, and any other pair is left to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChuangmiPlugM1 extends DefaultTranslatedDevice {
    private static final String TAG = "ChuangmiPlugM1";

    private static final String POWER = "power";
    private static final String TEMPERATURE = "temperature";


    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Only siid 2 is translated here, and checking it first lets the switch key on piid alone.
        if (siid != 2) {
            return super.encodeGetPropertyParam(siid, piid);
        }
        switch (piid) {
            case 1:
                return POWER;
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
            case POWER:
                return createSpecProperty(2, 1);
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
            if (siid != 2) {
                super.fillSetPropertyData(siid, piid, value, dataToFill);
            } else {
                switch (piid) {
                    case 1:
                        // Example: false gives {"method":"set_power","params":["off"]}. The value
                        // must be a Boolean; otherwise the cast fails and the catch below rethrows
                        // the error.
                        dataToFill.put("method", "set_power").put("params",
                                new JSONArray().put(((Boolean) value) ? "on" : "off"));
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, dataToFill);
                        break;
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no cast happens at runtime and a checked
        // exception leaves without a throws clause. Callers write throw sneakyThrow(e) so the
        // compiler sees the path end.
        throw (T) thrown;
    }
}
