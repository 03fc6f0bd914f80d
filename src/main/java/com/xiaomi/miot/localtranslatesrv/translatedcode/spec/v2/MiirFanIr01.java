/*
 * Maps actions 1 to 4 of an IR fan's service 2 to a single IR key id sent through send_keys. Other
 * services and actions reach the parent, which throws.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiirFanIr01 extends MiirDevice{

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject data) throws IotException, JSONException {
        // The parent always throws here, so only service 2 continues.
        if(siid != 2){
            super.fillExecuteActionData(siid, aiid, in, data);
        }
        data.put("method", "send_keys");
        String key = null;
        switch(aiid){
            case 0x01:
                key = "9392";
                break;
            case 0x02:
                key = "9387";
                break;
            // Actions 3 and 4 both send the same key.
            case 0x03:
            case 0x04:
                key = "1";
                break;
            default:
                super.fillExecuteActionData(siid, aiid, in, data);
                return;
        }
        // Reached only for a mapped action; the keys array holds exactly one id.
        data.put("params", new JSONObject().put("keys", new JSONArray().put(key)));
    }

}
