/*
 * Maps four spec properties of a stove (2/1, 3/1, 4/1 and 5/1) to the device properties jczState,
 * zjLStatus, zjRStatus and jczLight for reads and change reports. Only 2/1 and 5/1 can be written;
 * everything else goes to DefaultTranslatedDevice. The public constants are the shared keys that
 * keep the read mapping and the change-report mapping aligned.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiIStoveV1 extends DefaultTranslatedDevice {
    public static final String jczLight = "jczLight";
    public static final String jczState = "jczState";
    public static final String zjLStatus = "zjLStatus";
    public static final String zjRStatus = "zjRStatus";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object response) throws IotException {
        if ((siid == 2) && (piid == 1)) {
            // Only device code 1 means on.
            return ValueFormat.toInteger(response) == 1;
        } else if ((siid == 3) && (piid == 1)) {
            // Status codes are shifted up by one; for example, 0 becomes 1.
            return ValueFormat.toInteger(response) +1;
        } else if ((siid == 4) && (piid == 1)) {
            return ValueFormat.toInteger(response) +1;
        } else if ((siid == 5) && (piid == 1)) {
            return ValueFormat.toInteger(response) == 1;
        }
        return super.decodeGetPropertyValue(siid, piid, response);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case jczLight:
                // Each name resolves to the same siid/piid that encodeGetPropertyParam uses for
                // it.
                return createSpecProperty(5,1);
            case jczState:
                return createSpecProperty(2,1);
            case zjLStatus:
                return createSpecProperty(3, 1);
            case zjRStatus:
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if ((siid == 2) && (piid == 1)) {
            return jczState;
        }
        if ((siid == 3) && (piid == 1)) {
            return zjLStatus;
        }
        if ((siid == 4) && (piid == 1)) {
            return zjRStatus;
        }
        if ((siid == 5) && (piid == 1)) {
            return jczLight;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if ((siid == 2) && (piid == 1)) {
            // Writes exist only for 2/1 and 5/1, and 3/1 and 4/1 fall to the superclass. A
            // JSONException from put propagates as declared.
            data.put("method", "set_power").put("params",
                    new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
            return;
        }
        if ((siid == 5) && (piid == 1)) {
            data.put("method", "set_light").put("params",
                    new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
            return;
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
