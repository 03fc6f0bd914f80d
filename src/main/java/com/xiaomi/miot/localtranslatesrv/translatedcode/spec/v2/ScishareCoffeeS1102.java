/*
 * Exposes the coffee machine's single status code "Machine_Current_Status" as two spec properties,
 * siid 2 piid 1 and piid 2, and turns the machine on or off with the Machine_ON and Machine_OFF
 * methods. Both properties read the same device value, and decodeGetPropertyValue tells them apart
 * only by piid. Any other siid/piid pair, and any other param, goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScishareCoffeeS1102 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // Several device codes share one spec state: 2 and 5 give 2, while 51, 52 and 60 give
            // 5. Any code not listed, such as 0 or 3, falls to 4.
            int num = ValueFormat.toInteger(value);
            switch (num) {
                case 1:
                    return 1;
                case 2:
                case 5:
                    return 2;
                case 4:
                    return 3;
                case 51:
                case 52:
                case 60:
                    return 5;
                default:
                    return 4;
            }
        }
        if (siid == 2 && piid == 2) {
            int type = ValueFormat.toInteger(value);
            // Only status code 1 reads as false; for example, code 4 gives true.
            return type != 1;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @SuppressWarnings("OverlyComplexMethod")
    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // A change to the shared status code is reported only as piid 1, never as piid 2.
        if ("Machine_Current_Status".equals(param)) {
            return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(param);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Both piids query the same device param; the decoded value depends on which piid asked.
        if (siid == 2 && (piid == 1 || piid == 2)) {
            return "Machine_Current_Status";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        // Only piid 2 can be set here; setting piid 1 goes to the parent class.
        if (siid == 2 && piid == 2) {
            boolean on = ValueFormat.toBoolean(value);
            if (on) {
                // Each method is sent with an empty params array, because the method name alone
                // carries the on or off state.
                data.put("method", "Machine_ON").put("params", new JSONArray());
            } else {
                data.put("method", "Machine_OFF").put("params", new JSONArray());
            }
        } else {
            super.fillSetPropertyData(siid, piid, value, data);
        }
    }
}
