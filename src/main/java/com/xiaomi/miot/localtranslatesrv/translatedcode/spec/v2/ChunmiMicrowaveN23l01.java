/*
 * Translates service 2 of a microwave. Property 1 reads the device's integer "status" and folds it
 * into a smaller set of codes, and property 2 reads "t_left" as an integer. Change notices named
 * "status" or "t_left" map back to those two properties. Action 1 of service 2 sends pause_cooking
 * with no parameters. Every other id, name or action goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiMicrowaveN23l01 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siId, int piId, Object value) throws IotException {
        if (siId == 2) {
            switch (piId) {
                case 2:
                    return ValueFormat.toInteger(value);
                case 1: {
                    // Statuses 2, 3, 5, 6 and 8 all become 2; 4 becomes 3, 7 becomes 4, 9 becomes
                    // 5 and 10 becomes 6.
                    int status = ValueFormat.toInteger(value);
                    switch (status) {
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                            return 2;
                        case 4:
                            return 3;
                        case 7:
                            return 4;
                        case 9:
                            return 5;
                        case 10:
                            return 6;
                        // Values below 2, such as 0, 1 or a negative number, pass through
                        // unchanged. For example, 1 stays 1 while 12 becomes 5.
                        default:
                            // every status from 11 up maps to 5
                            return status >= 11 ? 5 : status;
                    }
                }
            }
        }
        return super.decodeGetPropertyValue(siId, piId, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case "status":
                return createSpecProperty(2, 1);
                // A default placed between cases does not stop "t_left" from matching, because
                // labels are checked before default.
                default:
                return super.decodePropertyChangedInternal(param);
            case "t_left":
                return createSpecProperty(2, 2);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siId, int piId) throws IotException {
        if (siId == 2) {
            switch (piId) {
                case 2:
                    return "t_left";
                case 1:
                    return "status";
            }
        }
        return super.encodeGetPropertyParam(siId, piId);
    }

    @Override
    public void fillExecuteActionData(int siId, int piId, List<Object> params, JSONObject data) throws IotException {
        try {
            // Both siId and piId must match; the params list is not read.
            if ((siId == 2) && (piId == 1)) {
                data.put("method", "pause_cooking")
                        .put("params", new JSONArray());
                return;
            }
            // Every other action, including other actions of service 2, goes to the superclass.
            super.fillExecuteActionData(siId, piId, params, data);
        } catch (Throwable throwable) {
            // Any throwable is rethrown unchanged, not wrapped.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast throws the original object; the return type exists only for the
        // "throw rethrow(...)" form.
        throw (T) thrown;
    }
}
