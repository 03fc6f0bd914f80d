/*
 * Exposes the device's status and leftTime properties as spec properties 2.1 and 2.2, and its
 * cancel call as action 2.1. Reads ask for the name that encodeGetPropertyParam chooses and
 * convert the reply in decodeGetPropertyValue, while change reports map back through
 * decodePropertyChangedInternal. Property writes are not overridden, so every write goes to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JyaiotCmCcj01 extends DefaultTranslatedDevice {


    private static final String STATUS = "status";
    private static final String LEFT_TIME = "leftTime";


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (piid) {
            case 1: {
                switch (siid) {
                    case 2: {
                        // Collapses the raw status codes into five spec values: 0 becomes 1, 1
                        // becomes 2, 2 to 4 become 3, 5 becomes 4, and 6 and 7 become 5. Any other
                        // code, such as 9 or -1, is returned unchanged. Worked: raw 6 gives 5, and
                        // raw 4 gives 3.
                        int toIn =  ValueFormat.toInteger(value);
                        switch (toIn){
                            case 0:
                            case 1:
                                return toIn+1;
                            case 2:
                            case 3:
                            case 4:
                                return 3;
                            case 5:
                                return 4;
                            case 6:
                            case 7:
                                return 5;
                            default:
                                return toIn;

                        }
                    }
                }
                // A piid 1 with any siid other than 2 leaves the switch here and is decoded by the
                // superclass.
                break;
            }
            case 2: {
                if (siid == 2) {
                    return ValueFormat.toInteger(value);
                }
                break;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String mapping) throws IotException {
        switch (mapping) {
            case STATUS:
                return createSpecProperty(2,1);
            case LEFT_TIME:
                return createSpecProperty(2,2);
        }
        return super.decodePropertyChangedInternal(mapping);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Case 1 has no break, so a piid 1 with a siid other than 2 falls into case 2. That inner
        // switch also requires siid 2, so the pair reaches the superclass.
        switch (piid) {
            case 1: {
                switch (siid) {
                    case 2 : {
                        return STATUS;
                    }
                }
            }
            case 2: {
                switch (siid) {
                    case 2: {
                        return LEFT_TIME;
                    }
                }
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject root) throws IotException {
        try {
            if (siid == 2){
                if (aiid ==1){
                    // Action 2.1 sends cancel with an empty params array; the input arguments are
                    // ignored.
                    root.put("method", "cancel").put("params", new JSONArray());
                    return;
                }
            }
            super.fillExecuteActionData(siid, aiid, in, root);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchanged, because this override does not
            // declare it.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased generic cast passes the original exception through; the RuntimeException
        // return type only serves throw statements at the call sites.
        throw (T) thrown;
    }
}
