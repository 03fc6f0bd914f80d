/*
 * Translates a water softener's status and water hardness between spec pairs (2, 1) and (2, 2) and
 * the device properties rSysState and rWaterHardness. It also maps the spec action (2, 1) to a
 * one-key regeneration command. The status decode folds the device's numbered work states into
 * four spec values and leaves any other number unchanged.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmithWSoftenCxs05ta1 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if(siid == 2){
            if(piid == 1){
                int workState = ValueFormat.toInteger(value);
                // map device work states onto spec status values
                if(workState >= 0 && workState <= 2){
                    return 1;
                }else if(workState >= 3 && workState <= 16){
                    return 2;
                }else if(workState == 17){
                    return 3;
                }else if(workState == 18){
                    return 4;
                }else{
                    // Anything outside 0 to 18, such as 19 or -1, is returned unchanged.
                    return workState;
                }
            }else if(piid ==2){
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject propertyJSON) throws IotException {
        try {
            if (siid == 2 && piid == 1) {
                JSONArray actionParams = new JSONArray();
                // The action always sends params [1], ignoring the caller's params list.
                actionParams.put(1);
                propertyJSON.put("method", "rSetOneKeyRegeneration")
                        .put("params", actionParams);
            } else {
                super.fillExecuteActionData(siid, piid, params, propertyJSON);
            }
        } catch (Throwable t) {
            // Rethrows any failure, including a JSONException from put, without wrapping it.
            throw sneakyThrow(t);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        // With no default branch, unknown names leave the switch and reach the inherited lookup
        // below.
        switch (prop){
            case "rSysState":
                return createSpecProperty(2,1);
            case "rWaterHardness":
                return createSpecProperty(2,2);
        }
        return super.decodePropertyChangedInternal(prop);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if(siid == 2){
            if(piid == 1){
                return "rSysState";
            }else if(piid == 2){
                return "rWaterHardness";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    // rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
