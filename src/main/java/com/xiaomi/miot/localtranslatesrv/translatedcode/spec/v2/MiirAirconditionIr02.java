/*
 * Turns spec action calls for an IR air conditioner into a send_keys request written into data.
 * Only actions 5 and 6 of service 2 are mapped, to the power_on and power_off keys; every other
 * call ends in the parent, which throws. AcState holds mode, temperature, speed and direction and
 * can build a key id from them.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiirAirconditionIr02 extends MiirDevice{

    /**
     * Mode, temperature, speed and direct start at -1, which toKeyId treats as not set.
     */
    public static class AcState{
        public int mode = -1;
        public int temperature = -1;
        public int speed = -1;
        public int direct = -1;
        public int power = 0;

        /**
         * Joins the set fields in fixed order with underscores. Mode 1 and temperature 26 with the
         * rest unset give M1_T26; power is never part of the id.
         */
        public String toKeyId(){
            List<String> keyStrList = new ArrayList<>(5);
            if(mode != -1) {
                keyStrList.add(String.format("M%d", mode));
            }
            if(temperature != -1) {
                keyStrList.add(String.format("T%d", temperature));
            }
            if(speed != -1) {
                keyStrList.add(String.format("S%d", speed));
            }
            if(direct != -1){
                keyStrList.add(String.format("D%d", direct));
            }
            return String.join("_", keyStrList);
        }
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject data) throws IotException, JSONException {
        // The parent always throws, so the code below runs only for service 2.
        if(siid != 2){
            super.fillExecuteActionData(siid, aiid, in, data);
        }
        data.put("method", "send_keys");
        AcState acState = new AcState();
        switch(aiid){
            case 5:
                acState.power = 1;
                data.put("params", new JSONObject().put("keys", new JSONArray().put("power_on")));
                break;
            case 6:
                acState.power = 0;
                data.put("params", new JSONObject().put("keys", new JSONArray().put("power_off")));
                break;
            default:
                super.fillExecuteActionData(siid, aiid, in, data);
                return;
        }
    }

}
