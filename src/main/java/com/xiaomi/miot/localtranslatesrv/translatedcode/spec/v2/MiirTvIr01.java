/*
 * Maps actions 1 to 8 of an IR TV's service 2 to one key id each and writes a send_keys request.
 * Other services and actions end in the parent, which throws.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiirTvIr01 extends MiirDevice{

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject data) throws IotException, JSONException {
        // The parent always throws, so only service 2 reaches the switch.
        if(siid != 2){
            super.fillExecuteActionData(siid, aiid, in, data);
        }
        data.put("method", "send_keys");
        String key = null;
        switch(aiid){
            case 0x01:
                key = "44";
                break;
            case 0x02:
                key = "43";
                break;
            case 0x03:
                key = "51";
                break;
            case 0x04:
                key = "50";
                break;
            // Several actions share a key: 5 and 6 both send 1, and 7 and 8 both send 106.
            case 0x05:
            case 0x06:
                key = "1";
                break;
            case 0x07:
            case 0x08:
                key = "106";
                break;
            default:
                super.fillExecuteActionData(siid, aiid, in, data);
                return;
        }
        // Shared by every mapped case; the default returns before this line.
        data.put("params", new JSONObject().put("keys", new JSONArray().put(key)));
    }

}
