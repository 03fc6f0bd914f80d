/*
 * Translates a cooker's status, cook mode and temperature (siid 2, piids 1 to 3, names "status",
 * "cook_mode", "temp") between spec properties and its own names. It also turns two actions into
 * commands. Property reads and change reports use the same three entries. Action 1 starts cooking
 * with the first input as its argument, action 2 cancels, and everything else goes to the parent
 * class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiCookerEh402 extends DefaultTranslatedDevice {
    private static final String TAG = "ChunmiCookerEh402";

    private static final String STATUS = "status";
    private static final String CookMode = "cook_mode";
    private static final String Temperature = "temp";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
            case 1:
                return STATUS;
            case 2:
                return CookMode;
            case 3:
                return Temperature;
            default:
                break;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Status decodes to an integer and temp decodes to a float; cook_mode (piid 2) is
                // left to the parent decoder.
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                return ValueFormat.toFloat(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
        // Status, cook_mode and temp reports are mapped here. Others go to the parent.
        case STATUS:
            return createSpecProperty(2, 1);
        case CookMode:
            return createSpecProperty(2, 2);
        case Temperature:
            return createSpecProperty(2, 3);
        default:
            return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> ins, JSONObject dataToFill) throws IotException {
        try {
            // Actions are matched on aiid alone; siid is used only when falling back to the
            // parent.
            if (aiid == 1) {
                // Example: ins [3] gives {"method":"start_cook","params":[3]}. An empty ins throws
                // IndexOutOfBoundsException, which the catch rethrows.
                dataToFill.put("method", "start_cook").put("params", new JSONArray().put(ins.get(0)));
            } else if (aiid == 2) {
                dataToFill.put("method", "cancel_cooking").put("params", new JSONArray());
            } else {
                super.fillExecuteActionData(siid, aiid, ins, dataToFill);
            }
        } catch (Throwable e) {
            // Rethrows index, JSON and parent errors unchanged.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
