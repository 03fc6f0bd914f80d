/*
 * Translates between spec ids and this toilet's device calls. siid 2 piid 1 reads the seating
 * field, which decodes to true only when the device reports 1, and a seating change report maps
 * back to that pair. The action siid 3 piid 1 sends reset_left_day with no arguments. Unmatched
 * ids fall through to the base class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XjxToiletPro extends DefaultTranslatedDevice {


    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "seating";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> args, JSONObject data) throws IotException {
        // The try block lets a JSONException from put leave the method through sneakyThrow, since
        // the signature declares only IotException.
        try {
            if (siid == 3 && piid == 1) {
                data.put("method", "reset_left_day")
                        .put("params", new JSONArray());
                return;
            }
            super.fillExecuteActionData(siid, piid, args, data);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {//坐圈模式
                // Any value other than 1, such as 0 or 2, decodes to false.
                return ValueFormat.toInteger(value) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        if ("seating".equals(property)) {
            return createSpecProperty(2,1);
        }
        return super.decodePropertyChangedInternal(property);
    }

    // rethrows checked exceptions (e.g. JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
