/*
 * Maps spec property (2, 1) to the feeder's "feedStatus" for reads and for pushed changes, and
 * maps action (2, 1) to the method "outfood". Every other id goes to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MmggFeederPetFeeder extends DefaultTranslatedDevice {

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // Comparing from the literal means a null key is not matched and goes to the superclass.
        if ("feedStatus".equals(key)) {
            return super.createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "feedStatus";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int aiid, List<Object> arguments, JSONObject resultObj) throws IotException {
        if (siid == 2 && aiid == 1) {
            // The first argument is passed unchanged as the only param; an empty argument list
            // throws IndexOutOfBoundsException.
            resultObj.put("method", "outfood").put("params", new JSONArray().put(arguments.get(0)));
            return;
        }
        super.fillExecuteActionData(siid, aiid, arguments, resultObj);
    }
}
