/*
 * Translates a cooker's status, cook mode and temperature (siid 2, piids 1 to 3) between spec
 * properties and its own names "status", "cook_mode" and "temp". It also turns two actions into
 * commands. Reads, decoded values and change reports share those three entries, so a change to one
 * must be mirrored in the others. Action 1 sends start_cook with the first input, action 2 sends
 * cancel_cooking, and anything else is left to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiCookerK1pro1 extends DefaultTranslatedDevice {
    private static final String STATUS = "status";
    private static final String COOK_MODE = "cook_mode";
    private static final String TEMPERATURE = "temp";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
            case 1:
                return STATUS;
            case 2:
                return COOK_MODE;
            case 3:
                return TEMPERATURE;
            default:
                // Breaking out lets unknown piids reach the parent call after the if.
                break;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            // Status and cook mode both decode to integers, and temp decodes to a float.
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                return ValueFormat.toFloat(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // status, cook_mode and temp reports map to siid 2. Others go to the parent.
        switch (param) {
        case STATUS:
            return createSpecProperty(2, 1);
        case COOK_MODE:
            return createSpecProperty(2, 2);
        case TEMPERATURE:
            return createSpecProperty(2, 3);
        default:
            return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> ins, JSONObject dataToFill) throws IotException {
        try {
            if (aiid == 1) {
                // Only the first input is sent and any others are ignored. An empty or null list
                // throws after "method" has already been set on dataToFill.
                dataToFill.put("method", "start_cook").put("params", new JSONArray().put(ins.get(0)));
            } else if (aiid == 2) {
                dataToFill.put("method", "cancel_cooking").put("params", new JSONArray());
            } else {
                super.fillExecuteActionData(siid, aiid, ins, dataToFill);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so any Throwable, checked or not, propagates without a
        // declaration.
        throw (T) thrown;
    }

}
