/*
 * Translates a tds reading, work mode, current and target temperature, and a uv on/off state
 * between spec pairs and device keys. tds is fetched for both (2, 1) and (3, 1), but change events
 * report it only as (3, 1); the other keys live on siid 2 at piids 4 to 7. Reads convert to
 * integers, with uv turned into a boolean, and only the target temperature can be written. Other
 * pairs and keys go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YunmiPlmachineMg2 extends DefaultTranslatedDevice {
    private static final String TDS = "tds";
    private static final String MODE = "work_mode";
    private static final String UV = "uv_state";
    private static final String TARGETTEMP = "setup_tempe";
    private static final String TEMP = "curr_tempe";
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 || siid == 3){
            if(piid == 1){
                // piid 1 under either siid decodes as an integer, matching the get mapping below
                // where both pairs fetch tds.
                return ValueFormat.toInteger(value);
            }
            if(siid == 2 && (piid == 4 || piid== 5|| piid == 6)){
                return ValueFormat.toInteger(value);
            }
            if(siid == 2 && piid == 7){
                // Only 1 is true; 0 or any other integer is false.
                return ValueFormat.toInteger(value) == 1 ? true : false;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop){
            // tds change events resolve only to (3, 1), even though (2, 1) reads the same key.
            case TDS:{
                return createSpecProperty(3,1);
            }
            case MODE:{
                return createSpecProperty(2,4);
            }
            case UV:{
                return createSpecProperty(2,7);
            }
            case TARGETTEMP:{
                return createSpecProperty(2,6);
            }
            case TEMP:{
                return createSpecProperty(2,5);
            }
        }
        return super.decodePropertyChangedInternal(prop);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if(piid == 4){
                return MODE;
            }
            if(piid == 7){
                return UV;
            }
            if(piid == 6){
                return TARGETTEMP;
            }
            if(piid == 5){
                return TEMP;
            }
        }
        // Checked after the siid 2 block, which has no piid 1 case, so (2, 1) and (3, 1) both
        // fetch tds.
        if ((siid == 2 || siid == 3) && piid == 1){
            return TDS;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if(siid == 2){
            if(piid == 6){
                // The target temperature goes out after a leading 1: a value of 45 gives params
                // [1, 45].
                data.put("method","set_tempe_setup").put("params",new JSONArray().put(1).put(value));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
